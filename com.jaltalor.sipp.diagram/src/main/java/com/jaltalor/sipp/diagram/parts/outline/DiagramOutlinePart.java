/*
 * Shows the whole pipeline model as the outline node labelled "Pipeline", with one child per
 * filter in the model's filter list. While active it listens to the model. An added event appends
 * a child part at the end, a removed event drops the part the viewer has registered for the
 * removed object, and any other property only redraws the node. The icon is loaded from a bundled
 * file on first use, scaled down and cached.
 */
package com.jaltalor.sipp.diagram.parts.outline;

import com.jaltalor.sipp.diagram.SippDiagramPlugin;
import com.jaltalor.sipp.diagram.model.Filter;
import com.jaltalor.sipp.diagram.model.Model;
import com.jaltalor.sipp.diagram.model.PropertyElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

class DiagramOutlinePart extends AbstractTreeEditPart implements PropertyChangeListener {

	/**
	 * Cached 16 by 16 icon built by the first getImage call; later calls return it unchanged.
	 */
	transient Image image;

	DiagramOutlinePart(Model model) {
		super(model);
	}

	@Override
	public void activate() {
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
		if (image != null)
			return image;
		ImageDescriptor imageDescriptor = ImageDescriptor.createFromFile(SippDiagramPlugin.class, "icons/130.png");

		Image loaded = imageDescriptor.createImage();
		// Only the pixel data of the full-size image is needed to build the scaled icon, so the
		// loaded image is disposed as soon as that data is scaled to 16 by 16.
		ImageData i = loaded.getImageData().scaledTo(16, 16);
		loaded.dispose();
		imageDescriptor = ImageDescriptor.createFromImageData(i);

		image = imageDescriptor.createImage();

		return image;
	}

	@Override
	protected String getText() {
		return "Pipeline";
	}

	protected Model getSippModel() {
		return (Model) this.getModel();
	}

	@Override
	protected List<Filter> getModelChildren() {
		return getSippModel().getFilters();
	}

	@Override
	protected void createEditPolicies() {
		if (this.getParent() instanceof RootEditPart) {
			this.installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		final String prop = evt.getPropertyName();
		// Both event kinds carry the filter in the new value. On removal that object is the key
		// into the viewer's edit part registry, and on addition index -1 appends the new child
		// after the existing ones.
		if(Model.ADDED.equals(prop))
			this.addChild(this.createChild(evt.getNewValue()), -1);
		else if(Model.REMOVED.equals(prop))
			this.removeChild(this.getEditPartForChild(evt.getNewValue()));
		else
			refreshVisuals();
	}

	private EditPart getEditPartForChild(Object child) {
		return (EditPart) getViewer().getEditPartRegistry().get(child);
	}
}
