/*
 * Callback contract that receives an event through a single method.
 */
package com.ellatra.stormTool.stormSDK;

public interface IsEventSink {
	
	public void handleEvent(IsEvent event) ;

}
