/*
 * Extends the labeled text entry with a button that opens a directory dialog and writes the chosen
 * path into the entry. createContents splits the parent into two columns: the inherited label and
 * entry inside a filling inner composite, and the button beside it.
 */
package com.jaltalor.core.ui.widget;

import com.jaltalor.core.ui.util.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;

public class EntryBrowser extends EntryLabeled {
  protected Button browse;
  boolean changedByTheUser;

  public EntryBrowser(int style) {
    super(style);
  }

  public EntryBrowser(String labelText, int style) {
    super(labelText, style);
  }

  public EntryBrowser(String labelText, int style, int layout) {
    super(labelText, style, layout);
  }

  @Override
  public String getEntryText() {
    return entry.getText();
  }

  @Override
  public void createContents(Composite parent) {
    parent.setLayout(new GridLayout(2, false));    
    Composite compo = new Composite(parent, SWT.NONE);
    compo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    
    super.createContents(compo);
    
    // The button is a child of parent, not compo, so it takes the second grid column; bottom
    // alignment keeps it level with the entry when the label is stacked above it.
    browse = new Button(parent, SWT.NONE);
    browse.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false));
    browse.setText(Messages.browse);
    browse.addSelectionListener(new SelectionListener() {
      
      @Override
      public void widgetSelected(SelectionEvent e) {
        DirectoryDialog dialog = new DirectoryDialog(composite.getShell());
        // The dialog starts in the directory currently typed in the entry.
        if(EntryBrowser.this.getEntryText() != null ) {
          dialog.setFilterPath(getEntryText().toString());
        }
        dialog.setMessage(getLabelText());
        String dir = dialog.open();
        // open returns null when the dialog is cancelled, which leaves the entry unchanged.
        if(dir != null)
          EntryBrowser.this.setEntryText(dir);
      }
      
      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        
      }
    });
    
  }
  
  @Override
  public void setEnabled(boolean enabled) {
    // Requires createContents first, since browse is created there.
    super.setEnabled(enabled);
    browse.setEnabled(enabled);
  }
}
