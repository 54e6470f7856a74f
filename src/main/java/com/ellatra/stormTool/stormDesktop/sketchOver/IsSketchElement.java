/*
 * Declares what each sketch element exposes: its color and line width, request flags, mode,
 * position and extent, start and end coordinates, captured points, painting onto a Graphics2D, and
 * handlers for mouse and key input. The menu's handleDrawMode returns new implementations of it,
 * built from the chosen tool, the current line width and the current color.
 */
package com.ellatra.stormTool.stormDesktop.sketchOver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.List;

public interface IsSketchElement {
	
	public static int SKETCHELEMENT_MODE_INIT = 0; 
	public static int SKETCHELEMENT_MODE_ACTIVE = 1; 
	public static int SKETCHELEMENT_MODE_INACTIVE = 2; 
	
	public int getID();
	public void setColor(Color color);
	public Color getColor();
	public void setLineWidth(double lineWidth);
	public double getLineWidth();
	public boolean getReqRepaint();
	public boolean popReqRepaint();
	public boolean getReqDone();
	public boolean popReqDone();
	public int getMode();

	public int getX();
	public int getY();
	public int getWidth();
	public int getHeight();
	public int getStartX();
	public int getStartY();
	public int getEndX();
	public int getEndY();
	public List<Point> getPoints();
	
	public void paint(Graphics2D g2);
	public void mousePressed(int x, int y, int buttonCode);
	public void mouseReleased(int x, int y, int buttonCode);
	public void mouseDragged(int x, int y);
	public void keyPressed(int x, int y, int code);
	public void keyReleased(int x, int y, int code);
	public void keyTyped(int x, int y, char chr);
	
}
