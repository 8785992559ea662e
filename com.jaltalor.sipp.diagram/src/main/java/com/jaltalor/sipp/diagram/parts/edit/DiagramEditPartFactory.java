/*
 * Maps each diagram model object to a new edit part and sets that object as the part's model. An
 * unknown type or null throws a RuntimeException, so no part is ever returned without a model.
 */
package com.jaltalor.sipp.diagram.parts.edit;

import com.jaltalor.sipp.diagram.model.Connection;
import com.jaltalor.sipp.diagram.model.Filter;
import com.jaltalor.sipp.diagram.model.Model;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class DiagramEditPartFactory implements EditPartFactory {

    @Override
    public EditPart createEditPart(EditPart context, Object modelElement) {
        EditPart part = getPartForElement(modelElement);
        part.setModel(modelElement);
        return part;

    }

    private EditPart getPartForElement(Object modelElement) {
    	if (modelElement instanceof Model) {
    		return new DiagramEditPart();
    	}
        if (modelElement instanceof Filter) {
            Filter filter = (Filter) modelElement;
            // A filter with zero or one output buffers gets the single-anchor part; two or more
            // get IOFilterEditPart, which anchors each output separately.
            if (filter.getNumberOfOutputBuffers() <= 1) {
                return new FilterEditPart();
            }
            return new IOFilterEditPart();
        }
        if (modelElement instanceof Connection) {
            return new ConnectionEditPart();
        }
        throw new RuntimeException("No part for model element: " + ((modelElement != null) ? modelElement.getClass().getName() : "null"));
    }
}
