/*
 * Base figure that holds output connection anchors keyed by index, in insertion order, with
 * lookups by index, by anchor and by nearest point.
 */
package com.jaltalor.sipp.diagram.figure;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Optional;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Point;

public class IOFigure extends Figure
{
	private HashMap<Integer, ConnectionAnchor> outputAnchors = new LinkedHashMap<>();

	public Optional<ConnectionAnchor> getOutputAnchorAt(Point p)
	{
		Optional<ConnectionAnchor> closest = Optional.empty();
		// Compares squared distances; on a tie the earlier anchor is kept, and with no anchors the
		// result is empty.
		long min = Long.MAX_VALUE;
		for (ConnectionAnchor ca : outputAnchors.values())
		{
			Point p2 = ca.getLocation(null);
			long d = p.getDistance2(p2);
			if (d < min)
			{
				min = d;
				closest = Optional.of(ca);
			}
		}
		return closest;
	}
	
	
	public Optional<ConnectionAnchor> getOutputAnchor(Integer index)
	{
		ConnectionAnchor anchor = outputAnchors.get(index);
		if(anchor==null)
		{
			return Optional.empty();
		}
		else
		{
			return Optional.of(anchor);
		}
	}
	public Optional<Integer> getOutputAnchorIndex(ConnectionAnchor anchor)
	{
		// Linear scan that returns the first index whose anchor equals the given one.
		for(Integer key: outputAnchors.keySet())
		{
			if(anchor.equals(outputAnchors.get(key)))
				return Optional.of(key);
		}
		return Optional.empty();
	}
	public ConnectionAnchor setOutputAnchor(Integer index, ConnectionAnchor anchor)
	{
		// Returns the anchor previously stored at that index, or null.
		return outputAnchors.put(index,anchor);
	}
	public HashMap<Integer, ConnectionAnchor> getOutputAnchors()
	{
		// The live map is returned, so changes made through it affect this figure.
		return outputAnchors;
	}
	public void setOutputAnchors(HashMap<Integer, ConnectionAnchor> outputAnchors)
	{
		this.outputAnchors = outputAnchors;
	}
	public void clearOutputAnchors()
	{
		this.outputAnchors.clear();
	}
	

}
