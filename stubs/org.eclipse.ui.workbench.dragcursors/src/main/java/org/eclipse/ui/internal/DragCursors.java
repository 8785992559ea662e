/*
 * Stand-in for org.eclipse.ui.internal.DragCursors, which the workbench no longer holds but the
 * GEF 3.2 flyout palette calls while its sash is dragged. A fragment of org.eclipse.ui.workbench
 * that answers with a system cursor.
 */
package org.eclipse.ui.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public final class DragCursors {

	private DragCursors() {
	}

	public static Cursor getCursor(int cursorType) {
		return Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZEWE);
	}
}
