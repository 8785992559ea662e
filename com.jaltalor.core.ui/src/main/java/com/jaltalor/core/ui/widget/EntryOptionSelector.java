/*
 * Shows a list of arbitrary objects in a JFace ComboViewer with an optional label, and lets a
 * subclass react when the user types into the combo. The viewer's input is the internal entries
 * list itself, so each mutator changes the list, refreshes the viewer, selects the first entry and
 * notifies the FlagObservable. Typed text is committed on Enter, or on focus loss after a key-up,
 * by passing it to contentChanged with the entry selected when focus was gained. createControl
 * must run before any method that uses entryViewer.
 */
package com.jaltalor.core.ui.widget;

import com.jaltalor.core.lang.FlagObservable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class EntryOptionSelector {
  private int style = SWT.READ_ONLY;   
  private int layout = SWT.HORIZONTAL;
  private String labelText = "Selection";
  
  protected Label label;
  protected ComboViewer entryViewer;
  
  private FlagObservable observable;
  private List<Object> entries = new ArrayList<>();
  /**
   * Selection captured on focus gain and passed to contentChanged as the entry the typed text
   * relates to.
   */
  private Object lastEntry;

  public EntryOptionSelector(int style) {
    this.style = style;
    observable = new FlagObservable();
  }

  public EntryOptionSelector(String labelText, int style) {
    this(style);
    this.labelText = labelText;
    observable = new FlagObservable();
  }
  
  /**
   * @param selectionMessage
   * @param style
   * @param layout defines the layout of the composite: {@link SWT#VERTICAL} or {@link SWT#HORIZONTAL}
   */
  public EntryOptionSelector(String selectionMessage, int style, int layout) {
    this(selectionMessage, style);
    this.layout = layout;
    observable = new FlagObservable();
  }
  
  /**
   * Any equal entry is removed first, so the entry moves to the end instead of appearing twice:
   * [a, b] plus a gives [b, a]. The first entry, not the added one, becomes selected.
   * ArrayList.add always returns true.
   */
  public boolean addEntry(Object entry) {
    entries.remove(entry);
    boolean added = entries.add(entry);
    entryViewer.refresh();
    if(entries.size() > 0)
      entryViewer.setSelection(new StructuredSelection(entries.get(0)), true);
    observable.notifyObservers();
    return added;
  }
  
  /**
   * Removal happens before insertion, so index counts in the shortened list: [a, b, c] with
   * addEntry(2, a) becomes [b, c] and then [b, c, a]. An index above the shortened size throws
   * IndexOutOfBoundsException.
   */
  public void addEntry(int index, Object entry) {
    entries.remove(entry);
    entries.add(index, entry);
    entryViewer.refresh();
    if(entries.size() > 0) 
      entryViewer.setSelection(new StructuredSelection(entries.get(0)), true);
    observable.notifyObservers();
  }
  
  
  public List<Object> getEntries() {
    // A copy, so changing the returned list does not affect the combo.
    return new ArrayList<>(entries);
  }
  
  /**
   * A null list clears the entries; the caller's list is copied, not kept. With no entries no
   * selection is set.
   */
  public void setEntries(List<Object> list) {
    entries.clear();
    if(list != null) 
    entries.addAll(list);
    entryViewer.refresh(true);
    if(entries.size() > 0) 
      entryViewer.setSelection(new StructuredSelection(entries.get(0)), true);
    observable.notifyObservers();
  }
  
  /**
   * Set by any key-up in the combo and cleared by fireContentChange, so focus loss commits only
   * after the user typed.
   */
  private Boolean editedByTheUser = false;
  
  private Composite composite;
  public Composite getControl() {
    return composite;
  }
  
  public Control createControl(Composite parent) {
    composite = new Composite(parent, SWT.NONE);
    final boolean withoutlabel = labelText == null || labelText.isEmpty();
    if(layout == SWT.HORIZONTAL)
      createRowControl(composite, withoutlabel);
    else
      createColControl(composite, withoutlabel);
    
    if(!withoutlabel) {
      label.setText(labelText);
      label.setFont(parent.getFont());
    }
    
    entryViewer.setContentProvider(new ArrayContentProvider());
    entryViewer.setLabelProvider(ListUtil.TABLE_LABEL_PROVIDER);
    // The viewer holds this same list object, which is why every mutator refreshes the viewer
    // after changing it.
    entryViewer.setInput(entries);
    
    
    entryViewer.getCombo().addFocusListener(new FocusListener() {
      
      @Override
      public void focusLost(FocusEvent e) {
        if(editedByTheUser)
          fireContentChange();
      }
      
      @Override
      public void focusGained(FocusEvent e) {
        lastEntry = ((IStructuredSelection) entryViewer.getSelection()).getFirstElement();
      }
    });
    
    entryViewer.getCombo().addListener(SWT.KeyUp , new Listener() {
      @Override
      public void handleEvent(Event e) {
        editedByTheUser = true;
        // SWT.CR is the carriage-return key code, so Enter commits.
        if(e.keyCode == SWT.CR) {
          fireContentChange();
        }
      }
    });
    updateControlContent();
    
    return composite;
  }

  /**
   * The combo text is read and then cleared before contentChanged runs. The finally block resets
   * editedByTheUser even if contentChanged throws, so a later focus loss does not commit again.
   */
  private void fireContentChange() {
    try {
      String text = entryViewer.getCombo().getText();
      entryViewer.getCombo().setText("");
      contentChanged(lastEntry, text);
    } finally{
      editedByTheUser = false;
    }
  }

  /**
   * Two columns: the label, then the combo filling the remaining width; without a label the combo
   * takes only the first cell.
   */
  protected void createRowControl(Composite composite, boolean withoutlabel) {
    GridLayout layout = new GridLayout(2, false);
    composite.setLayout(layout);

    if (!withoutlabel) {
      label = new Label(composite, SWT.NONE);
      label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    }

    entryViewer = new ComboViewer(composite, style);
    entryViewer.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    entryViewer.getControl().setFont(composite.getFont());
  }
  
  protected void createColControl(Composite composite, boolean withoutlabel) {
    GridLayout layout = new GridLayout(1, false);
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    composite.setLayout(layout);

    if (!withoutlabel) {
      label = new Label(composite, SWT.NONE);
      label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    }

    entryViewer = new ComboViewer(composite, style);
    entryViewer.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    entryViewer.getControl().setFont(composite.getFont());
  }

  /**
   * Hook for subclasses, run at the end of createControl once the viewer has its content.
   */
  public void updateControlContent() {
    // Nothing to do here
  }

  /**
   * Hook receiving the entry selected at focus gain, which may be null, and the typed text; the
   * combo text has already been cleared.
   */
  public void contentChanged(Object lastEntry, String text) {
    // Nothing to do here
  }
  
  /**
   * Returns the first selected element, or null when nothing is selected; a selection that is not
   * structured raises IllegalArgumentException.
   */
  public Object getSelectedEntry() {
    ISelection selection = entryViewer.getSelection();
    if(selection instanceof IStructuredSelection) {
      IStructuredSelection structured = (IStructuredSelection) selection;
      return structured.getFirstElement();
    } else
      throw new IllegalArgumentException("Unexpected selection type '" + selection.getClass().getName() + "'");    
  }
  
  public void setEnabled(boolean enabled) {
    final boolean withoutlabel = labelText == null || labelText.isEmpty();
    if(!withoutlabel)
      label.setEnabled(enabled);
    entryViewer.getControl().setEnabled(enabled);
  }

  /**
   * @return the labelText
   */
  public String getLabelText() {
    return labelText;
  }

  /**
   * @param labelText the labelText to set
   */
  public void setLabelText(String labelText) {
    // Takes effect only if called before createControl; an existing Label keeps its text and no
    // observer is notified.
    this.labelText = labelText;
  }
  
  /////////////////////////////////////////////
  //// Proxy

  public void setSelection(ISelection selection) {
    // These delegates forward to the viewer and so need createControl first; providers set through
    // them replace the ones createControl installed.
    entryViewer.setSelection(selection);
  }

  public void setLabelProvider(IBaseLabelProvider labelProvider) {
    entryViewer.setLabelProvider(labelProvider);
  }

  public void setFilters(ViewerFilter[] filters) {
    entryViewer.setFilters(filters);
  }

  public void setContentProvider(IContentProvider provider) {
    entryViewer.setContentProvider(provider);
  }

  public void setSelection(ISelection selection, boolean reveal) {
    entryViewer.setSelection(selection, reveal);
  }

  public void setSorter(ViewerSorter sorter) {
    entryViewer.setSorter(sorter);
  }

  public void setComparator(ViewerComparator comparator) {
    entryViewer.setComparator(comparator);
  }

  public void setComparer(IElementComparer comparer) {
    entryViewer.setComparer(comparer);
  }

  public void addSelectionChangedListener(ISelectionChangedListener listener) {
    entryViewer.addSelectionChangedListener(listener);
  }

  public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    entryViewer.removeSelectionChangedListener(listener);
  }

  /**
   * @return the observable
   */
  public FlagObservable getObservable() {
    return observable;
  }

  /**
   * @param observable the observable to set
   */
  public void setObservable(FlagObservable observable) {
    // The mutators read this field each time they run, so a replaced observable receives later
    // notifications.
    this.observable = observable;
  }

  public Shell getShell() {
    return entryViewer.getCombo().getShell();
  } 
}
