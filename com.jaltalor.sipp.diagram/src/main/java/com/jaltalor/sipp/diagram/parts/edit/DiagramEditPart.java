package com.jaltalor.sipp.diagram.parts.edit;

import com.jaltalor.sipp.diagram.model.Filter;
import com.jaltalor.sipp.diagram.model.Model;
import com.jaltalor.sipp.diagram.model.PropertyElement;
import com.jaltalor.sipp.diagram.model.commands.FilterChangeGeometryCommand;
import com.jaltalor.sipp.diagram.model.commands.FilterCreateCommand;
import com.jaltalor.sipp.diagram.model.meta.MetaFilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ShortestPathConnectionRouter;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Edit part for the diagram model.
 */
class DiagramEditPart extends AbstractGraphicalEditPart implements
                                                       PropertyChangeListener {
    /** The Layout of this EditPart. */
    private XYLayout             layout;

    /**
     * The label is created with the part, so the model listener and createFigure both update the
     * same instance.
     */
    private Label myriadTargetLabel = new Label();
    /**
     * Keeps the label in step with the model's target; added in createFigure, removed on
     * deactivate.
     */
    private PropertyChangeListener myriadTargetListener;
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
            ((PropertyElement) getModel()).removePropertyChangeListener(myriadTargetListener);
        }
    }

    /**
     * Convenience method for getting the model contents of this EditPart.
     * 
     * @return the model contents as Model
     */
    private Model getSippModel() {
        return (Model) getModel();
    }

    /**
     * Returns a List of the children model objects. These children are drawn visually
     * on this EditPart's Figure.
     * 
     * @return List of children
     */
    @Override
    protected List<Filter> getModelChildren() {
        return getSippModel().getFilters();
    }

    /**
     * Creates, and installs EditPolicies for this EditPart.
     */
    @Override
    protected void createEditPolicies() {
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
        installEditPolicy(EditPolicy.LAYOUT_ROLE, new ShapesXYLayoutEditPolicy());
    }

    private static class ShapesXYLayoutEditPolicy extends XYLayoutEditPolicy {
        @Override
        protected Command createChangeConstraintCommand(ChangeBoundsRequest request, EditPart child, Object constraint) {
            // Only filter parts with Rectangle constraints get a geometry command that updates the
            // model. Any other case falls back to the default.
            if ((child instanceof FilterEditPart) && ((constraint instanceof Rectangle))) {
                return new FilterChangeGeometryCommand((Filter) child.getModel(), request, (Rectangle) constraint);
            }
            return super.createChangeConstraintCommand(request, child, constraint);
        }

        /**
         * Returning null gives GEF no command for this path, so the change is not executable.
         */
        @Override
        protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
            // not used
            return null;
        }

        /**
         * Returns a command which creates a new Filter based on the parameters in the given
         * request. A command is only returned if the type of the new object is a MetaFilter.
         * 
         * @return a command to create the new model object.
         */
        @Override
        protected Command getCreateCommand(CreateRequest request) {
            Object meta = request.getNewObjectType();
            // Creation is allowed only for MetaFilter types. Returning null for anything else
            // makes GEF refuse the creation.
            if (meta instanceof MetaFilter) {
                /*
                 * Note the use of getConstraintFor() here suggested by the API. In this case, it
                 * should only return Rectangles since the parent's layout is XYLayout.
                 */
                return new FilterCreateCommand((Filter) request.getNewObject(), (Model) getHost().getModel(), (Rectangle) getConstraintFor(request));
            }
            return null;
        }
    }

    /**
     * Creates a figure for this part. This figure is the contents area of the part,
     * rendered within its Border.
     * 
     * @return a figure.
     * @see GraphicalEditPart#createFigure()
     */
    @Override
    protected IFigure createFigure() {
        Figure f = new FreeformLayer();
        f.setBorder(new MarginBorder(3));
        layout = new XYLayout();
        f.setLayoutManager(layout);

        myriadTargetLabel.setForegroundColor(ColorConstants.black);
        myriadTargetLabel.setText("Myriad target: "+getSippModel().convertMyriadTarget(getSippModel().getMyriadTarget()));
        f.add(myriadTargetLabel);
        // Width and height of -1 tell XYLayout to use the label's preferred size, pinned at (5,5).
        f.setConstraint(myriadTargetLabel, new Rectangle(5, 5, -1, -1));

        f.setForegroundColor(ColorConstants.black);
        // This relies on the root part providing a connection layer. The router routes connections
        // around the children of f.
        ConnectionLayer connLayer = (ConnectionLayer) getLayer(LayerConstants.CONNECTION_LAYER);
        connLayer.setConnectionRouter(new ShortestPathConnectionRouter(f));
        // This listener only keeps the target label in step with "myriadTarget". Filter add and
        // remove events are handled in propertyChange below.
        myriadTargetListener = new PropertyChangeListener(){

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if(evt.getPropertyName().equals("myriadTarget")){
                    myriadTargetLabel.setText("Myriad target: "+getSippModel().convertMyriadTarget(getSippModel().getMyriadTarget()));
                }
            }
        };
        getSippModel().addPropertyChangeListener(myriadTargetListener);
       
        return f;
    }

    /**
     * Upon receipt of a filter added or removed event, refreshes the children.
     * 
     * @param evt
     *            the property change event.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();
        // Only changes to the filter list refresh the children. Moves and visual changes are
        // handled by each filter part on its own model.
        if (Model.ADDED.equals(prop) || Model.REMOVED.equals(prop)) {
            refreshChildren();
        }
    }
}
