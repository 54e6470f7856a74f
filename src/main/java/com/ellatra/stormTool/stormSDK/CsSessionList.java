/*
 * Keeps sessions in a ConcurrentHashMap keyed by id and converts the collection to and from one
 * JSON object whose values are each session's JSON text stored as a string. fromJSON rebuilds the
 * map through CsSession.make. Lookups and deletes check for a null id first because the concurrent
 * map rejects null keys.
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

public class CsSessionList implements IsSessionList {
	
	public static final CsSessionList makeEmpty() {
		return new CsSessionList() ;
	}
	
	public static final CsSessionList make(String json) {
		CsSessionList sl = new CsSessionList() ;
		if (!sl.fromJSON(json)) return null ;
		
		return sl ;
	}
	
	private final Map<String,IsSession> sessions = new ConcurrentHashMap<String,IsSession>() ;
	
	public String toJSON() {
		JSONObject obj = new JSONObject();

		for (Map.Entry<String, IsSession> e : sessions.entrySet()) {
			// Each value is the nested session JSON as a string, not as an object.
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
		    		    
			Object sessObj = json.parse(s,containerFactory) ;
			
		    // A top level that is not an object, or a bad value below, returns false before the map
		    // is replaced, so existing sessions stay.
		    if (!(sessObj instanceof LinkedHashMap)) { return false ; }
		    
		    Map<String,Object> sessMap = (Map<String,Object>)sessObj ;

		    Map<String,IsSession> nm = new LinkedHashMap<String,IsSession>() ;
		    
		    for (Map.Entry<String, Object> se : sessMap.entrySet()) {
		    	// Each value must be a string that CsSession.make reads, or the catch returns false.
		    	// Keys are taken from the JSON, not from getId.
		    	IsSession ns = CsSession.make((String)se.getValue()) ;
		    	if (ns == null) return false ;
		    	nm.put(se.getKey(), ns) ;
		    }
		    sessions.clear() ;
		    sessions.putAll(nm) ;
		    
		    return true ;
		} catch (Exception e) { return false ; }
	}
	
	public Map<String,IsSession> listSessions() {
		return sessions ;
	}
	
	public int size() {
		return sessions.size() ;
	}
	
	public IsSession getSession(String id) {
		if (id != null) { return sessions.get(id) ; }
		
		return null ;
	}
	
	public void setSession(IsSession session) {
		if (session != null) {
			// A session whose getId is null makes ConcurrentHashMap.put throw a
			// NullPointerException.
			sessions.put(session.getId(), session) ;
		}
	}
	
	public boolean deleteSession(String id) {
		if (id != null) {
			if (sessions.remove(id) != null) { return true ; }
			
			return false ;
		}
		
		return false ;
	}
	
}
