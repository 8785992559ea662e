package com.jaltalor.sipp.diagram.figure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltalor.sipp.SippFixture;
import com.jaltalor.sipp.diagram.model.Filter;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs a display (Xvfb in CI). */
public class IOFilterFigureTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void outputIndexesArePaintedInTheFigureFont() throws Exception {
		Filter split = new Filter(SippFixture.metaModel(SippFixture.writeSippFolder(tmp.getRoot())).getFilter("split"));
		IOFilterFigure figure = new IOFilterFigure(split);
		// In the diagram the figure takes its font from the viewer's canvas.
		figure.setFont(Display.getDefault().getSystemFont());
		figure.setBounds(new Rectangle(0, 0, 200, 100));
		figure.validate();
		Image image = new Image(Display.getDefault(), 200, 100);
		GC gc = new GC(image);
		ImageData data;
		try {
			figure.paint(new SWTGraphics(gc));
			data = image.getImageData();
		} finally {
			gc.dispose();
			image.dispose();
		}
		// Output 1's anchor lies at x 105 to 115 along the bottom edge; its "1" is drawn in black.
		boolean dark = false;
		for (int x = 105; x < 115; x++)
			for (int y = 90; y < 100; y++) {
				RGB rgb = data.palette.getRGB(data.getPixel(x, y));
				dark |= rgb.red + rgb.green + rgb.blue < 200;
			}
		assertTrue(dark);
	}

	@Test
	public void anchorLocationIsAbsoluteInANestedFigure() throws Exception {
		Filter split = new Filter(SippFixture.metaModel(SippFixture.writeSippFolder(tmp.getRoot())).getFilter("split"));
		IOFilterFigure figure = new IOFilterFigure(split);
		Figure layer = new Figure() {
			@Override
			protected boolean useLocalCoordinates() {
				return true;
			}
		};
		layer.setBounds(new Rectangle(50, 40, 400, 400));
		layer.add(figure);
		figure.setBounds(new Rectangle(10, 20, 200, 100));
		figure.validate();
		// Output 0's anchor is centred at (90, 95) in the figure, which sits at (60, 60) on screen.
		assertEquals(new Point(150, 155), figure.getOutputAnchor(0).get().getLocation(null));
	}
}
