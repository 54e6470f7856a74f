/*
 * Holds the state shared by the sketch element shapes: an id fixed at construction, a mode, a
 * stroke colour and width, and two request flags that subclasses raise while handling input or
 * animating. Callers poll the flags through the get methods or read and clear them through the pop
 * methods.
 */
package com.ellatra.stormTool.stormDesktop.sketchOver;

import java.awt.Color;

public abstract class CsSketchElementAbstract implements IsSketchElement
{
	protected final int			id;
	protected int				mode;
	protected boolean			reqRepaint;
	protected boolean			reqDone;
	protected Color				color			= new Color(0,0,0);
	protected double			lineWidth		= 4;

	protected IsSketchAction	sketchAction;

	public CsSketchElementAbstract(final int id, final double lineWidth, final Color color)
	{
		this.id = id;
		this.lineWidth = lineWidth;
		this.color = color;

		mode = SKETCHELEMENT_MODE_INIT;
	}

	@Override
	public int getID()
	{
		return id;
	}

	@Override
	public int getMode()
	{
		return mode;
	}

	@Override
	public Color getColor()
	{
		return color;
	}

	@Override
	public void setColor(final Color c)
	{
		color = c;
	}

	@Override
	public double getLineWidth()
	{
		return lineWidth;
	}

	@Override
	public void setLineWidth(final double w)
	{
		lineWidth = w;
	}

	@Override
	public boolean getReqRepaint()
	{
		return reqRepaint;
	}

	@Override
	public boolean popReqRepaint()
	{
		// Read-and-clear, so a poller using pop sees each raised request only once until a
		// subclass raises it again.
		boolean prev = reqRepaint;
		reqRepaint = false;
		return prev;
	}

	@Override
	public boolean getReqDone()
	{
		return reqDone;
	}

	@Override
	public boolean popReqDone()
	{
		boolean prev = reqDone;
		reqDone = false;
		return prev;
	}
}
