/*
 * Moves or resizes a filter as an undoable GEF command. Execute records the filter's current
 * bounds and then delegates to redo, which applies the new size and location; undo applies the
 * recorded ones. The request is only consulted for its type.
 */
package com.jaltalor.sipp.diagram.model.commands;

import com.jaltalor.sipp.diagram.model.Filter;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;

public class FilterChangeGeometryCommand extends Command {

	private Filter filter;

	private ChangeBoundsRequest request;

	private Rectangle oldGeometry;

	private Rectangle newGeometry;

	public FilterChangeGeometryCommand(Filter filter,
			ChangeBoundsRequest request, Rectangle newGeometry) {
		if (filter == null || request == null || newGeometry == null) {
			throw new IllegalArgumentException();
		}
		this.filter = filter;
		this.request = request;
		// Copied so later changes to the caller's rectangle do not alter what redo applies.
		this.newGeometry = newGeometry.getCopy();
		setLabel("Change geometry");
	}

	@Override
	public boolean canExecute() {
		Object type = request.getType();
		// Only move and resize requests, for a part or for its children, qualify; any other
		// request type makes the command unexecutable.
		if (RequestConstants.REQ_MOVE.equals(type) || RequestConstants.REQ_MOVE_CHILDREN.equals(type)
				|| RequestConstants.REQ_RESIZE.equals(type) || RequestConstants.REQ_RESIZE_CHILDREN.equals(type))
			return true;
		return false;
	}

	@Override
	public void execute() {
		// Captured at execute rather than construction, so undo restores the bounds the filter had
		// just before this command ran.
		oldGeometry = new Rectangle(filter.getLocation(), filter.getSize());
		redo();
	}

	@Override
	public void undo() {
		filter.setSize(oldGeometry.getSize());
		filter.setLocation(oldGeometry.getLocation());
	}

	@Override
	public void redo() {
		filter.setSize(newGeometry.getSize());
		filter.setLocation(newGeometry.getLocation());
	}

}
