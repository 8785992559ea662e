/*
 * Edit part for filters with several outputs: it draws an IOFilterFigure and attaches each
 * connection's source end to the figure's anchor for that output. Existing connections look the
 * anchor up by their output index, and requests look it up by the drop location. When there is no
 * match, each method falls back to FilterEditPart's single shared anchor.
 */
package com.jaltalor.sipp.diagram.parts.edit;

import com.jaltalor.sipp.diagram.figure.IOFilterFigure;
import com.jaltalor.sipp.diagram.model.Connection;
import com.jaltalor.sipp.diagram.model.Filter;

import java.util.Optional;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.DropRequest;

public class IOFilterEditPart extends FilterEditPart {
    
    @Override
    protected IFigure createFilterFigure() {
        return new IOFilterFigure((Filter) getModel());
    }
    
    @Override
    protected Integer getSourceConnectionOutput(Request request) {
        ConnectionAnchor anchor = getSourceConnectionAnchor(request);
        // Maps the anchor under the pointer back to its output number; without a match, the base
        // class returns output 0.
        Optional<Integer> index = getFilterFigure().getOutputAnchorIndex(anchor);
        if(index.isPresent()) {
            return index.get();
        }
        return super.getSourceConnectionOutput(request);
    }
    
    protected IOFilterFigure getFilterFigure() {
        return (IOFilterFigure)getFigure();
    }

    @Override
    public ConnectionAnchor getSourceConnectionAnchor(org.eclipse.gef.ConnectionEditPart editPart) {
        Connection connection = (Connection)editPart.getModel();
        Optional<ConnectionAnchor> anchor = getFilterFigure().getOutputAnchor(connection.getOutputIndex());
        if(anchor.isPresent()) {
            return anchor.get();
        }
        return super.getSourceConnectionAnchor(editPart);
    }
    
    @Override
    public ConnectionAnchor getSourceConnectionAnchor(Request request) {
        // Requests reaching here must carry a location, since the cast needs a DropRequest.
        Point pt = new Point(((DropRequest) request).getLocation());
        Optional<ConnectionAnchor> anchor = getFilterFigure().getOutputAnchorAt(pt);
        if(anchor.isPresent()) {
            return anchor.get();
        }
        return super.getSourceConnectionAnchor(request);
    }

}
