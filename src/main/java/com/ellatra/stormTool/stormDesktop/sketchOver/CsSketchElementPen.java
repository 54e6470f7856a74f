/*
 * Records a freehand stroke from mouse drag points and paints it as connected line segments with
 * square dots. addPt takes the first point as origin and grows width and height to the furthest
 * distance reached from it, and the release raises the done flag. The bounding getters scan all
 * points but keep their running extremes in fields, so their results only widen across calls.
 */
package com.ellatra.stormTool.stormDesktop.sketchOver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

public class CsSketchElementPen extends CsSketchElementAbstract implements IsSketchElement
{
	Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	
	private int					startX;
	private int					startY;
	private int					width;
	private int					height;
	private int biggestX = 0;
	private int biggestY = 0;
	/**
	 * With no points the start getters return the screen size and the end getters return zero.
	 */
	private int smallestX = (int) dim.getWidth();
	private int smallestY = (int) dim.getHeight();
	
	private List<Point>			pts;

	public CsSketchElementPen(final int id, final double lineWidth, final Color color)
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
		else // size > 0;
		{
			// Width and height are the largest absolute offsets from the first point so far; with
			// start (10,10), a point at (4,15) gives width 6 and height 5.
			int dx = Math.abs(x - startX);
			int dy = Math.abs(y - startY);
			if (dx > width)
				width = dx;
			if (dy > height)
				height = dy;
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
		g.setStroke(new BasicStroke((float) lineWidth));

		if (pts.size() > 0)
		{
			// Dots are lineWidth pixels square, truncated to int, and centred on their points by
			// subtracting half that size.
			int sz = (int) lineWidth;
			g.setColor(color);
			g.fillRect(pts.get(0).x - sz / 2, pts.get(0).y - sz / 2, sz, sz);
			for (int i = 1; i < pts.size(); i++)
			{
				g.fillRect(pts.get(i).x - sz / 2, pts.get(i).y - sz / 2, sz, sz);
				// Each pass links point i to its predecessor.
				g.drawLine(pts.get(i - 1).x, pts.get(i - 1).y, pts.get(i).x, pts.get(i).y);
			}

			return;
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
