/*
 * Supplies a Browse button for an EntryOptionSelector. Pressing it opens a directory chooser that
 * starts at the selector's current entry, if any. A chosen directory becomes a File inserted at
 * the front of the selector and selected there; cancelling the dialog leaves the selector
 * unchanged.
 */
package com.jaltalor.core.ui.widget;

import com.jaltalor.core.ui.util.Messages;

import java.io.File;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;

public class FileSelectorProvider implements IBrowserProvider {

	private EntryOptionSelector entryOptionSelector;

	public FileSelectorProvider(EntryOptionSelector entryOptionSelector) {
		this.entryOptionSelector = entryOptionSelector;
	}

	@Override
	public Button createButton(Composite parent) {
		Button button = new Button(parent, SWT.NONE);
		button.setText(Messages.browse);
		button.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(parent.getShell());
				Object selection = entryOptionSelector.getSelectedEntry();
				if (selection != null) {
					dialog.setFilterPath(selection.toString());
				}
				dialog.setMessage(Messages.browse);
				String dir = dialog.open();
				if (dir != null) {
					File file = new File(dir);
					entryOptionSelector.addEntry(0, file);
					entryOptionSelector.setSelection(new StructuredSelection(file), true);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection, such as pressing Enter on the focused button, runs the same
				// dialog flow.
				widgetSelected(e);
			}
		});
		return button;
	}
}
