/*
 * Contract between a CsView and whatever supplies its image: lifecycle calls that take the view's
 * properties, painting into a given rectangle, status text through getError, and keyboard and
 * mouse events passed on from the view.
 */
package com.ellatra.stormTool.stormDesktop;

import com.ellatra.stormTool.stormSDK.CsProperties;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public interface IsViewSource {

	public boolean setup(CsView view, CsProperties props);
	public boolean start();
	public boolean stop();
	public boolean restart(CsProperties props);
	public boolean update(CsProperties props);
	
	/**
	 * Both implementations here return false when there is no image to paint.
	 */
	public boolean drawImage(Graphics2D g, int ix, int iy, int iw, int ih);
	public void updateSize(int w, int h);
	public void refresh();
	public String getError();
		
	public void keyPressed(KeyEvent e);
	public void keyReleased(KeyEvent e);
	public void keyTyped(KeyEvent e);
	public void mouseEntered(MouseEvent e);
	public void mouseExited(MouseEvent e);
	public void mouseReleased(MouseEvent e);
	public void mousePressed(MouseEvent e);
	public void mouseDragged(MouseEvent e);
	public void mouseMoved(MouseEvent e);
	public void mouseWheelMoved(MouseWheelEvent e);

}
