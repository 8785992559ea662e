package com.jaltalor.core.ui.widget;

import java.io.File;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Override the LabelProvider of EntryOptionSelector and only show the name of
 * a file rather than its absolute path.
 */
public class FileNameSelector extends EntryOptionSelector {

	public FileNameSelector(int style) {
		super(style);
	}

	public FileNameSelector(String selectionMessage, int style) {
		super(selectionMessage, style);
	}

	public FileNameSelector(String selectionMessage, int style, int layout) {
		super(selectionMessage, style, layout);
	}

	@Override
	public void updateControlContent() {
		super.updateControlContent();

		// Set after the superclass update, so this is the last label provider set.
		this.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Every entry must be a File, or this cast throws ClassCastException.
				File f = (File) element;
				return super.getText(f.getName());
			}
		});
	}

	public File getSelectedFile() {
		Object sel = getSelectedEntry();
		if (sel != null) {
			return (File) sel;
		}
		return null;
	}
}
