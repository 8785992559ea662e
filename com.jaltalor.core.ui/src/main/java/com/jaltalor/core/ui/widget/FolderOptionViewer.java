/*
 * Entry viewer whose Add action lets the user pick a directory and inserts its path string at the
 * top of the list. validateEntry is a hook: any non-empty message it returns is shown in an error
 * box and the path is not added; the default returns null and accepts every path.
 */
package com.jaltalor.core.ui.widget;

import com.jaltalor.core.ui.util.Messages;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.MessageBox;

public class FolderOptionViewer extends EntryOptionViewer {
	public FolderOptionViewer(String title) {
		super(title);
	}

	public FolderOptionViewer(String title, int limit) {
		super(title, limit);
	}

	public FolderOptionViewer(String title, int limit, Object[] entries) {
		super(title, limit, entries);
	}

	public FolderOptionViewer(String title, int limit, List<Object> entries) {
		super(title, limit, entries);
	}

	@Override
	public void addEntryAction(IStructuredSelection selection) {
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setMessage(Messages.eop_dialog_select);
		String dir = dialog.open();
		// DirectoryDialog.open returns null when the user cancels.
		if(dir == null || dir.isEmpty()){
			return;
		}
		String err = validateEntry(dir);
		if (err != null && !err.isEmpty()) {
			MessageBox mBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			mBox.setText(Messages.eop_dialog_error);
			mBox.setMessage(err);
			mBox.open();
			return;
		}
		addEntry(0, dir);
	}

	public String validateEntry(String dir) {
		return null;
	}
}
