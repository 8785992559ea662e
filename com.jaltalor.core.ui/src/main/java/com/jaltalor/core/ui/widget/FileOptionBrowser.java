/*
 * Turns typed text into a File entry inserted at the front of the inherited entry list; null or
 * empty text adds nothing.
 */
package com.jaltalor.core.ui.widget;

import java.io.File;

public class FileOptionBrowser extends EntryOptionBrowser {

	public FileOptionBrowser(int style) {
		super(style);
	}

	public FileOptionBrowser(String selectionMessage, int style) {
		super(selectionMessage, style);
	}

	public FileOptionBrowser(String selectionMessage, int style, int layout) {
		super(selectionMessage, style, layout);
	}

	@Override
	public void contentChanged(Object lastEntry, String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		addEntry(0, new File(text));
	}
}
