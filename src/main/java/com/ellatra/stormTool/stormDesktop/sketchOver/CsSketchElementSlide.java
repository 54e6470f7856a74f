/*
 * Draws a straight arrow from the first to the last drag point, then plays two expanding rings,
 * first at the start point and then at the end point. Drag events add points and enable the rings;
 * the release resets the ring counters and starts a Swing timer whose ticks, through
 * actionPerformed, advance the rings, raise the repaint flag and call check on sketchAction. After
 * the second ring the timer stops and the done flag is raised. It reports no point list and its
 * bounding getters return zero.
 */
package com.ellatra.stormTool.stormDesktop.sketchOver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

public class CsSketchElementSlide extends CsSketchElementAbstract implements IsSketchElement, ActionListener
{
	private int					x1;
	private int					y1;
	private int					x2;
	private int					y2;
	private int					width	= 30;
	private int					height	= 30;
	private int w = width;
	private int h = height;
	
	private IsSketchAction		sketchAction;
	private Timer				animT;
	private int					animIndex;
	private int					animSize;
	private int					animMax;
	private int					animAcc;
	private int					animSeq;
	/**
	 * Rings are drawn only once a drag has added points, so a release without a drag runs the
	 * timer but shows no ring.
	 */
	private boolean					animTrig;

	private static final int	ANIMATION_MAX	= 6;
	/**
	 * Each ring phase takes seven ticks of 35 ms, so both together take fourteen ticks, about 490
	 * ms.
	 */
	private static final int	ANIM_SPEED		= 35;
	private static final int	ANIM_ACC		= 5;
	private static final int	ANIM_STARTSIZE	= 10;
	
	private List<Point>			pts;

	public CsSketchElementSlide(final int id, final double lineWidth, final Color color, final IsSketchAction sketchAction)
	{
		super(id, lineWidth, color);
		this.sketchAction = sketchAction;
		pts = new ArrayList<Point>();
		animT = new Timer(ANIM_SPEED, this);
		animMax = ANIMATION_MAX;
		animSeq = 1;
		animTrig = false;
	}

	public void addPt(final int x, final int y)
	{
		Point p = new Point(x, y);

		if (pts.size() == 0)
		{
			x1 = x;
			y1 = y;
			width = 0;
			height = 0;
		}

		pts.add(p);
		reqRepaint = true;
	}

	@Override
	public int getX()
	{
		return this.x1;
	}

	@Override
	public int getY()
	{
		return this.y1;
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

		AffineTransform tx = new AffineTransform();

		Polygon arrowHead = new Polygon();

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
			// These assignments also set the ring centres, so the rings follow the endpoints
			// stored by the latest paint.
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
			tx.rotate((angle - Math.PI / 2d));

			// line
			g.drawLine(x1, y1, x2, y2);

			// arrow head
			g.setTransform(tx);
			g.fill(arrowHead);

			// reset
			g.setTransform(old);
		}
		
		if (animTrig)
		{
			if (animIndex >= 0 && animSeq == 1)
			{
				// Diameter is animSize times animIndex; the first ring grows through 15, 40, 75,
				// 120, 175 and 240 pixels over indexes 1 to 6.
				h = animSize * animIndex;
				w = animSize * animIndex;
				g.drawOval((int) (x1 - 0.5 * w), (int) (y1 - 0.5 * h), w, h);
			}
			if (animIndex >= 0 && animSeq == 2)
			{
				h = animSize * animIndex;
				w = animSize * animIndex;
				g.drawOval((int) (x2 - 0.5 * w), (int) (y2 - 0.5 * h), w, h);
			}
		}
		
	}

	private void animate()
	{

		if (animSeq == 1)
		{
			animIndex++;
			animSize = animSize + animAcc;

			// First ripple at the start point done; restart at the end point.
			if (animIndex > animMax)
			{
				// Phase 2 restarts from index 0 and the initial size, so it repeats the first
				// ring's growth at the end point.
				animSeq = 2;
				animIndex = 0;
				animSize = ANIM_STARTSIZE;
				animAcc = ANIM_ACC;
			}

			reqRepaint = true;
			sketchAction.check();
		}
		else if (animSeq == 2)
		{
			animIndex++;
			animSize = animSize + animAcc;

			if (animIndex > animMax)
			{
				animT.stop();
				// Index -1 stops both ring branches in paint.
				animIndex = -1;
				reqDone = true;
			}

			reqRepaint = true;
			sketchAction.check();
		}
	}
	
	@Override
	public void mousePressed(final int x, final int y, final int button)
	{
	}

	@Override
	public void mouseReleased(final int x, final int y, final int button)
	{
		// animSeq is left as it is here; only the constructor sets it to 1.
		animIndex = 0;
		animSize = ANIM_STARTSIZE;
		animAcc = ANIM_ACC;

		animT.start();
		mode = SKETCHELEMENT_MODE_INIT;

		reqRepaint = true;
	}

	@Override
	public void mouseDragged(final int x, final int y)
	{
		addPt(x, y);
		animTrig = true;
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
	public void actionPerformed(final ActionEvent event)
	{
		animate();
	}

}
