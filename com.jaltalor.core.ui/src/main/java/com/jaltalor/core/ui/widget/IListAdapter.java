/*
 * Gives the text and image shown for a list item by index.
 */
package com.jaltalor.core.ui.widget;

import org.eclipse.swt.graphics.Image;

public interface IListAdapter {

	public String getText(int index);

	public Image getImage(int index);
}
