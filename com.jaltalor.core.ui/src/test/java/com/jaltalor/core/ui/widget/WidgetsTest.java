/*
 * Exercises the list widgets on a real SWT shell. For FolderOptionViewer it covers the entry
 * limit, add, up, down and remove, button states and observer calls. It checks that
 * FileOptionBrowser makes typed combo text the first entry on Enter, and that
 * PairEntryOptionViewer trims both its entry list and its table to its limit. It also covers a row
 * left past a lowered limit and EntryLabeled keeping its label. Each test gets a fresh shell from
 * openShell, and closeShell disposes it afterwards.
 */
package com.jaltalor.core.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltalor.core.lang.MapEntry;
import com.jaltalor.core.ui.util.Messages;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Needs a display (Xvfb in CI). */
public class WidgetsTest {

	private Shell shell;
	/**
	 * Counts observer calls; JUnit builds a new instance per test, so it starts at zero in each.
	 */
	private int notified;

	@Before
	public void openShell() {
		shell = new Shell(Display.getDefault());
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	@Test
	public void optionViewerAddsMovesRemovesWithinLimit() {
		FolderOptionViewer viewer = new FolderOptionViewer("Folders", 3);
		viewer.createControl(shell);
		viewer.getObservable().addObserver((o, arg) -> notified++);
		// The limit is 3, so the fourth entry "d" is not kept, as the next assertion shows.
		for (String entry : new String[] { "a", "b", "c", "d" })
			viewer.addEntry(entry);
		assertEquals(Arrays.asList("a", "b", "c"), viewer.getEntries());
		assertEquals(Messages.eod_add, viewer.addButton.getText());
		// Nothing is selected yet, so Remove stays disabled.
		assertFalse(viewer.removeButton.isEnabled());

		viewer.entryViewer.setSelection(new StructuredSelection("a"));
		// "a" is the first row, so only Down is enabled.
		assertFalse(viewer.upButton.isEnabled());
		assertTrue(viewer.downButton.isEnabled());

		// The actions are called directly with a selection, not through their buttons.
		viewer.downEntryAction(new StructuredSelection("a"));
		assertEquals(Arrays.asList("b", "a", "c"), viewer.getEntries());
		// In [b, a, c], moving c up from index 2 to 1 gives [b, c, a].
		viewer.upEntryAction(new StructuredSelection("c"));
		assertEquals(Arrays.asList("b", "c", "a"), viewer.getEntries());
		viewer.entryViewer.setSelection(new StructuredSelection("a"));
		// Now "a" is last, so the button states are the reverse of the earlier check.
		assertTrue(viewer.upButton.isEnabled());
		assertFalse(viewer.downButton.isEnabled());

		viewer.removeEntryAction(new StructuredSelection("b"), false);
		assertEquals(Arrays.asList("c", "a"), viewer.getEntries());
		// Counts every call since the observer was attached: the three kept adds plus down, up and
		// remove make six, so one more call comes from the other steps above.
		assertEquals(7, notified);
	}

	@Test
	public void typedTextBecomesFirstEntry() {
		FileOptionBrowser browser = new FileOptionBrowser("Files", SWT.BORDER);
		// The selector provider is set before createControl builds the widgets.
		browser.setSelectorProvider(new FileSelectorProvider(browser));
		browser.createControl(shell);
		browser.addEntry(new File("/old"));
		Combo combo = browser.entryViewer.getCombo();

		combo.setText("/new/file");
		Event enter = new Event();
		// Key code 13 is carriage return, the Enter key.
		enter.keyCode = 13;
		// The KeyUp event is sent straight to the combo's listeners, so no real keyboard input is
		// needed.
		combo.notifyListeners(SWT.KeyUp, enter);

		// The typed path goes in ahead of the existing /old and is also selected.
		assertEquals(Arrays.asList(new File("/new/file"), new File("/old")), browser.getEntries());
		assertEquals(new File("/new/file"), browser.getSelectedEntry());
		assertEquals(Messages.browse, browser.browse.getText());
	}

	@Test
	public void pairViewerKeepsAtMostItsLimit() {
		// The empty addEntryAction makes the viewer's own add action do nothing; entries arrive
		// only through addEntry.
		PairEntryOptionViewer viewer = new PairEntryOptionViewer(new MapEntry<>("Name", 1), new MapEntry<>("Value", 1), 2) {
			@Override
			public void addEntryAction(IStructuredSelection selection) {
			}
		};
		viewer.createControl(shell);
		for (String key : new String[] { "x", "y", "z" })
			viewer.addEntry(new MapEntry<String, Object>(key, key.length()));
		// With a limit of 2, "z" is not kept.
		assertEquals(2, viewer.getEntries().size());
		// Inserting at index 0 into the full [x, y] puts w first and keeps two entries, giving [w,
		// x].
		viewer.addEntry(0, new MapEntry<String, Object>("w", 1));
		assertEquals(Arrays.asList("w", "x"), Arrays.asList(viewer.getEntries().stream().map(Map.Entry::getKey).toArray()));
		// The table is trimmed as well, not just the entry list.
		assertEquals(2, viewer.entryViewer.getTable().getItemCount());
	}

	@Test
	public void rowShownPastANewLimitDoesNotMoveDown() {
		FolderOptionViewer viewer = new FolderOptionViewer("Folders", 3);
		viewer.createControl(shell);
		for (String entry : new String[] { "a", "b", "c" })
			viewer.addEntry(entry);
		// Three entries now face a limit of 2, so "c" sits at index 2, past the limit.
		viewer.setLimit(2);
		viewer.entryViewer.setSelection(new StructuredSelection("c"));
		// Moving "c" down must not bring it back into the list; the entries end as [a, b].
		viewer.downEntryAction((IStructuredSelection) viewer.entryViewer.getSelection());
		assertEquals(Arrays.asList("a", "b"), viewer.getEntries());

		PairEntryOptionViewer pairs = new PairEntryOptionViewer(new MapEntry<>("Name", 1), new MapEntry<>("Value", 1), 3) {
			@Override
			public void addEntryAction(IStructuredSelection selection) {
			}
		};
		pairs.createControl(shell);
		for (String key : new String[] { "x", "y", "z" })
			pairs.addEntry(new MapEntry<String, Object>(key, 1));
		pairs.setLimit(2);
		// Selects row 2 ("z") on the table itself, past the new limit, and then reads the
		// selection back through the viewer.
		pairs.entryViewer.getTable().setSelection(2);
		pairs.downEntryAction((IStructuredSelection) pairs.entryViewer.getSelection());
		assertEquals(Arrays.asList("x", "y"), Arrays.asList(pairs.getEntries().stream().map(Map.Entry::getKey).toArray()));
	}

	@Test
	public void typedEntryKeepsItsLabel() {
		EntryLabeled entry = new EntryLabeled("SIPP_PATH1", SWT.BORDER);
		// EntryLabeled is built with createContents, not createControl.
		entry.createContents(shell);
		entry.setEntryText("alpha");
		// Setting the entry text leaves the label text as given to the constructor.
		assertEquals("SIPP_PATH1", entry.getLabelText());
	}
}
