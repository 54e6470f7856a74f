/*
 * Draws a straight arrow from the first to the last point of a mouse drag, with a filled
 * triangular head whose size follows the line width. Drag events append points through addPt and
 * raise the repaint flag, and the release ends the element by raising the done flag. The bounding
 * getters scan every stored point but keep their running minimum and maximum in fields between
 * calls.
 */
package com.ellatra.stormTool.stormDesktop.sketchOver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

public class CsSketchElementArrow extends CsSketchElementAbstract implements IsSketchElement
{
	Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

	private int					startX;
	private int					startY;
	private int					width;
	private int					height;
	private int biggestX = 0;
	private int biggestY = 0;
	/**
	 * Minimum trackers start at the screen size and maximum trackers at zero, so with no points
	 * the start getters return the screen width or height and the end getters return zero.
	 */
	private int smallestX = (int) dim.getWidth();
	private int smallestY = (int) dim.getHeight();
	
	private List<Point>			pts;

	public CsSketchElementArrow(final int id, final double lineWidth, final Color color)
	{
		super(id, lineWidth, color);

		pts = new ArrayList<Point>();
	}

	public void addPt(final int x, final int y)
	{
		Point p = new Point(x, y);

		if (pts.size() == 0)
		{
			startX = x;
			startY = y;
			width = 0;
			height = 0;
		}

		pts.add(p);
		reqRepaint = true;
	}

	@Override
	public int getX()
	{
		return this.startX;
	}

	@Override
	public int getY()
	{
		return this.startY;
	}

	@Override
	public int getWidth()
	{
		return this.width;
	}

	@Override
	public int getHeight()
	{
		return this.height;
	}

	@Override
	public void paint(final Graphics2D g)
	{
		int x1;
		int y1;
		int x2;
		int y2;

		g.setStroke(new BasicStroke((float) lineWidth));

		g.setColor(color);

		AffineTransform tx = new AffineTransform();

		Polygon arrowHead = new Polygon();

		// Head half-size is 7 for width 4, 14 for width 8 and 21 for any other width, compared
		// with exact double equality.
		if (lineWidth == 4.0)
		{
			arrowHead.addPoint(0, 7);
			arrowHead.addPoint(-7, -7);
			arrowHead.addPoint(7, -7);
		}
		else if (lineWidth == 8.0)
		{
			arrowHead.addPoint(0, 14);
			arrowHead.addPoint(-14, -14);
			arrowHead.addPoint(14, -14);
		}
		else
		{
			arrowHead.addPoint(0, 21);
			arrowHead.addPoint(-21, -21);
			arrowHead.addPoint(21, -21);
		}

		if (pts.size() > 0)
		{
			x1 = pts.get(0).x;
			y1 = pts.get(0).y;

			x2 = pts.get(pts.size() - 1).x;
			y2 = pts.get(pts.size() - 1).y;

			double angle = Math.atan2(y2 - y1, x2 - x1);

			// Place the arrow head at the end point, pointing along the line, on top of the
			// transform that g already carries.
			AffineTransform old = g.getTransform();
			tx.setTransform(old);
			tx.translate(x2, y2);
			// The head's tip is drawn along +y, so rotating by the angle minus a quarter turn aims
			// it along the line; dragging from (0,0) to (10,0) gives angle 0, turning tip (0,7)
			// into (7,0), which the translation moves to (17,0).
			tx.rotate((angle - Math.PI / 2d));

			// line
			g.drawLine(x1, y1, x2, y2);

			// arrow head
			g.setTransform(tx);
			g.fill(arrowHead);

			// reset
			g.setTransform(old);
		}
	}

	@Override
	public void mousePressed(final int x, final int y, final int button)
	{
		
	}

	@Override
	public void mouseReleased(final int x, final int y, final int button)
	{
		mode = SKETCHELEMENT_MODE_INIT;
		reqDone = true;
	}

	@Override
	public void mouseDragged(final int x, final int y)
	{
		addPt(x, y);
	}

	@Override
	public void keyPressed(final int x, final int y, final int code)
	{
	}

	@Override
	public void keyReleased(final int x, final int y, final int code)
	{
	}

	@Override
	public void keyTyped(final int x, final int y, final char chr)
	{
	}

	@Override
	public int getStartX()
	{
		for(Point p : pts)
		{
			if(p.x < smallestX)
				smallestX = p.x;
		}
		return smallestX;
	}

	@Override
	public int getStartY()
	{
		for(Point p : pts)
		{
			if(p.y < smallestY)
				smallestY = p.y;
		}
		return smallestY;
	}

	@Override
	public int getEndX()
	{
		for(Point p : pts)
		{
			if(p.x > biggestX)
				biggestX = p.x;
		}
		return biggestX;
	}

	@Override
	public int getEndY()
	{
		for(Point p : pts)
		{
			if(p.y > biggestY)
				biggestY = p.y;
		}
		return biggestY;
	}

	@Override
	public List<Point> getPoints()
	{
		return pts;
	}

}
