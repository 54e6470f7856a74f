/*
 * Event contract: identifier, name, property set, arbitrary payload and the sink that handles it.
 */
package com.ellatra.stormTool.stormSDK;

public interface IsEvent {
	
	public String getID() ;
	public String getName() ;
	
	public CsProperties getProperties() ; // properties of the event
	public Object getData() ; // data of the event
	
	public IsEventSink getHandler() ;
	
}
