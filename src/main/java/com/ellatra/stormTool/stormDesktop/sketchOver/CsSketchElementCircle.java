/*
 * Draws an oval whose bounding box is spanned by the first and last points of a mouse drag,
 * whichever way the drag went. Drag events append points and raise the repaint flag, and the
 * release raises the done flag. The start and end getters compare only those two points and need
 * at least one stored point, since they index the list directly.
 */
package com.ellatra.stormTool.stormDesktop.sketchOver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class CsSketchElementCircle extends CsSketchElementAbstract implements IsSketchElement
{
	private int					X;
	private int					Y;
	private int					width;
	private int					height;
	
	private List<Point>			pts;

	public CsSketchElementCircle(final int id, final double lineWidth, final Color color)
	{
		super(id, lineWidth, color);

		pts = new ArrayList<Point>();
	}

	public void addPt(final int x, final int y)
	{
		Point p = new Point(x, y);

		// Each call overwrites X and Y, so getX and getY report the latest point, while width and
		// height stay zero.
		X = x;
		Y = y;
		width = 0;
		height = 0;

		pts.add(p);
		reqRepaint = true;
	}

	@Override
	public int getX()
	{
		return this.X;
	}

	@Override
	public int getY()
	{
		return this.Y;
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

		if (pts.size() > 0)
		{
			g.setColor(color);

			x1 = pts.get(0).x;
			y1 = pts.get(0).y;

			x2 = pts.get(pts.size() - 1).x;
			y2 = pts.get(pts.size() - 1).y;

			int dx = x2 - x1;
			int dy = y2 - y1;
			// The four sign cases cover every drag direction and move the box corner to the
			// smaller coordinates; dragging from (50,50) to (20,80) gives dx -30 and dy 30, so the
			// oval is drawn at (20,50) with size 30 by 30.
			if((dx >= 0) && (dy >= 0))
			{
				g.drawOval(x1, y1, Math.abs(dx), Math.abs(dy));
			}
			else if((dx >= 0) && (dy < 0))
			{
				g.drawOval(x1, y1 + dy, Math.abs(dx), Math.abs(dy));
			}
			else if((dx < 0) && (dy < 0))
			{
				g.drawOval(x1 + dx, y1 + dy, Math.abs(dx), Math.abs(dy));
			}
			else if((dx < 0) && (dy >= 0))
			{
				g.drawOval(x1 + dx, y1, Math.abs(dx), Math.abs(dy));
			}
			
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
		// Returns the smaller x of the first and last points; intermediate drag points play no
		// part.
		if(pts.get(0).x > pts.get(pts.size() - 1).x)
			return pts.get(pts.size() - 1).x;
		else
			return pts.get(0).x;
	}

	@Override
	public int getStartY()
	{
		if(pts.get(0).y > pts.get(pts.size() - 1).y)
			return pts.get(pts.size() - 1).y;
		else
			return pts.get(0).y;
	}

	@Override
	public int getEndX()
	{
		if(pts.get(0).x < pts.get(pts.size() - 1).x)
			return pts.get(pts.size() - 1).x;
		else
			return pts.get(0).x;
	}

	@Override
	public int getEndY()
	{
		if(pts.get(0).y < pts.get(pts.size() - 1).y)
			return pts.get(pts.size() - 1).y;
		else
			return pts.get(0).y;
	}

	@Override
	public List<Point> getPoints()
	{
		return pts;
	}

}
