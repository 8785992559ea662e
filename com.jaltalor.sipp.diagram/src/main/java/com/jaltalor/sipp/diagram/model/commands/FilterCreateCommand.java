package com.jaltalor.sipp.diagram.model.commands;

import com.jaltalor.sipp.diagram.model.Filter;
import com.jaltalor.sipp.diagram.model.Model;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Command to add a Filter to the Model.
 */
public class FilterCreateCommand extends Command {

	/** Filter to be added to the graph model */
	private Filter newFilter;

	/** Model to add the Filter to */
	private Model model;

	/** Dimensions to apply to the Filter */
	private Rectangle geometry;

	/**
	 * Create a command that will add a new Filter to a model.
	 * 
	 * @param filter
	 *            the Filter to be added to the model
	 * @param model
	 *            the model to add the Filter to
	 * @param geometry
	 *            the new Filter's bounds
	 */
	public FilterCreateCommand(Filter filter, Model model, Rectangle geometry) {
		this.newFilter = filter;
		this.model = model;
		this.geometry = geometry;
		setLabel("Create Filter");
	}

	@Override
	public boolean canExecute() {
		// The constructor does not check its arguments, so a missing one disables the command
		// instead of throwing.
		if (newFilter == null || model == null || geometry == null)
			return false;
		return true;
	}

	@Override
	public void execute() {
		newFilter.setLocation(geometry.getLocation());
		Dimension size = geometry.getSize();
		// With a zero or negative width or height, the filter keeps its current size and only the
		// location is applied.
		if (size.width > 0 && size.height > 0)
			newFilter.setSize(size);
		// The name is assigned only here, so redo adds the filter back under the same name.
		newFilter.setName(model.getNewFilterName(newFilter));
		
		redo();
	}

	@Override
	public void undo() {
		model.remove(newFilter);
	}

	@Override
	public void redo() {
		model.add(newFilter);
	}

}
