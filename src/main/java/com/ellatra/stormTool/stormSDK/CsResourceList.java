/*
 * Keeps resources in a ConcurrentHashMap keyed by id and converts the whole collection to and from
 * one JSON object whose values are each resource's own JSON text stored as a string. fromJSON
 * rebuilds the map through CsResource.make. The accessors check for a null id first because the
 * concurrent map rejects null keys.
 */
package com.ellatra.stormTool.stormSDK;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minidev.json.JSONObject;
import net.minidev.json.parser.ContainerFactory;
import net.minidev.json.parser.JSONParser;

public class CsResourceList implements IsResourceList {
	
	public static final CsResourceList makeEmpty() {
		return new CsResourceList() ;
	}
	
	public static final CsResourceList make(String json) {
		CsResourceList rl = new CsResourceList() ;
		if (!rl.fromJSON(json)) return null ;
		
		return rl ;
	}
	
	private final Map<String,IsResource> resources = new ConcurrentHashMap<String,IsResource>() ;
	
	public String toJSON() {
		JSONObject obj = new JSONObject();

		for (Map.Entry<String, IsResource> e : resources.entrySet()) {
			// Each value is the nested resource JSON as a string, not as an object.
			obj.put(e.getKey(), e.getValue().toJSON()) ;
		}
		
		return obj.toJSONString() ;
	}
	
	@SuppressWarnings("unchecked")
	public boolean fromJSON(String s) {
		try {
			ContainerFactory containerFactory = new ContainerFactory(){			
		     public Map<String,Object> createObjectContainer() {return new LinkedHashMap<String,Object>();}		      
		     public List<Object> createArrayContainer() {return new ArrayList<Object>();}
		    };
		    
		    JSONParser json = new JSONParser(192) ;
		    		    
			Object resObj = json.parse(s,containerFactory) ;
			
		    // A top level that is not an object, or a bad value below, returns false before the map
		    // is replaced, so the current contents survive.
		    if (!(resObj instanceof LinkedHashMap)) { return false ; }
		    
		    Map<String,Object> resMap = (Map<String,Object>)resObj ;

		    Map<String,IsResource> nm = new LinkedHashMap<String,IsResource>() ;
		    
		    for (Map.Entry<String, Object> re : resMap.entrySet()) {
		    	// Each value must be a string, or the cast throws and the catch returns false. Keys
		    	// come from the JSON, not from the resources' own ids.
		    	IsResource nr = CsResource.make((String)re.getValue()) ;
		    	nm.put(re.getKey(), nr) ;
		    }
		    resources.clear() ;
		    resources.putAll(nm) ;
		    
		    return true ;
		} catch (Exception e) { return false ; }
	}
	
	public Map<String,IsResource> listResources() {
		return resources ;
	}
	
	public int size() {
		return resources.size() ;
	}
	
	public IsResource getResource(String id) {
		if (id != null) { return resources.get(id) ; }
		
		return null ;
	}
	
	public void setResource(IsResource resource) {
		if (resource != null) {
			// A resource with a null id makes ConcurrentHashMap.put throw a NullPointerException.
			resources.put(resource.getId(), resource) ;
		}
	}
	
	public boolean deleteResource(String id) {
		if (id != null) {
			if (resources.remove(id) != null) { return true ; }
			
			return false ;
		}
		
		return false ;
	}
	
}
