/*
 * Shows an ordered list of key/value entries in a two-column table on a JFace dialog page, with
 * Add, Up, Down and Remove buttons beside it. The list is capped at a limit. Each public method
 * that changes it (the add, set and move/remove actions) trims it to that limit, refreshes the
 * table, recomputes which buttons are enabled from the current selection, and calls
 * notifyObservers on the shared observable. createControl builds the table and the buttons, so it
 * must run before any of those methods. Subclasses decide what Add does.
 */
package com.jaltalor.core.ui.widget;

import com.jaltalor.core.lang.FlagObservable;
import com.jaltalor.core.ui.util.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import org.eclipse.swt.widgets.Table;

public abstract class PairEntryOptionViewer extends DialogPage
{
  /**
   * Key is the header text and value the relative width weight of the column that shows each
   * entry's key.
   */
  private Map.Entry<String, Integer> firstColumnData;
  
  /**
   * Header text and width weight of the column that shows each entry's value.
   */
  private Map.Entry<String, Integer> secondColumnData;
  
  /**
   * Maximum number of entries kept; extra entries are always cut from the end of the list.
   */
  private int limit = 10;
  
  /**
   * Null until createControl runs; the mutating methods dereference it.
   */
  protected TableViewer entryViewer;
  
  protected Button      addButton;
  
  protected Button      upButton;
  
  protected Button      downButton;
  
  protected Button      removeButton;
  
  protected static final int OPTION_ADD    = 0;
  
  protected static final int OPTION_UP     = 1;
  
  protected static final int OPTION_DOWN   = 2;
  
  protected static final int OPTION_REMOVE = 3;
  
  /**
   * Gets notifyObservers after every change made through the add, set, move and remove methods.
   */
  private FlagObservable         observable;
  
  /**
   * This same list instance becomes the viewer input in createControl, so a refresh shows its
   * current contents.
   */
  private List<Map.Entry<String, Object>> entries = new ArrayList<Map.Entry<String, Object>>();
  
  public PairEntryOptionViewer(final Map.Entry<String, Integer> firstColumnData,
                               final Map.Entry<String, Integer> secondColumnData)
  {
    this.firstColumnData = firstColumnData;
    this.secondColumnData = secondColumnData;
    this.observable = new FlagObservable();
  }
  
  public PairEntryOptionViewer(final Map.Entry<String, Integer> firstColumnData,
                               final Map.Entry<String, Integer> secondColumnData,
                               final int limit)
  {
    this(firstColumnData, secondColumnData);
    this.limit = limit;
    this.observable = new FlagObservable();
  }
  
  /**
   * Only the first limit entries are copied. With a limit of 3 and 5 given entries, the last 2 are
   * dropped. The caller's list is read but not changed.
   */
  public PairEntryOptionViewer(final Map.Entry<String, Integer> firstColumnData,
                               final Map.Entry<String, Integer> secondColumnData,
                               final int limit,
                               List<Map.Entry<String, Object>> entries)
  {
    this(firstColumnData, secondColumnData, limit);
    if (entries.size() > limit) {
      entries = entries.subList(0, limit);
    }
    this.entries.addAll(entries);
    this.observable = new FlagObservable();
  }
  
  /**
   * Appends first and trims afterwards. With a limit of 10 and 10 entries already present, the
   * size becomes 11, subList(10, 11) removes the entry just added, and true is still returned.
   */
  public boolean addEntry(final Map.Entry<String, Object> entry)
  {
    final boolean added = entries.add(entry);
    if (entries.size() > limit) {
      entries.subList(limit, entries.size()).clear();
    }
    entryViewer.refresh();
    updateButtonStatus((IStructuredSelection) entryViewer.getSelection());
    this.observable.notifyObservers();
    return added;
  }
  
  /**
   * The index must lie between 0 and the current size. When the list is full, the trim drops the
   * entry that ends up last, which is the new one only if index equals the size.
   */
  public void addEntry(final int index, final Map.Entry<String, Object> entry)
  {
    entries.add(index, entry);
    if (entries.size() > limit) {
      entries.subList(limit, entries.size()).clear();
    }
    entryViewer.refresh();
    updateButtonStatus((IStructuredSelection) entryViewer.getSelection());
    this.observable.notifyObservers();
  }
  
  public List<Map.Entry<String, Object>> getEntries()
  {
    // A copy is returned, so callers can't bypass the limit, refresh and notification by changing
    // it.
    return new ArrayList<Map.Entry<String, Object>>(entries);
  }
  
  public void setEntries(final List<Map.Entry<String, Object>> list)
  {
    // A null list leaves the page empty instead of failing.
    entries.clear();
    if (list != null) {
      entries.addAll(list);
    }
    if (entries.size() > limit) {
      entries.subList(limit, entries.size()).clear();
    }
    entryViewer.refresh();
    updateButtonStatus((IStructuredSelection) entryViewer.getSelection());
    this.observable.notifyObservers();
  }
  
  /**
   * Called by the Add button with the selection as it is at click time.
   */
  public abstract void addEntryAction(IStructuredSelection selection);
  
