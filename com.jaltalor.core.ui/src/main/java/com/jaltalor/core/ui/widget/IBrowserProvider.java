/*
 * Factory for a browse button placed into a given parent composite.
 */
package com.jaltalor.core.ui.widget;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public interface IBrowserProvider {
	Button createButton(Composite parent);
}
