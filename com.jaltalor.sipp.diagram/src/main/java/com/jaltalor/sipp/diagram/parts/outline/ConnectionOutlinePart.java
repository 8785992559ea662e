/*
 * Shows one connection as a leaf in the outline tree, with the icon and name of the element the
 * connection comes from. While active it listens to the connection model and redraws its label and
 * icon on any property change. Guarded activate and deactivate calls add and remove that listener
 * once each.
 */
package com.jaltalor.sipp.diagram.parts.outline;

import com.jaltalor.sipp.diagram.model.Connection;
import com.jaltalor.sipp.diagram.model.PropertyElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.swt.graphics.Image;

class ConnectionOutlinePart extends AbstractTreeEditPart implements PropertyChangeListener {

	ConnectionOutlinePart(Connection model) {
		super(model);
	}

	@Override
	public void activate() {
		// The guard keeps a repeated activate call from registering this part as a listener a
		// second time.
		if (!isActive()) {
			super.activate();
			((PropertyElement) getModel()).addPropertyChangeListener(this);
		}
	}

	@Override
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			((PropertyElement) getModel()).removePropertyChangeListener(this);
		}
	}

	@Override
	protected Image getImage() {
		return this.getConnection().getSource().getSmallImage();
	}

	@Override
	protected String getText() {
		return "Input: " + this.getConnection().getSource().getName();
	}

	private Connection getConnection() {
		return (Connection) this.getModel();
	}

	@Override
	protected void createEditPolicies() {
		if (this.getParent() instanceof RootEditPart) {
			this.installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		this.refreshVisuals();
	}
}