  /**
   * Acts only on the first selected element. indexOf and remove both match by equals, so with
   * equal duplicates the first occurrence moves. For [a, b, c] with c selected, i is 2, removing
   * gives [a, b], and inserting at 1 gives [a, c, b].
   */
  public void upEntryAction(final IStructuredSelection selection)
  {
    @SuppressWarnings("unchecked")
    final Map.Entry<String, Object> entry = (Map.Entry<String, Object>) selection
        .getFirstElement();
    if (entry == null) {
      return;
    }
    final int i = entries.indexOf(entry);
    // Index 0 can't move up, and -1 means the element is not in the list.
    if (i <= 0) {
      return;
    }
    entries.remove(entry);
    entries.add(i - 1, entry);
    entryViewer.refresh();
    updateButtonStatus((IStructuredSelection) entryViewer.getSelection());
    this.observable.notifyObservers();
  }
  
  /**
   * Removing first and then inserting at i + 1 puts the entry after its former successor. For [a,
   * b, c] with a selected, i is 0, removing gives [b, c], and inserting at 1 gives [b, a, c].
   */
  public void downEntryAction(final IStructuredSelection selection)
  {
    @SuppressWarnings("unchecked")
    final Map.Entry<String, Object> entry = (Map.Entry<String, Object>) selection
        .getFirstElement();
    if (entry == null) {
      return;
    }
    final int i = entries.indexOf(entry);
    // -1 (not found) and the last row cannot move down.
    if (i < 0 || i >= entries.size() - 1) {
      return;
    }
    entries.remove(entry);
    entries.add(i + 1, entry);
    entryViewer.refresh();
    updateButtonStatus((IStructuredSelection) entryViewer.getSelection());
    this.observable.notifyObservers();
  }
  
