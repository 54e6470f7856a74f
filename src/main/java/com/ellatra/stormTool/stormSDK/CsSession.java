/*
 * Holds one session record: text fields, four long times (start, end, created, modified), two
 * access lists kept as lists and exchanged as ';'-separated strings, and resources and users held
 * as single strings. toJSON writes each field under the key names declared in IsSession, and
 * fromJSON parses strictly and feeds every value back through the setters, as CsResource does.
 * make returns the session read from JSON text, or null when that text can't be read.
 */
package com.ellatra.stormTool.stormSDK;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class CsSession implements IsSession {
	
	public static final CsSession make(String json) { CsSession s = new CsSession() ; if (s.fromJSON(json)) { return s ; } return null ; }
	
	private String id ;
	private String title ;
	private String descr ;
	private String state ;
	private long   start ;
	private long   end ;
	private String owner ;
	private long   created ;
	private long   modified ;
	private List<String> viewACL = new ArrayList<String>() ;
	private List<String> adminACL = new ArrayList<String>() ;
	private String resources ;
	private String users ;
	private String sessionKey ;
	private String serviceName ;
	private String control ;
	private String callerAuthority ;
	
	public String getId() { return id ; }
	public void setId(String id) { this.id = id ; }
	
	public String getTitle() { return title ; }
	public void setTitle(String title) { this.title = title ; }
	
	public String getDescr() { return descr ; }
	public void setDescr(String descr) { this.descr = descr ; }
	
	public String getState() { return state ; }
	public void setState(String state) { this.state = state ; }
	
	public long getStart() { return start ; }
	public void setStart(long start) { this.start = start ; }
	
	public long getEnd() { return end ; }
	public void setEnd(long end) { this.end = end ; }
	
	public String getOwner() { return owner ; }
	public void setOwner(String owner) { this.owner = owner ; }
	
	public long getCreated() { return created ; }
	public void setCreated(long created) { this.created = created ; }
	
	public long getModified() { return modified ; }
	public void setModified(long modified) { this.modified = modified ; }
	
	public String getViewACL() { return CsFormat.strFromList(viewACL, ";") ; }
	/**
	 * Null clears the list; any other string is split on ';' into a new list.
	 */
	public void setViewACL(String viewACL) { this.viewACL = CsFormat.listFromStr(viewACL, ";", false) ; }
	
	public String getAdminACL() { return CsFormat.strFromList(adminACL, ";") ; }
	public void setAdminACL(String adminACL) { this.adminACL = CsFormat.listFromStr(adminACL, ";", false) ; }
	
	public String getResources() { return resources ; }
	public void setResources(String resources) { this.resources = resources ; }
	
	public String getUsers() { return users ; }
	public void setUsers(String users) { this.users = users ; }
	
	public String getSessionKey() { return sessionKey ; }
	public void setSessionKey(String key) { this.sessionKey = key ; }
	
	public String getServiceName() { return serviceName ; }
	public void setServiceName(String serviceName) { this.serviceName = serviceName ; }
	
	public String getControl() { return control ; }
	public void setControl(String control) { this.control = control ; }
	
	public String getCallerAuthority() { return callerAuthority ; }
	public void setCallerAuthority(String callerAuthority) { this.callerAuthority = callerAuthority ; }
	
	/**
	 * The times go out as numbers and the access lists as ';'-joined strings.
	 */
	public String toJSON() {
		JSONObject obj = new JSONObject();
		obj.put(KEY_ID, getId()) ;
		obj.put(KEY_TITLE, getTitle()) ;
		obj.put(KEY_DESCR, getDescr()) ;
		obj.put(KEY_STATE, getState()) ;
		obj.put(KEY_START, getStart()) ;
		obj.put(KEY_END, getEnd()) ;
		obj.put(KEY_OWNER, getOwner()) ;
		obj.put(KEY_CREATED, getCreated()) ;
		obj.put(KEY_MODIFIED, getModified()) ;
		obj.put(KEY_VIEWACL, getViewACL()) ;
		obj.put(KEY_ADMINACL, getAdminACL()) ;
		obj.put(KEY_RESOURCES, getResources()) ;
		obj.put(KEY_USERS, getUsers()) ;
		obj.put(KEY_SESSIONKEY, getSessionKey()) ;
		obj.put(KEY_SERVICENAME, getServiceName()) ;
		obj.put(KEY_CONTROL, getControl()) ;
		obj.put(KEY_CALLERAUTHORITY, getCallerAuthority()) ;
		
		return obj.toJSONString() ;
	}
	
	/**
	 * Malformed text, a top level that is not an object, or a non-string value under a text key
	 * returns false; fields assigned before the failure keep their new values. Missing times
	 * become -1, as in CsResource.
	 */
	public boolean fromJSON(String s) {
		try {
			JSONObject obj = (JSONObject)JSONValue.parseStrict(s) ;
			
			setId((String)obj.get(KEY_ID)) ;
			setTitle((String)obj.get(KEY_TITLE)) ;
			setDescr((String)obj.get(KEY_DESCR)) ;
			setState((String)obj.get(KEY_STATE)) ;
			setStart(CsFormat.longFromObject(obj.get(KEY_START), -1L)) ;
			setEnd(CsFormat.longFromObject(obj.get(KEY_END), -1L)) ;
			setOwner((String)obj.get(KEY_OWNER)) ;
			setCreated(CsFormat.longFromObject(obj.get(KEY_CREATED), -1L)) ;
			setModified(CsFormat.longFromObject(obj.get(KEY_MODIFIED), -1L)) ;
			setViewACL((String)obj.get(KEY_VIEWACL)) ;
			setAdminACL((String)obj.get(KEY_ADMINACL)) ;
			setResources((String)obj.get(KEY_RESOURCES)) ;
			setUsers((String)obj.get(KEY_USERS)) ;
			setSessionKey((String)obj.get(KEY_SESSIONKEY)) ;
			setServiceName((String)obj.get(KEY_SERVICENAME)) ;
			setControl((String)obj.get(KEY_CONTROL)) ;
			setCallerAuthority((String)obj.get(KEY_CALLERAUTHORITY)) ;
			
			return true ;
		} catch (Exception e) { return false ; }
	}
	
}
