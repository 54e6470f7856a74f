/*
 * Contract for a session record with text fields, long timestamps, start and end times, access
 * lists, resource and user lists held as strings, plus a session key, service name, control value
 * and caller authority, all convertible to and from JSON. The key constants name the JSON fields,
 * and the ones for id, title, descr, state, owner, created, modified, viewacl, adminacl and
 * callerauthority use the same strings as IsResource.
 */
package com.ellatra.stormTool.stormSDK;

public interface IsSession {
	/**
	 * These strings are the JSON field names; renaming one breaks reading of JSON written with the
	 * old name.
	 */
	public static final String KEY_ID = "id" ;
	public static final String KEY_TITLE = "title" ;
	public static final String KEY_DESCR = "descr" ;
	public static final String KEY_STATE = "state" ;
	public static final String KEY_START = "start" ;
	public static final String KEY_END = "end" ;
	public static final String KEY_OWNER = "owner" ;	
	public static final String KEY_CREATED = "created" ;
	public static final String KEY_MODIFIED = "modified" ;
	public static final String KEY_VIEWACL = "viewacl" ;
	public static final String KEY_ADMINACL = "adminacl" ;
	public static final String KEY_RESOURCES = "resources" ;
	public static final String KEY_USERS = "users" ;
	public static final String KEY_SESSIONKEY = "sessionkey" ;
	public static final String KEY_SERVICENAME = "servicename" ;
	public static final String KEY_CONTROL = "control" ;	
	public static final String KEY_CALLERAUTHORITY = "callerauthority" ;
	
	public String getId() ;
	public void setId(String id) ;
	
	public String getTitle() ;
	public void setTitle(String title) ;
	
	public String getDescr() ;
	public void setDescr(String descr) ;
	
	public String getState() ;
	public void setState(String state) ;
	
	/**
	 * Start and end are longs, like created and modified.
	 */
	public long getStart() ;
	public void setStart(long start) ;
	
	public long getEnd() ;
	public void setEnd(long end) ;
	
	public String getOwner() ;
	public void setOwner(String owner) ;
	
	public long getCreated() ;
	public void setCreated(long created) ;
	
	public long getModified() ;
	public void setModified(long modified) ;

	/**
	 * Unlike IsResource, the access lists here are exposed only as strings, with no List getters.
	 */
	public String getViewACL() ;
	public void setViewACL(String viewACL) ;
	
	public String getAdminACL() ;
	public void setAdminACL(String adminACL) ;
	
	/**
	 * Resources and users are exchanged as single strings.
	 */
	public String getResources() ;
	public void setResources(String resources) ;
	
	public String getUsers() ;
	public void setUsers(String users) ;
	
	public String getSessionKey() ;
	public void setSessionKey(String key) ;
	
	public String getServiceName() ;
	public void setServiceName(String serviceName) ;
	
	public String getControl() ;
	public void setControl(String control) ;
	
	public String getCallerAuthority() ;
	public void setCallerAuthority(String callerAuthority) ;
	
	/**
	 * toJSON and fromJSON are meant to round-trip the fields named by the keys above.
	 */
	public String toJSON() ;
	public boolean fromJSON(String s) ;
	
}
