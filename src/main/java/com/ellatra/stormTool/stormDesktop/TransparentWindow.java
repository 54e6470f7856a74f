/*
 * The session bar's window: an undecorated JWindow owned by the given window, whose background is
 * fully transparent where the display supports per-pixel translucency, so only what the content
 * pane paints (the bar's translucent fill, buttons and sketch-over) shows. Where the display has
 * no such support, as under Xvfb, it opens as a plain window instead.
 */
package com.ellatra.stormTool.stormDesktop;

import java.awt.Color;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JWindow;

public class TransparentWindow extends JWindow {
	
	private static final long serialVersionUID = 4182736495526207130L;
	
	public static TransparentWindow make(Window owner) {
		return new TransparentWindow(owner);
	}
	
	public TransparentWindow(Window owner) {
		super(owner);
		
		GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		if (gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT)) {
			setBackground(new Color(0, 0, 0, 0));
		}
	}
	
}
