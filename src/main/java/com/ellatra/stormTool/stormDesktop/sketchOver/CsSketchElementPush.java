/*
 * Marks a single click with a filled 30-pixel dot and an expanding ring driven by a Swing timer.
 * The press stores the centre, resets the animation counters and starts the timer; each tick,
 * delivered through actionPerformed, grows the ring, raises the repaint flag and calls check on
 * sketchAction. After the last step the timer stops and the done flag is raised. It keeps no point
 * list, and its bounding getters return zero.
 */
package com.ellatra.stormTool.stormDesktop.sketchOver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Timer;

public class CsSketchElementPush extends CsSketchElementAbstract implements IsSketchElement, ActionListener
{
	private int				X;
	private int				Y;
	private int				width	= 30;
	private int				height	= 30;
	private int w = width;
	private int h = height;
	
	private IsSketchAction		sketchAction;
	
	private Timer				animT;
	private int					animIndex;
	private int					animSize;
	private int					animMax;
	private int					animAcc;

	/**
	 * At 20 ms per tick with ten steps, the ring runs eleven ticks, about 220 ms, before the timer
	 * stops.
	 */
	private static final int	ANIMATION_MAX	= 10;
	private static final int	ANIM_SPEED		= 20;
	private static final int	ANIM_ACC		= 5;
	private static final int	ANIM_STARTSIZE	= 10;
	
	public CsSketchElementPush(final int id, final double lineWidth, final Color color, final IsSketchAction sketchAction)
	{
		super(id, lineWidth, color);

		this.sketchAction = sketchAction;
		animT = new Timer(ANIM_SPEED, this);
		animMax = ANIMATION_MAX;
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
		g.fillOval((int) (X - 0.5 * width), (int) (Y - 0.5 * height), width, height);

		if (animIndex >= 0)
		{
			// Ring diameter is animSize times animIndex; after three ticks animSize is 25 and
			// animIndex is 3, so the ring is 75 pixels wide.
			h = animSize * animIndex;
			w = animSize * animIndex;
			g.drawOval((int) (X - 0.5 * w), (int) (Y - 0.5 * h), w, h);
		}
	}

	private void animate()
	{
		animIndex++;
		animSize = animSize + animAcc;

		if (animIndex > animMax)
		{
			animT.stop();
			// An index of -1 marks the animation finished, so paint stops drawing the ring.
			animIndex = -1;
			reqDone = true;
		}

		reqRepaint = true;

		sketchAction.check();
	}
	
	@Override
	public void mousePressed(final int x, final int y, final int button)
	{
		X = x;
		Y = y;
		animIndex = 0;
		animSize = ANIM_STARTSIZE;
		animAcc = ANIM_ACC;

		animT.start();
		mode = SKETCHELEMENT_MODE_INIT;

		reqRepaint = true;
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

	@Override
	public void actionPerformed(final ActionEvent event)
	{
		animate();
	}
}
