package com.jaltalor.sipp.diagram.parts.edit;

import com.jaltalor.sipp.diagram.model.Connection;
import com.jaltalor.sipp.diagram.model.PropertyElement;
import com.jaltalor.sipp.diagram.model.commands.ConnectionDeleteCommand;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MidpointLocator;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Edit part for connections between filters.
 */
class ConnectionEditPart extends AbstractConnectionEditPart implements PropertyChangeListener {
	private Label index;
	private Label kernel;

	/**
	 * Upon activation, attach to the model element as a property change
	 * listener.
	 */
	@Override
	public void activate() {
		// The guard keeps activation idempotent, so the part registers as a listener on its model
		// only once.
		if (!isActive()) {
			super.activate();
			((PropertyElement) getModel()).addPropertyChangeListener(this);
		}
	}

	/**
	 * Upon deactivation, detach from the model element as a property change
	 * listener.
	 */
	@Override
	public void deactivate() {
		// Only an active part is registered, so the listener is removed only on the first
		// deactivation.
		if (isActive()) {
			super.deactivate();
			((PropertyElement) getModel()).removePropertyChangeListener(this);
		}
	}

	/** Convenience method returning the model element this EditPart represents. */
	private Connection getConnection() {
		return (Connection) getModel();
	}

	/**
	 * Creates EditPolicies and associates these with roles.
	 */
	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE,
				new org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy());
		installEditPolicy(EditPolicy.CONNECTION_ROLE,
				new org.eclipse.gef.editpolicies.ConnectionEditPolicy() {

					/**
					 * Returns a Command to delete the Connection model object.
					 * 
					 * @param request
					 *            the Delete Request.
					 */
					@Override
					protected Command getDeleteCommand(GroupRequest request) {
						return new ConnectionDeleteCommand(getConnection());
					}
				});
	}

	/**
	 * Creates, configures, and returns the Figure for this EditPart. In this
	 * example, a PolylineConnection is used.
	 * 
	 * @return The Figure representing a Connection.
	 * @see AbstractGraphicalEditPart#createFigure()
	 */
	@Override
	protected IFigure createFigure() {
		// AbstractConnectionEditPart builds a PolylineConnection by default, and the cast depends
		// on that.
		PolylineConnection figure = (PolylineConnection) super.createFigure();

		figure.setTargetDecoration(new PolygonDecoration());
		MidpointLocator kernelLocator = new MidpointLocator(figure, 0);
		// A null kernel is shown as an empty label.
		kernel = new Label(getConnection().getKernel() != null ? getConnection().getKernel() : "");
		kernel.setOpaque(true);
		figure.add(kernel, kernelLocator);

		// places the input index label slightly before the target end of the connection
		ConnectionLocator indexLocator = new ConnectionLocator(figure,
				ConnectionLocator.TARGET) {
			@Override
			protected org.eclipse.draw2d.geometry.Point getReferencePoint() {
				org.eclipse.draw2d.Connection conn = getConnection();
				// Point.SINGLETON is a shared scratch point that is overwritten on every call, so
				// a caller must not keep the returned point.
				org.eclipse.draw2d.geometry.Point p = org.eclipse.draw2d.geometry.Point.SINGLETON;
				// This uses the last segment of the route, so the connection needs at least two
				// points.
				org.eclipse.draw2d.geometry.Point p1 = conn.getPoints().getPoint(conn.getPoints().size() - 2);
				org.eclipse.draw2d.geometry.Point p2 = conn.getPoints().getPoint(conn.getPoints().size() - 1);
				conn.translateToAbsolute(p1);
				conn.translateToAbsolute(p2);
				float pad = -12;
				// With pad -12, a segment from (100,50) to (200,50) gives x = 200 - 12 = 188, and
				// y stays 50. The label sits 12 px back from the target end on each axis along
				// which the segment moves.
				p.x = (int) (p2.x + Math.signum(p2.x - p1.x) * pad);
				p.y = (int) (p2.y + Math.signum(p2.y - p1.y) * pad);
				return p;
			}
		};
		index = new Label(String.valueOf(getConnection().getInputIndex()));
		index.setOpaque(false);
		figure.add(index, indexLocator);
		return figure;
	}

	/**
	 * Upon receipt of a propertyChange notification, updates the index or
	 * kernel label of this EditPart.
	 * 
	 * @param event
	 *            the event received.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getPropertyName();
		
		// The null checks cover events that arrive before createFigure has built the labels.
		if ("index".equals(property) && index != null) {
			index.setText(String.valueOf(getConnection().getInputIndex()));
		} else if ("kernel".equals(property) && kernel != null) {
			kernel.setText(getConnection().getKernel() != null ? getConnection().getKernel() : "");
		}
	}
}
