/*
 * Builds one SWT shell and stacks one of each com.jaltalor.core.ui.widget widget in its own row,
 * filling some of them with sample entries. Each widget draws itself into the composite returned
 * by row. The program then runs the event loop until the window is closed, and disposes the
 * display afterwards.
 */
import com.jaltalor.core.lang.MapEntry;
import com.jaltalor.core.ui.widget.EntryBrowser;
import com.jaltalor.core.ui.widget.EntryLabeled;
import com.jaltalor.core.ui.widget.EntryOptionSelector;
import com.jaltalor.core.ui.widget.FileNameSelector;
import com.jaltalor.core.ui.widget.FileOptionBrowser;
import com.jaltalor.core.ui.widget.FileSelectorProvider;
import com.jaltalor.core.ui.widget.FolderOptionViewer;
import com.jaltalor.core.ui.widget.PairEntryOptionViewer;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens a window holding each widget of com.jaltalor.core.ui.widget, as another plug-in would use
 * them. Run it as the README says; close the window to end.
 */
public class WidgetsExample {

	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("com.jaltalor.core.ui widgets");
		// One column, so every row created by row stacks vertically.
		shell.setLayout(new GridLayout(1, false));

		new EntryLabeled("EntryLabeled", SWT.BORDER).createContents(row(shell));
		new EntryBrowser("EntryBrowser (folder)", SWT.BORDER).createContents(row(shell));

		EntryOptionSelector selector = new EntryOptionSelector("EntryOptionSelector", SWT.BORDER);
		selector.createControl(row(shell));
		selector.setEntries(Arrays.asList("first", "second"));

		FileOptionBrowser files = new FileOptionBrowser("FileOptionBrowser + FileSelectorProvider", SWT.BORDER);
		// The provider is built around the same browser it serves and is set before the control is
		// created.
		files.setSelectorProvider(new FileSelectorProvider(files));
		files.createControl(row(shell));
		files.addEntry(new File(System.getProperty("user.home")));

		FileNameSelector names = new FileNameSelector("FileNameSelector", SWT.BORDER);
		names.createControl(row(shell));
		names.setEntries(Arrays.asList(new File("/usr/include/stdio.h"), new File("/usr/include/stdlib.h")));

		FolderOptionViewer folders = new FolderOptionViewer("FolderOptionViewer (EntryOptionViewer)", 5, new Object[] { "/tmp" });
		folders.createControl(row(shell));

		// An anonymous subclass overrides addEntryAction, so the add action appends a generated
		// pair whose key is numbered by the current entry count; with two entries it adds key2.
		PairEntryOptionViewer pairs = new PairEntryOptionViewer(new MapEntry<>("PairEntryOptionViewer key", 1),
				new MapEntry<>("value", 1), 5) {
			@Override
			public void addEntryAction(IStructuredSelection selection) {
				addEntry(new MapEntry<String, Object>("key" + getEntries().size(), "value"));
			}
		};
		pairs.createControl(row(shell));

		shell.setSize(640, 760);
		shell.open();
		// Standard SWT loop: it dispatches pending events and sleeps when none are queued, until
		// the shell is disposed by closing the window.
		while (!shell.isDisposed())
			if (!display.readAndDispatch())
				display.sleep();
		// Releases the display's operating system resources once the window is gone.
		display.dispose();
	}

	/**
	 * Each row fills and grabs spare space in both directions, so the rows share the shell's
	 * height.
	 */
	private static Composite row(Shell shell) {
		Composite row = new Composite(shell, SWT.NONE);
		row.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		row.setLayout(new GridLayout(1, false));
		return row;
	}
}
