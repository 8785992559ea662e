/*
 * Draws a filter as an ellipse or a rectangle, chosen from the shape in its metadata, and lays out
 * children in a centred vertical stack.
 */
package com.jaltalor.sipp.diagram.figure;

import com.jaltalor.sipp.diagram.model.Filter;
import com.jaltalor.sipp.diagram.model.meta.MetaFilter;

import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Rectangle;

public class FilterFigure extends Figure
{
	private Shape shape;

	public FilterFigure(Filter filter)
	{
		String shapeId = filter.getMeta().getShape();
		if (MetaFilter.FORM_ELLIPSE.equals(shapeId))
			shape = new Ellipse();
		else
			shape = new RectangleFigure();

		ToolbarLayout layout = new ToolbarLayout();
		layout.setMinorAlignment(ToolbarLayout.ALIGN_CENTER);
		layout.setStretchMinorAxis(true);
		layout.setSpacing(5);
		setLayoutManager(layout);
		setOpaque(false);
	}

	@Override
	protected void paintFigure(Graphics graphics)
	{
		// The shape is never added as a child; on each paint it is resized to this figure's bounds
		// and painted directly.
		Rectangle rect = getBounds().getCopy();

		shape.setBounds(rect);

		shape.paintFigure(graphics);
	}

}
