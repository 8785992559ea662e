/*
 * Maps each model object to the outline part that shows it: a filter, a pipeline model, a
 * connection, or an array of models used as the tree's hidden root. Any other type yields null.
 */
package com.jaltalor.sipp.diagram.parts.outline;

import com.jaltalor.sipp.diagram.model.Connection;
import com.jaltalor.sipp.diagram.model.Filter;
import com.jaltalor.sipp.diagram.model.Model;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class OutlinePartFactory implements EditPartFactory {

	public OutlinePartFactory() {
		super();
	}

	@Override
	public EditPart createEditPart(EditPart context, Object model) {
		if (model instanceof Filter)
			return new FilterOutlinePart((Filter) model);
		if (model instanceof Model)
			return new DiagramOutlinePart((Model) model);
		if (model instanceof Connection)
			return new ConnectionOutlinePart((Connection) model);
		if (model instanceof Model[])
			return new RootOutlinePart((Model[]) model);
		return null;
	}

}
