/*
 * Shows one still image read from the file path in the view's URL property. setup stores the view
 * and reads the path. start, restart and update each reload the file through loadImage, which
 * reports the image size, or a zero size on failure, to the view and sets the status text for
 * getError. drawImage paints the stored image under imageLock and returns false when none is
 * loaded. stop has nothing to release.
 */
package com.ellatra.stormTool.stormDesktop;

import com.ellatra.stormTool.stormSDK.CsProperties;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Key and mouse handlers are empty, so this source ignores user input.
 */
public class CsViewSourceFile implements IsViewSource
{
	private CsView view;
	private String filePath;
 	private BufferedImage image;
	/**
	 * Guards image between loadImage and drawImage, which may run on different threads.
	 */
	private Object imageLock = new Object();
	/**
	 * Status for getError, changed only by loadImage to Loaded or Load failed.
	 */
	private String errorText = "Starting";
//------------------------------------------------------------------------------------------------//
	public CsViewSourceFile()
	{
	}
//------------------------------------------------------------------------------------------------//		
	public boolean setup(CsView view, CsProperties props)
	{
		this.view = view;

		fromProps(props);
		
		return true;
	}
//------------------------------------------------------------------------------------------------//	
	public boolean start()
	{
		// filePath is still null if setup got no properties; loadImage then substitutes a
		// placeholder name.
		loadImage(filePath);

		return true;
	}
//------------------------------------------------------------------------------------------------//
	public boolean stop()
	{
		return true;
	}
//------------------------------------------------------------------------------------------------//
	public boolean restart(CsProperties props)
	{
		fromProps(props);
	
		loadImage(filePath);
	
		return true;
	}
//------------------------------------------------------------------------------------------------//
	public boolean update(CsProperties props)
	{
		fromProps(props);
	
		loadImage(filePath);
	
		return true;
	}
//------------------------------------------------------------------------------------------------//
	public String getError()
	{
		return errorText;
	}
//------------------------------------------------------------------------------------------------//
	private void fromProps(CsProperties props)
	{
		// With null props the previous path is kept, so restart and update just reload the same
		// file.
		if (props == null) return;

		filePath = props.getValue("View." + view.getID() + "." + "URL", null);
	}
//------------------------------------------------------------------------------------------------//
	private boolean loadImage(String filePath)
	{
		// The placeholder is both shown on the view and passed to File, where reading it normally
		// fails into the catch.
		if (filePath == null)
			filePath = "_Undefined_";

		//Show the image file name on the view
		view.setURL(filePath);

		boolean ok = false;

		//Try and load the image
		try
		{
			//For safety, lock when accessing the image
			synchronized(imageLock)
			{
				// ImageIO.read returns null without throwing when no reader understands the file;
				// then ok stays false, the view is told zero size and the load failed.
				image = ImageIO.read(new File(filePath));
			
				if (image != null)
				{
					view.updateImage(image.getWidth(), image.getHeight(), true);
					ok = true;
				}
				else
					view.updateImage(0, 0, false);

				errorText = ok ? "Loaded" : "Load failed";
			}
		}
		catch (IOException e) 
		{
			synchronized(imageLock)
			{
				image = null;
				ok = false;
			}

			// Zero size with false tells the view there is nothing to draw.
			view.updateImage(0, 0, false);		//Tell the view control there is no image to show
			errorText = "Load failed";
		}

		// True only when an image was decoded; every caller here ignores it.
		return ok;
	}
//------------------------------------------------------------------------------------------------//
	public boolean drawImage(Graphics2D g, int ix, int iy, int iw, int ih)
	{	
		synchronized(imageLock)
		{
			//For safety, lock when accessing the image
			if (image == null) 
				return false;
	
			// Draws inside the lock so a concurrent reload cannot replace the image mid-draw.
			g.drawImage(image, ix, iy, iw, ih, null);
		}
		return true;
	}
//------------------------------------------------------------------------------------------------//
	public void updateSize(int w, int h)
	{
		//Tell the view the size of the image, or zero size when there is none
		synchronized(imageLock)
		{
			if (image == null)
				view.updateImage(0, 0, false);
			else
				view.updateImage(image.getWidth(), image.getHeight(), true);
		}
	}
//------------------------------------------------------------------------------------------------//
	public void refresh()
	{
		// The repaint makes the view call drawImage.
		view.repaint();
	}
//------------------------------------------------------------------------------------------------//		
	public void keyPressed(KeyEvent e)
	{

	}
//------------------------------------------------------------------------------------------------//		
	public void keyReleased(KeyEvent e)
	{
	}
//------------------------------------------------------------------------------------------------//		
	public void keyTyped(KeyEvent e)
	{

	}
//------------------------------------------------------------------------------------------------//	
	public void mouseEntered(MouseEvent e)
	{
	}
//------------------------------------------------------------------------------------------------//		
	public void mouseExited(MouseEvent e)
	{
	}
//------------------------------------------------------------------------------------------------//		
	public void mouseReleased(MouseEvent e)
	{
	}
//------------------------------------------------------------------------------------------------//		
	public void mousePressed(MouseEvent e)
	{
	}
//------------------------------------------------------------------------------------------------//		
	public void mouseDragged(MouseEvent e)
	{
	}
//------------------------------------------------------------------------------------------------//		
	public void mouseMoved(MouseEvent e)
	{
	}	
//------------------------------------------------------------------------------------------------//		
	public void mouseWheelMoved(MouseWheelEvent e)
	{
	}
//------------------------------------------------------------------------------------------------//
}
