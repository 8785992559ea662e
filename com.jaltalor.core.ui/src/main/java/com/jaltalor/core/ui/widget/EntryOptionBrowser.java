/*
 * Abstract combo selector, laid out in a column by default, with a button beside the combo. The
 * button is created by an IBrowserProvider, so setSelectorProvider must be called before
 * createControl. The inherited label defaults to the browse message.
 */
package com.jaltalor.core.ui.widget;

import com.jaltalor.core.ui.util.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class EntryOptionBrowser extends EntryOptionSelector {
  protected Button browse;
  protected IBrowserProvider selectorProvider;

  public EntryOptionBrowser(int style) {
    super(Messages.browse, style, SWT.VERTICAL);
  }

  public EntryOptionBrowser(String selectionMessage, int style) {
    super(selectionMessage, style, SWT.VERTICAL);
  }

  public EntryOptionBrowser(String selectionMessage, int style, int layout) {
    super(selectionMessage, style, layout);
  }

  @Override
  public Control createControl(Composite parent) {
    // createControl returns this outer two-column composite, while the inherited getControl still
    // returns the inner selector composite.
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout(2, false));
    
    Control control = super.createControl(composite);
    control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    
    // Placed in the second grid column and bottom-aligned so it sits level with the combo when the
    // label is stacked above it.
    browse = selectorProvider.createButton(composite);
    browse.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false));
    
    return composite;
  }
  
  @Override
  public void setEnabled(boolean enabled) {
    // Requires createControl first, since browse is created there.
    super.setEnabled(enabled);
    browse.setEnabled(enabled);
  }

  /**
   * @return the selectorProvider {@link IBrowserProvider}
   */
  public IBrowserProvider getSelectorProvider() {
    return selectorProvider;
  }

  /**
   * @param selectorProvider the selectorProvider {@link IBrowserProvider} to set
   */
  public void setSelectorProvider(IBrowserProvider selectorProvider) {
    this.selectorProvider = selectorProvider;
  } 
}