  /**
   * confirmation must not be null because it is unboxed. The Remove button always passes true.
   */
  public void removeEntryAction(final IStructuredSelection selection,
                                final Boolean confirmation)
  {
    @SuppressWarnings("unchecked")
    final
    Map.Entry<String, Object> entry = (Map.Entry<String, Object>) selection
        .getFirstElement();
    if (entry == null) {
      return;
    }
    if (confirmation.booleanValue()) {
      // The dialog shows the entry's toString. Cancel returns before the list changes.
      final MessageBox mBox = new MessageBox(this.getShell(),
                                             SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
      mBox.setText(Messages.eod_dialog_remove);
      mBox.setMessage(entry.toString());
      if (mBox.open() == SWT.CANCEL) { return; }
    }
    entries.remove(entry);
    entryViewer.refresh();
    updateButtonStatus((IStructuredSelection) entryViewer.getSelection());
    this.observable.notifyObservers();
  }
  
  /**
   * No selection disables every button. With at most one entry, only Remove is enabled. Otherwise
   * the row position decides: the first row can't go up and the last can't go down. For 3 entries
   * with the row at index 2 selected, Up and Remove are enabled and Down is disabled.
   */
  void updateButtonStatus(final IStructuredSelection selection)
  {
    final Object entry = selection.getFirstElement();
    if (entry == null) {
      upButton.setEnabled(false);
      downButton.setEnabled(false);
      removeButton.setEnabled(false);
    }
    else if (entries.size() <= 1) {
      upButton.setEnabled(false);
      downButton.setEnabled(false);
      removeButton.setEnabled(true);
    }
    else {
      final int i = entries.indexOf(entry);
      if (i == 0) {
        upButton.setEnabled(false);
        downButton.setEnabled(true);
        removeButton.setEnabled(true);
      }
      else if (i == entries.size() - 1) {
        upButton.setEnabled(true);
        downButton.setEnabled(false);
        removeButton.setEnabled(true);
      }
      else {
        upButton.setEnabled(true);
        downButton.setEnabled(true);
        removeButton.setEnabled(true);
      }
    }
  }
  
  /**
   * The order matters. Both sections must exist before setInput, which needs entryViewer, and
   * before updateButtonStatus, which needs the buttons. setControl hands the composite to the
   * DialogPage.
   */
  @Override
  public void createControl(final Composite parent)
  {
    final Composite composite = new Composite(parent, SWT.NONE);
    // Two columns: the table on the left and the button stack on the right.
    final GridLayout subLayout = new GridLayout(2, false);
    final GridData gridData = new GridData(GridData.FILL_BOTH);
    composite.setLayout(subLayout);
    composite.setLayoutData(gridData);
    addFirstSection(composite);
    addSecondSection(composite);
    entryViewer.setInput(entries);
    updateButtonStatus((IStructuredSelection) entryViewer.getSelection());
    this.setControl(composite);
  }
  
  private void addFirstSection(final Composite parent)
  {
    final Composite composite = new Composite(parent, SWT.NONE);
    final FillLayout layout = new FillLayout(SWT.VERTICAL);
    layout.spacing = 5;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    composite.setLayout(layout);
    // FILL_BOTH lets the table take the remaining width and height.
    composite.setLayoutData(new GridData(GridData.FILL_BOTH));
    createEntryViewer(composite);
  }
  
  private void addSecondSection(final Composite parent)
  {
    final Composite composite = new Composite(parent, SWT.NONE);
    final FillLayout layout = new FillLayout(SWT.VERTICAL);
    layout.spacing = 5;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    composite.setLayout(layout);
    // Default GridData with BEGINNING alignment keeps the buttons at their natural size at the
    // top, instead of stretching them to the table's height.
    final GridData gridData = new GridData();
    gridData.verticalAlignment = GridData.BEGINNING;
    composite.setLayoutData(gridData);
    addButtonControls(composite);
  }
  
  /**
   * TableLayout splits the table width by the column weights. Weights 3 and 1 give 75% and 25%.
   * Column data is added in the same order the columns are created, so each weight goes with its
   * column.
   */
  private void createEntryViewer(final Composite parent)
  {
    entryViewer = new TableViewer(parent, SWT.BORDER | SWT.V_SCROLL
                                          | SWT.H_SCROLL);
    entryViewer.setContentProvider(new ArrayContentProvider());
    entryViewer.setLabelProvider(ListUtil.TABLE_LABEL_PROVIDER);
    final Table table = entryViewer.getTable();
    table.setLinesVisible(false);
    table.setHeaderVisible(true);
    TableLayout layout = new TableLayout();
    entryViewer.getTable().setLayout(layout);
    layout.addColumnData(new ColumnWeightData(firstColumnData.getValue()));
    TableViewerColumn column = new TableViewerColumn(entryViewer, SWT.NONE);
    column.getColumn().setText(firstColumnData.getKey());
    column.getColumn().setResizable(true);
    column.setLabelProvider(new ColumnLabelProvider()
    {
      @SuppressWarnings({"rawtypes", "unchecked"})
      @Override
      public String getText(final Object entry)
      {
        // String.valueOf shows a null key as the text "null" instead of failing.
        return String.valueOf(((Map.Entry) entry).getKey());
      }
    });
    layout.addColumnData(new ColumnWeightData(secondColumnData.getValue()));
    column = new TableViewerColumn(entryViewer, SWT.NONE);
    column.getColumn().setText(secondColumnData.getKey());
    column.getColumn().setResizable(true);
    column.setLabelProvider(new ColumnLabelProvider()
    {
      @SuppressWarnings({"rawtypes", "unchecked"})
      @Override
      public String getText(final Object entry)
      {
        return String.valueOf(((Map.Entry) entry).getValue());
      }
    });
    // Keeps the button states in step with the selection the user makes in the table.
    entryViewer.addSelectionChangedListener(new ISelectionChangedListener()
    {
      @Override
      public void selectionChanged(final SelectionChangedEvent event)
      {
        updateButtonStatus((IStructuredSelection) event.getSelection());
      }
    });
  }
  
  /**
   * Each listener reads the viewer selection at click time, not when the button is built.
   */
  private void addButtonControls(final Composite parent)
  {
    addButton = new Button(parent, SWT.PUSH);
    addButton.setText(Messages.eod_add);
    addButton.setToolTipText(Messages.eod_tooltip_add);
    addButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(@SuppressWarnings("unused") final SelectionEvent e)
      {
        addEntryAction((IStructuredSelection) entryViewer.getSelection());
      }
    });
    
    upButton = new Button(parent, SWT.PUSH);
    upButton.setText(Messages.eod_up);
    upButton.setToolTipText(Messages.eod_dialog_move);
    upButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(@SuppressWarnings("unused") final SelectionEvent e)
      {
        upEntryAction((IStructuredSelection) entryViewer.getSelection());
      }
    });
    
    downButton = new Button(parent, SWT.PUSH);
    downButton.setText(Messages.eod_down);
    downButton.setToolTipText(Messages.eod_tooltip_move);
    downButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(@SuppressWarnings("unused") final SelectionEvent e)
      {
        downEntryAction((IStructuredSelection) entryViewer.getSelection());
      }
    });
    
    removeButton = new Button(parent, SWT.PUSH);
    removeButton.setText(Messages.eod_remove);
    removeButton.setToolTipText(Messages.eod_tooltip_remove);
    removeButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(@SuppressWarnings("unused") final SelectionEvent e)
      {
        removeEntryAction((IStructuredSelection) entryViewer.getSelection(),
                          Boolean.valueOf(true));
      }
    });
  }
  
  public int getLimit()
  {
    return limit;
  }
  
  /**
   * Lowering the limit drops entries from the end. Raising it brings no dropped entries back.
   */
  public void setLimit(final int limit)
  {
    this.limit = limit;
    if (entries.size() > limit) {
      entries.subList(limit, entries.size()).clear();
    }
  }
  
  public FlagObservable getObservable()
  {
    return observable;
  }
  
  /**
   * Later notifications go only to the new observable; observers registered on the old one stop
   * receiving them.
   */
  public void setObservable(final FlagObservable observable)
  {
    this.observable = observable;
  }
}
