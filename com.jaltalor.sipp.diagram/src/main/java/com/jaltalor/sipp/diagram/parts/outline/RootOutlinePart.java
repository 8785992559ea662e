/*
 * Hidden root of the outline tree. It wraps an array of models and shows only the first one as its
 * single child, and it redraws on a property change.
 */
package com.jaltalor.sipp.diagram.parts.outline;

import com.jaltalor.sipp.diagram.model.Model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.editparts.AbstractTreeEditPart;

class RootOutlinePart extends AbstractTreeEditPart implements PropertyChangeListener {

	RootOutlinePart(Model[] model) {
		super(model);
	}

	protected Model[] getDummyRoot() {
		return (Model[]) getModel();
	}

	@Override
	protected List<Model> getModelChildren() {
		List<Model> list = new ArrayList<>();
		// Only index zero is used, so an empty array fails here with an index error.
		list.add(getDummyRoot()[0]);
		return list;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		this.refreshVisuals();
	}
}
