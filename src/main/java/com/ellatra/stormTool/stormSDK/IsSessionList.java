/*
 * Contract for a collection of sessions keyed by id, with lookup, insert, delete and JSON
 * conversion.
 */
package com.ellatra.stormTool.stormSDK;

import java.util.Map;

public interface IsSessionList {
	
	public Map<String,IsSession> listSessions() ;
	public int size() ;
	
	public IsSession getSession(String id) ;
	public void setSession(IsSession session) ;
	
	public boolean deleteSession(String id) ;
	
	public String toJSON() ;
	public boolean fromJSON(String s) ;
	
}
