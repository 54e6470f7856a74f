/*
 * Second callback contract for events, with its own method name.
 */
package com.ellatra.stormTool.stormSDK;

public interface IsEventUISink {
	
	public void handleEventUI(IsEvent event) ;

}
