/*
 * Draws a three-quarter circular arrow centred at a clicked point, turning one way when rotation
 * is 1 and the other way for any other value. A single press sets the centre and the base 80-pixel
 * size and raises both the repaint and done flags, so the element completes on one click. It keeps
 * no point list and its bounding getters return zero.
 */
package com.ellatra.stormTool.stormDesktop.sketchOver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.util.List;

public class CsSketchElementRotate extends CsSketchElementAbstract implements IsSketchElement
{
	private int		X;
	private int		Y;
	private int		width;
	private int		height;
	private int		rotation;

	public CsSketchElementRotate(final int id, final double lineWidth, final Color color, final int rotation)
	{
		super(id, lineWidth, color);
		this.rotation = rotation;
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
	public int getStartX()
	{
		return 0;
	}

	@Override
	public int getStartY()
	{
		return 0;
	}

	@Override
	public int getEndX()
	{
		return 0;
	}

	@Override
	public int getEndY()
	{
		return 0;
	}

	@Override
	public List<Point> getPoints()
	{
		return null;
	}
	
	@Override
	public void paint(final Graphics2D g)
	{
		g.setStroke(new BasicStroke((float) lineWidth));
		g.setColor(color);

		int arrowOffset = 10;
		int curWidth = width;
		int curHeight = height;

		// Width 4 keeps an 80-pixel arc with a 10-pixel head; width 8 gives 100 pixels and 17; any
		// other width gives 120 pixels and 24.
		if (lineWidth == 4.0)
		{
			// do nothing
		}
		else if (lineWidth == 8.0)
		{
			arrowOffset = 17;
			curWidth = width + 20;
			curHeight = height + 20;
		}
		else
		{
			arrowOffset = 24;
			curWidth = width + 40;
			curHeight = height + 40;
		}

		// Three-quarter arc starting at the top; the sign of the extent sets the direction.
		if (rotation == 1)
		{
			g.drawArc(X - curWidth / 2, Y - curWidth / 2, curWidth, curHeight, 90, -270);
		}
		else
		{
			g.drawArc(X - curWidth / 2, Y - curWidth / 2, curWidth, curHeight, 90, 270);

		}

		Polygon arrowHead = new Polygon();
		if (rotation == 1)
		{
			// With rotation 1 the negative extent runs clockwise from the top and ends on the left
			// side, so the head sits there with its tip pointing up by arrowOffset.
			arrowHead.addPoint(X - curWidth / 2, Y - arrowOffset);
			arrowHead.addPoint(X - curWidth / 2 - arrowOffset, Y);
			arrowHead.addPoint(X - curWidth / 2 + arrowOffset, Y);
		}
		else
		{
			// Otherwise the counterclockwise arc ends on the right side, where the head is placed
			// instead.
			arrowHead.addPoint(X + curWidth / 2, Y - arrowOffset);
			arrowHead.addPoint(X + curWidth / 2 - arrowOffset, Y);
			arrowHead.addPoint(X + curWidth / 2 + arrowOffset, Y);
		}
		g.setColor(color);
		g.fill(arrowHead);
	}

	@Override
	public void mousePressed(final int x, final int y, final int button)
	{
		X = x;
		Y = y;
		width = 80;
		height = 80;

		reqRepaint = true;
		mode = SKETCHELEMENT_MODE_INIT;
		reqDone = true;
	}

	@Override
	public void mouseReleased(final int x, final int y, final int button)
	{
	}

	@Override
	public void mouseDragged(final int x, final int y)
	{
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
}
