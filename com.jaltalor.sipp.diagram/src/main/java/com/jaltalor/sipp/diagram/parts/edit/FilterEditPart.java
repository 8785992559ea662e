package com.jaltalor.sipp.diagram.parts.edit;

import com.jaltalor.sipp.diagram.figure.FilterFigure;
import com.jaltalor.sipp.diagram.model.Connection;
import com.jaltalor.sipp.diagram.model.Filter;
import com.jaltalor.sipp.diagram.model.Model;
import com.jaltalor.sipp.diagram.model.PropertyElement;
import com.jaltalor.sipp.diagram.model.commands.ConnectionCreateCommand;
import com.jaltalor.sipp.diagram.model.commands.FilterDeleteCommand;
import com.jaltalor.sipp.diagram.model.commands.ReconnectionCommand;
import com.jaltalor.sipp.diagram.model.meta.MetaFilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.EllipseAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * A node part for a filter. It is both source and target of connections and listens to its filter
 * for connection and visual changes.
 */
class FilterEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener, NodeEditPart {

    private ImageFigure imageFigure;
    private Label       filterNameLabel;
    private Label       metaNameLabel;
    private ConnectionAnchor anchor;

    /**
     * Uses the PropertyChangeSupport to receive change notifications from the model.
     * 
     * @see org.eclipse.gef.EditPart#activate()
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
     * Removes supported notifications specific to this implementation.
     * 
     * @see org.eclipse.gef.EditPart#deactivate()
     */
    @Override
    public void deactivate() {
        if (isActive()) {
            super.deactivate();
            ((PropertyElement) getModel()).removePropertyChangeListener(this);
        }
    }

    /** Convenience method returning the model element this EditPart represents. */
    private Filter getFilter() {
        return (Filter) getModel();
    }

    /**
     * Creates EditPolicies and associates these with roles.
     */
    @Override
    protected void createEditPolicies() {
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new FilterEditPolicy());
        installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new GraphicalNodeEditPolicy() {
            @Override
            protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
                // The start command was stored by getConnectionCreateCommand on the source part.
                // The cast assumes the connection began at a FilterEditPart, and completion only
                // adds the target.
                ConnectionCreateCommand cmd = (ConnectionCreateCommand) request.getStartCommand();
                cmd.setTarget((Filter) getHost().getModel());
                return cmd;
            }

