/*
 * Shows one Filter as an outline tree node, labelled with its name and small image. Its children
 * are the filter's incoming connections. While active it listens to the filter's property changes
 * and refreshes itself. Only a node placed directly under the root gets a component policy.
 */
package com.jaltalor.sipp.diagram.parts.outline;

import com.jaltalor.sipp.diagram.model.Connection;
import com.jaltalor.sipp.diagram.model.Filter;
import com.jaltalor.sipp.diagram.model.PropertyElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.swt.graphics.Image;

/**
 * Outline tree node for one filter. Its children are the filter's incoming connections.
 */
class FilterOutlinePart extends AbstractTreeEditPart implements PropertyChangeListener {

	FilterOutlinePart(Filter model) {
		super(model);
	}

	@Override
	public void activate() {
		// The guard keeps a second activate from registering the listener twice.
		if (!isActive()) {
			super.activate();
			((PropertyElement) getModel()).addPropertyChangeListener(this);
		}
	}

	@Override
	public void deactivate() {
		// Removes the listener only if it was added, mirroring activate.
		if (isActive()) {
			super.deactivate();
			((PropertyElement) getModel()).removePropertyChangeListener(this);
		}
	}

	private Filter getFilter() {
		return (Filter) getModel();
	}

	@Override
	protected Image getImage() {
		return getFilter().getSmallImage();
	}

	@Override
	protected String getText() {
		return getFilter().getName();
	}

	@Override
	protected List<Connection> getModelChildren() {
		// Each incoming connection becomes a child node through the viewer's part factory.
		return getFilter().getTargetConnections();
	}

	@Override
	protected void createEditPolicies() {
		// Directly under the root the node gets RootComponentEditPolicy, which refuses deletion;
		// elsewhere no component policy is installed.
		if (this.getParent() instanceof RootEditPart) {
			this.installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A connection added or removed on the input side changes the children; anything else
		// only the label and icon.
		if ("targetConnections".equals(evt.getPropertyName()))
			refreshChildren();
		// Runs for every event, including the targetConnections one that also rebuilt the
		// children.
		refreshVisuals();
	}
}
