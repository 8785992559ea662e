/*
 * Filter figure with one numbered output anchor per output buffer, drawn as small white squares
 * along the bottom edge of its ellipse or rectangle. Whenever the figure is invalid, validate
 * repositions the anchors from the current size before the normal layout runs. paintFigure then
 * draws the shape first and the squares on top of it.
 */
package com.jaltalor.sipp.diagram.figure;

import com.jaltalor.sipp.diagram.model.Filter;
import com.jaltalor.sipp.diagram.model.meta.MetaFilter;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

public class IOFilterFigure extends IOFigure
{
	private Shape shape;
	private Filter filter;

	public IOFilterFigure(Filter filter)
	{
		this.filter = filter;

		String shapeId = filter.getMeta().getShape();
		if (MetaFilter.FORM_ELLIPSE.equals(shapeId))
		{
			shape = new Ellipse();
		}
		else
		{
			shape = new RectangleFigure();
		}
		shape.setOpaque(false);

		ToolbarLayout layout = new ToolbarLayout();
		layout.setMinorAlignment(ToolbarLayout.ALIGN_CENTER);
		layout.setStretchMinorAxis(true);
		layout.setSpacing(5);
		setLayoutManager(layout);

		// Indices run from 0 to one less than the buffer count; the anchor placement below depends
		// on this.
		for (int i = 0; i < filter.getNumberOfOutputBuffers(); i++)
			setOutputAnchor(i, new RectangleAnchor(this, new Rectangle()));

	}
	
	@Override
	public Dimension getPreferredSize(int w, int h) {
		Dimension prefSize = super.getPreferredSize(w, h);
		Dimension defaultSize = new Dimension(100, 100);
		// The preferred size is at least 100 by 100.
		prefSize.union(defaultSize);
		return prefSize;
	}
	
	@Override
	protected void paintFigure(Graphics graphics)
	{
		Rectangle rect = getBounds().getCopy();

		shape.setBounds(rect);

		shape.paintFigure(graphics);
		paintConnectionAnchors(graphics);

	}

	private final static int SIZE = 10;

	protected void updateConnectionAnchors()
	{
		Rectangle r = getBounds().getCopy();
		// Squares form a centred row: for width 100, height 100 and three anchors, the base square
		// sits at x 45, y 90, shifts left by 20 to x 25, and indices 0, 1 and 2 land at x 25, 45
		// and 65, one square's width apart.
		int xloc = r.width / 2 - SIZE / 2;
		int yloc = r.height - SIZE;
		Rectangle rect = new Rectangle(xloc, yloc, SIZE, SIZE);
		int transl = getOutputAnchors().keySet().size() - 1;
		rect.translate(-(transl * SIZE), 0);
		for (Integer index : getOutputAnchors().keySet())
		{
			Rectangle copy = rect.getCopy();
			copy.translate(2 * SIZE * index, 0);
			RectangleAnchor anchor = (RectangleAnchor) getOutputAnchor(index).get();
			anchor.setRectangle(copy);
		}
	}

	private void paintConnectionAnchors(Graphics graphics)
	{
		graphics.setBackgroundColor(ColorConstants.white);
		for (Integer key : getOutputAnchors().keySet())
		{
			RectangleAnchor anchor = (RectangleAnchor) getOutputAnchor(key).get();
			Rectangle rect = anchor.getRectangle();

			// Anchor rectangles are in local coordinates while paintFigure draws in the parent's,
			// so they are moved before filling.
			translateToParent(rect);
			graphics.fillRectangle(rect);
			Label label = new Label(String.valueOf(key));
			label.setBounds(rect);
			label.setFont(getFont());
			label.paint(graphics);
		}

	}

	@Override
	public String toString()
	{
		return String.format("Filter %s Figure", filter.getName());
	}

	@Override
	protected boolean useLocalCoordinates()
	{
		return true; 	
	}
	@Override
	public void validate() {
		if (isValid())
			return;
		
		// Anchors are placed before super.validate so that layout and painting see positions for
		// the current size.
		updateConnectionAnchors();
		super.validate();
		
	}
	
}
