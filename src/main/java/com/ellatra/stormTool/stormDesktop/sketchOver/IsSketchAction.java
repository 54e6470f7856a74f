/*
 * Callbacks a sketch host implements; the menu calls removeAll, removeSelected, stopSketchOver and
 * refresh.
 */
package com.ellatra.stormTool.stormDesktop.sketchOver;

public interface IsSketchAction {
	
	public void removeLast();
	public void removeAll();
	public void removeSelected(int x0, int y0);
	public void stopSketchOver();
	public void refresh();
	public void check();
	
}