            @Override
            protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
                Filter source = (Filter) getHost().getModel();
                // The output index comes from the part's hook. The base part always uses 0.
                ConnectionCreateCommand cmd = new ConnectionCreateCommand(source, getSourceConnectionOutput(request));
                request.setStartCommand(cmd);
                return cmd;
            }

            @Override
            protected Command getReconnectSourceCommand(ReconnectRequest request) {
                Connection conn = (Connection) request.getConnectionEditPart().getModel();
                Filter newSource = (Filter) getHost().getModel();
                // Reconnecting the source re-resolves the output index at the new source.
                // Reconnecting the target keeps the connection's output.
                ReconnectionCommand cmd = new ReconnectionCommand(conn, getSourceConnectionOutput(request));
                cmd.setNewSource(newSource);
                return cmd;
            }

            @Override
            protected Command getReconnectTargetCommand(ReconnectRequest request) {
                Connection conn = (Connection) request.getConnectionEditPart().getModel();
                Filter newTarget = (Filter) getHost().getModel();
                ReconnectionCommand cmd = new ReconnectionCommand(conn);
                cmd.setNewTarget(newTarget);
                return cmd;
            }
        });
    }

    class FilterEditPolicy extends ComponentEditPolicy {
        @Override
        protected Command createDeleteCommand(GroupRequest deleteRequest) {
            Object parent = getHost().getParent().getModel();
            Object child = getHost().getModel();
            // A delete command is made only for a filter directly under the Model. Any other case
            // falls back to ComponentEditPolicy's default.
            if ((parent instanceof Model) && (child instanceof Filter)) {
                return new FilterDeleteCommand((Model) parent, (Filter) child);
            }
            return super.createDeleteCommand(deleteRequest);
        }
    }

    /**
     * Creates, configures, and returns the Figure for this EditPart: the filter figure
     * with an image and the name labels.
     * 
     * @return The Figure representing a Filter.
     * @see AbstractGraphicalEditPart#createFigure()
     */
    @Override
    protected IFigure createFigure() {
        // createFilterFigure is the hook that subclasses override. The labels are filled in later
        // by refreshVisuals.
        IFigure figure = createFilterFigure();

        imageFigure = new ImageFigure();
        figure.add(imageFigure);

        filterNameLabel = new Label();
        figure.add(filterNameLabel);

        metaNameLabel = new Label();
        figure.add(metaNameLabel);

        return figure;
    }

    /**
     * The base part has exactly one output, index 0.
     */
    protected Integer getSourceConnectionOutput(Request request) {
        // this parts anchors contains only one output (id = 0)
        return 0;
    }

    protected IFigure createFilterFigure() {
        return new FilterFigure(getFilter());
    }

    // helper to get an anchor for a filter depending on meta shape
    protected ConnectionAnchor getConnectionAnchor() {
        // The anchor is built once and cached. The meta shape is read only at first use, so later
        // shape changes do not swap the anchor.
        if (anchor == null) {
            if (!(getModel() instanceof Filter)) {
                throw new IllegalArgumentException("unexpected model");
            }
            String shape = ((Filter) getModel()).getMeta().getShape();
            // Only "ellipse" gets an EllipseAnchor. Any other shape, including null, gets a
            // ChopboxAnchor.
            if (MetaFilter.FORM_ELLIPSE.equals(shape)) {
                anchor = new EllipseAnchor(getFigure());
            } else {
                anchor = new ChopboxAnchor(getFigure());
            }
        }
        return anchor;
    }

    /**
     * Return a ConnectionAnchor of the source Filter.
     * 
     * @param connection
     *            the connection for which to return the source ConnectionAnchor.
     * @return the ConnectionAnchor for the source end of the connection.
     * @see GraphicalNodeEditPolicy#getConnectionCompleteCommand(CreateConnectionRequest)
     */
    @Override
    public ConnectionAnchor getSourceConnectionAnchor(org.eclipse.gef.ConnectionEditPart connection) {
        // All source and target ends use the one shared anchor.
        return getConnectionAnchor();
    }

    /**
     * Return a ConnectionAnchor of the source Filter.
     * 
     * @param request
     *            the Request for which to return the source ConnectionAnchor.
     * @return the ConnectionAnchor for the source end of the connection.
     * @see GraphicalNodeEditPolicy#getConnectionCompleteCommand(CreateConnectionRequest)
     */
    @Override
    public ConnectionAnchor getSourceConnectionAnchor(Request request) {
        return getConnectionAnchor();
    }

    /**
     * Return a ConnectionAnchor of the target Filter.
     * 
     * @param connection
     *            the connection for which to return the target ConnectionAnchor.
     * @return the ConnectionAnchor for the target end of the connection.
     * @see GraphicalNodeEditPolicy#getConnectionCompleteCommand(CreateConnectionRequest)
     */
    @Override
    public ConnectionAnchor getTargetConnectionAnchor(org.eclipse.gef.ConnectionEditPart connection) {
        return getConnectionAnchor();
    }

    /**
     * Return a ConnectionAnchor of the target Filter.
     * 
     * @param request
     *            the Request for which to return the target ConnectionAnchor.
     * @return the ConnectionAnchor for the target end of the connection.
     * @see GraphicalNodeEditPolicy#getConnectionCompleteCommand(CreateConnectionRequest)
     */
    @Override
    public ConnectionAnchor getTargetConnectionAnchor(Request request) {
        return getConnectionAnchor();
    }

    /**
     * Returns the model's List of Connections. These connections emanate from the
     * FilterEditPart.
     * 
     * @return a List of model Connection objects
     */
    @Override
    protected List<Connection> getModelSourceConnections() {
        return getFilter().getSourceConnections();
    }

    /**
     * Returns the model's incoming connections. These Connections terminate at the
     * FilterEditPart.
     * 
     * @return a List of model Connection objects
     */
    @Override
    protected List<Connection> getModelTargetConnections() {
        return getFilter().getTargetConnections();
    }

    /**
     * Upon receipt of a property change notification, this method refreshes appropriate
     * visuals.
     * 
     * @param evt
     *            the property change event.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();
        // Connection-list events refresh only the connection parts. Every other property refreshes
        // all visuals.
        if ("sourceConnections".equals(prop)) {
            refreshSourceConnections();
        } else if ("targetConnections".equals(prop)) {
            refreshTargetConnections();
        } else {
            refreshVisuals();
        }
    }

    /**
     * Updates the bounds, image, labels and background color of the filter figure.
     */
    @Override
    protected void refreshVisuals() {
        // The parent's XYLayout places the figure from these bounds, so model location and size
        // drive position.
        Rectangle bounds = new Rectangle(getFilter().getLocation(), getFilter().getSize());
        ((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), bounds);
        // This assumes createFigure has already built the image figure and labels.
        imageFigure.setImage(getFilter().getLargeImage());
        imageFigure.setOpaque(false);
        filterNameLabel.setText(getFilter().getName());
        metaNameLabel.setText(getFilter().getMeta().getName());
        metaNameLabel.setForegroundColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        getFigure().setBackgroundColor(getFilter().getColor());
    }
}
