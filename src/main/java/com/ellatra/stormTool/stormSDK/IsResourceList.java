/*
 * Contract for a collection of resources keyed by id, with lookup, insert, delete and JSON
 * conversion.
 */
package com.ellatra.stormTool.stormSDK;

import java.util.Map;

public interface IsResourceList {
	
	public Map<String,IsResource> listResources() ;
	public int size() ;
	
	public IsResource getResource(String id) ;
	public void setResource(IsResource resource) ;
	
	public boolean deleteResource(String id) ;
	
	public String toJSON() ;
	public boolean fromJSON(String s) ;
	
}
