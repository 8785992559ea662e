/*
 * Keeps an ordered, size-capped list of entries and shows it as a single-column table page with
 * Add, Up, Down and Remove buttons beside it. Every public mutator except setLimit edits the
 * backing list, refreshes the table, recomputes which buttons are enabled and notifies the
 * observable; adding and replacing also trim the list to the limit. These mutators use entryViewer
 * and the buttons, so createControl must run first. Subclasses decide what Add does.
 */
package com.jaltalor.core.ui.widget;

import com.jaltalor.core.lang.FlagObservable;
import com.jaltalor.core.ui.util.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;

public abstract class EntryOptionViewer extends DialogPage {
	private String title;

	/*
	 * Only keeps the first #limit# entries. Entries beyond the limit are
	 * dropped.
	 */
	private int limit = 10;

	protected TableViewer entryViewer;

	protected Button addButton;
	protected Button upButton;
	protected Button downButton;
	protected Button removeButton;

	protected static final int OPTION_ADD = 0;
	protected static final int OPTION_UP = 1;
	protected static final int OPTION_DOWN = 2;
	protected static final int OPTION_REMOVE = 3;

	/**
	 * Notified after each change made by the add, set, move and remove methods.
	 */
	private FlagObservable observable;

	/**
	 * The same instance is handed to the viewer as input in createControl, so refresh() shows
	 * in-place edits without a new setInput.
	 */
	private List<Object> entries = new ArrayList<Object>();

	public EntryOptionViewer(String title) {
		this.title = title;
		this.observable = new FlagObservable();
	}

	public EntryOptionViewer(String title, int limit) {
		this(title);
		this.limit = limit;
		this.observable = new FlagObservable();
	}

	/**
	 * Arrays.asList only wraps the array as a fixed-size view; the List constructor copies it into
	 * the own list.
	 */
	public EntryOptionViewer(String title, int limit, Object[] entries) {
		this(title, limit, Arrays.asList(entries));
	}

	/**
	 * subList is just a view of the first limit items, and addAll copies it into the own list, so
	 * later structural changes to the argument do not reach this page.
	 */
	public EntryOptionViewer(String title, int limit, List<Object> entries) {
		this(title, limit);
		if (entries.size() > limit) {
			entries = entries.subList(0, limit);
		}
		this.entries.addAll(entries);
		this.observable = new FlagObservable();
	}

	/**
	 * Appends, then trims from the end: with limit 10 and 10 entries the new entry lands at index
	 * 10 and subList(10, 11).clear() removes it again, yet the method still returns true.
	 */
	public boolean addEntry(Object entry) {
		boolean added = entries.add(entry);
		if (entries.size() > limit) {
			entries.subList(limit, entries.size()).clear();
		}
		entryViewer.refresh();
		updateButtonStatus((IStructuredSelection) entryViewer.getSelection());
		observable.notifyObservers();
		return added;
	}

	/**
	 * index must lie in 0..size or the list throws; since trimming cuts from the end, inserting at
	 * 0 into a full list pushes out the former last entry.
	 */
	public void addEntry(int index, Object entry) {
		entries.add(index, entry);
		if (entries.size() > limit) {
			entries.subList(limit, entries.size()).clear();
		}
		entryViewer.refresh();
		updateButtonStatus((IStructuredSelection) entryViewer.getSelection());
		observable.notifyObservers();
	}

	/**
	 * Returns a copy, so callers cannot change the page's list without going through the mutators.
	 */
	public List<Object> getEntries() {
		return new ArrayList<Object>(entries);
	}

	/**
	 * A null list just empties the page; otherwise its items are copied and cut to the limit.
	 */
	public void setEntries(List<Object> list) {
		entries.clear();
		if (list != null) {
			entries.addAll(list);
		}
		if (entries.size() > limit) {
			entries.subList(limit, entries.size()).clear();
		}
		entryViewer.refresh();
		updateButtonStatus((IStructuredSelection) entryViewer.getSelection());
		observable.notifyObservers();
	}

	public abstract void addEntryAction(IStructuredSelection selection);

	/**
	 * Moves the first entry equal to the selection one place up; indexOf gives -1 for an absent
	 * entry and 0 for the top one, and both leave the list unchanged. Example: [a, b, c] with c
	 * selected gives i = 2, removal leaves [a, b], and inserting at 1 yields [a, c, b].
	 */
	public void upEntryAction(IStructuredSelection selection) {
		Object entry = selection.getFirstElement();
		if (entry == null) {
			return;
		}
		int i = entries.indexOf(entry);
		if (i <= 0) {
			return;
		}
		entries.remove(entry);
		entries.add(i - 1, entry);
		entryViewer.refresh();
		updateButtonStatus((IStructuredSelection) entryViewer.getSelection());
		observable.notifyObservers();
	}

	/**
	 * Example: [a, b, c] with a selected gives i = 0, removal leaves [b, c], and inserting at 1
	 * yields [b, a, c].
	 */
	public void downEntryAction(IStructuredSelection selection) {
		Object entry = selection.getFirstElement();
		if (entry == null) {
			return;
		}
		int i = entries.indexOf(entry);
		// -1 (not found) and the last entry cannot move down.
		if (i < 0 || i >= entries.size() - 1) {
			return;
		}
		entries.remove(entry);
		entries.add(i + 1, entry);
		entryViewer.refresh();
		updateButtonStatus((IStructuredSelection) entryViewer.getSelection());
		observable.notifyObservers();
	}

