/*
 * Builds a label and a single-line text field on a caller-supplied composite, in a row or a
 * column, and reports changes through a FlagObservable. Each text modification, each key press and
 * each setLabelText call notifies it. createContents must run before any method that touches the
 * widgets, since label and entry are created there. Subclasses extend createContents or fill the
 * updateControls hook.
 */
package com.jaltalor.core.ui.widget;

import com.jaltalor.core.lang.FlagObservable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EntryLabeled {
  private int style = SWT.BORDER;
  private int layout = SWT.HORIZONTAL;
  private String labelText = "Input";
  
  protected Composite composite;
  protected Label label;
  protected Text entry;
  
  private FlagObservable observable;

  public EntryLabeled(int style) {
    this.style = style;
    observable = new FlagObservable();
  }

  public EntryLabeled(String labelText, int style) {
    this(style);
    this.labelText = labelText;
    observable = new FlagObservable();
  }
  
  /**
   * @param labelText
   * @param style
   * @param layout defines the layout of the composite: {@link SWT#VERTICAL} or {@link SWT#HORIZONTAL}
   */
  public EntryLabeled(String labelText, int style, int layout) {
    this(labelText, style);
    this.layout = layout;
    observable = new FlagObservable();
  }
  
  public String getEntryText() {
    return entry.getText();
  }
  
  public void setEntryText(String text) {
    entry.setText(text);
  }
 
  public void createContents(Composite parent) {
    composite = parent;
    // A null or empty label text means no Label is created and label stays null; setEnabled
    // repeats the same test.
    final boolean withoutlabel = labelText == null || labelText.isEmpty();
    // Any layout value other than SWT.HORIZONTAL gives the column arrangement.
    if(layout == SWT.HORIZONTAL)
      createRowContents(composite, withoutlabel);
    else
      createColContents(composite, withoutlabel);
    
    if(!withoutlabel) {
      label.setText(labelText);
      label.setFont(composite.getFont());
    }
      
    // Fires on every text change, including setEntryText calls, so observers see programmatic
    // changes too.
    entry.addModifyListener(new ModifyListener() {
      
      @Override
      public void modifyText(ModifyEvent e) {
        observable.notifyObservers();
      }
    });
    entry.addKeyListener(new KeyAdapter() {
      
      @Override
      public void keyPressed(KeyEvent e) {
        // Only key presses set this flag, which lets code tell typing apart from setEntryText.
        changedByTheUser = true;
        observable.notifyObservers();
      }
    });
    
    // Hook for subclasses, called once the widgets exist.
    updateControls();
  }

  public void createRowContents(Composite parent, boolean withoutlabel) {
    // Two columns: label on the left and the entry filling the rest; without a label the entry
    // occupies only the first cell.
    GridLayout layout = new GridLayout(2, false);
    parent.setLayout(layout);

    if (!withoutlabel) {
      label = new Label(parent, SWT.NONE);
      label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    }

    entry = new Text(parent, style);
    entry.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    entry.setFont(parent.getFont());
  }
  
  public void createColContents(Composite parent, boolean withoutlabel) {
    GridLayout layout = new GridLayout(1, false);
    // Zero margins let the stacked label and entry use the parent's full width.
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    parent.setLayout(layout);

    if (!withoutlabel) {
      label = new Label(parent, SWT.NONE);
      label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    }

    entry = new Text(parent, style);
    entry.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    entry.setFont(parent.getFont());
  }

  public void updateControls() {
    // Nothing to do here.
  }
 
  public boolean isEnabled() {
    return entry.isEnabled();
  }
  
  public void setEnabled(boolean enabled) {
    final boolean withoutlabel = labelText == null || labelText.isEmpty();
    if(!withoutlabel)
      label.setEnabled(enabled);
    entry.setEnabled(enabled);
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
    // Does not change the text of a Label that already exists; it only notifies observers.
    this.labelText = labelText;
    observable.notifyObservers();
  }

  public void addModifyListener(ModifyListener listener) {
    entry.addModifyListener(listener);
  }
  
  public void removeModifyListener(ModifyListener listener) {
    entry.removeModifyListener(listener);
  }

  boolean changedByTheUser;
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
    // The listeners read this field when an event fires, so a replaced observable receives all
    // later notifications.
    this.observable = observable;
  } 
}