	/**
	 * With confirmation set, an OK/Cancel box shows the entry's toString and Cancel aborts;
	 * otherwise the first equal entry is removed at once.
	 */
	public void removeEntryAction(IStructuredSelection selection, Boolean confirmation) {
		Object entry = selection.getFirstElement();
		if (entry == null) {
			return;
		}
		if(confirmation){
			MessageBox mBox = new MessageBox(getShell(), SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
			mBox.setText(Messages.eod_dialog_remove);
			mBox.setMessage(entry.toString());
			if (mBox.open() == SWT.CANCEL) {
				return;
			}
		}
		entries.remove(entry);
		entryViewer.refresh();
		updateButtonStatus((IStructuredSelection) entryViewer.getSelection());
		observable.notifyObservers();
	}

	/**
	 * Only the first selected element counts. No selection disables Up, Down and Remove; a list of
	 * one entry allows only Remove; the top entry cannot go up and the last cannot go down. Add is
	 * never changed here. Example: [a, b, c] with b selected reaches the last branch and enables
	 * all three.
	 */
	void updateButtonStatus(IStructuredSelection selection) {
		Object entry = selection.getFirstElement();
		if (entry == null) {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
			removeButton.setEnabled(false);
			return;
		}
		if (entries.size() <= 1) {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
			removeButton.setEnabled(true);
			return;
		}
		int i = entries.indexOf(entry);
		if (i == 0) {
			upButton.setEnabled(false);
			downButton.setEnabled(true);
			removeButton.setEnabled(true);
			return;
		}
		if (i == entries.size() - 1) {
			upButton.setEnabled(true);
			downButton.setEnabled(false);
			removeButton.setEnabled(true);
			return;
		}
		upButton.setEnabled(true);
		downButton.setEnabled(true);
		removeButton.setEnabled(true);
	}

	/*
	 * ========================================================================
	 * = UI Section. =========================================================
	 * ===============================================
	 */

	@Override
	public void createControl(Composite parent) {
		// Two-column grid: the table section fills the left cell and the button column sits in the
		// right one.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout subLayout = new GridLayout(2, false);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayout(subLayout);
		composite.setLayoutData(gridData);

		addFirstSection(composite);
		addSecondSection(composite);

		// Input and the first button update come after both sections exist, because
		// updateButtonStatus needs the buttons made in addSecondSection.
		entryViewer.setInput(this.entries);
		updateButtonStatus((IStructuredSelection) entryViewer.getSelection());
		setControl(composite);
	}

	/*
	 * Add the table and its label provider.
	 */
	private void addFirstSection(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		FillLayout layout = new FillLayout(SWT.VERTICAL);
		layout.spacing = 5;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		createEntryViewer(composite);
	}

	/*
	 * Add buttons.
	 */
	private void addSecondSection(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		FillLayout layout = new FillLayout(SWT.VERTICAL);
		layout.spacing = 5;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		GridData gridData = new GridData();
		// Without this the button column would be centered vertically beside a taller table;
		// BEGINNING pins it to the top.
		gridData.verticalAlignment = SWT.BEGINNING;
		composite.setLayoutData(gridData);
		addButtonControls(composite);
	}

	private void createEntryViewer(Composite parent) {
		entryViewer = new TableViewer(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		entryViewer.setContentProvider(new ArrayContentProvider());
		entryViewer.setLabelProvider(ListUtil.TABLE_LABEL_PROVIDER);
		entryViewer.getTable().setLinesVisible(false);
		entryViewer.getTable().setHeaderVisible(true);
		// set width
		TableLayout layout = new TableLayout();
		// A single weight-100 column takes the whole table width.
		layout.addColumnData(new ColumnWeightData(100));
		entryViewer.getTable().setLayout(layout);

		// create column
		TableViewerColumn column = new TableViewerColumn(entryViewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setResizable(true);

		// set a label provider
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object entry) {
				return String.valueOf(entry);
			}
		});

		// add a selection listener to enable/disable button
		entryViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtonStatus((IStructuredSelection) event.getSelection());
			}
		});
	}

	private void addButtonControls(Composite parent) {
		addButton = new Button(parent, SWT.PUSH);
		addButton.setText(Messages.eod_add);
		addButton.setToolTipText(Messages.eod_tooltip_add);
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addEntryAction((IStructuredSelection) entryViewer.getSelection());
			}
		});

		upButton = new Button(parent, SWT.PUSH);
		upButton.setText(Messages.eod_up);
		upButton.setToolTipText(Messages.eod_dialog_move);
		upButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				upEntryAction((IStructuredSelection) entryViewer.getSelection());
			}
		});

		downButton = new Button(parent, SWT.PUSH);
		downButton.setText(Messages.eod_down);
		downButton.setToolTipText(Messages.eod_tooltip_move);
		downButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				downEntryAction((IStructuredSelection) entryViewer.getSelection());
			}
		});

		removeButton = new Button(parent, SWT.PUSH);
		removeButton.setText(Messages.eod_remove);
		removeButton.setToolTipText(Messages.eod_tooltip_remove);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The Remove button always asks for confirmation before removing.
				removeEntryAction((IStructuredSelection) entryViewer.getSelection(), true);
			}
		});
	}

	public int getLimit() {
		return limit;
	}

	/**
	 * Trims the list directly without touching the viewer or observable, so it can run before
	 * createControl; a table already shown reflects the cut only on its next refresh.
	 */
	public void setLimit(int limit) {
		this.limit = limit;
		if (entries.size() > limit) {
			entries.subList(limit, entries.size()).clear();
		}
	}

	public FlagObservable getObservable() {
		return observable;
	}

	public void setObservable(FlagObservable observable) {
		this.observable = observable;
	}
}
