/*
 * Contract for a resource record with text fields, two long timestamps, three list-valued fields,
 * two property sets and JSON conversion. The key constants match the JSON field names that
 * CsResource writes in toJSON and reads in fromMap. List fields are exposed both as one joined
 * string and as a List, and caps and attrs accept a properties object, properties text or
 * key=value lines.
 */
package com.ellatra.stormTool.stormSDK;

import java.util.List;

public interface IsResource {
	/**
	 * These strings are the JSON keys; changing one breaks reading of JSON written with the old
	 * name.
	 */
	public static final String KEY_ID = "id" ;
	public static final String KEY_TITLE = "title" ;
	public static final String KEY_DESCR = "descr" ;
	public static final String KEY_TYPE = "type" ;
	public static final String KEY_CATEGORY = "category" ;	
	public static final String KEY_STATE = "state" ;
	public static final String KEY_OWNER = "owner" ;
	public static final String KEY_CREATED = "created" ;
	public static final String KEY_MODIFIED = "modified" ;
	public static final String KEY_VIEWACL = "viewacl" ;
	public static final String KEY_ADMINACL = "adminacl" ;
	public static final String KEY_TAGS = "tags" ;
	public static final String KEY_CAPS = "caps" ;
	public static final String KEY_ATTRS = "attrs" ;
	public static final String KEY_CALLERAUTHORITY = "callerauthority" ;
	
	public String getId() ;
	public void setId(String id) ;
	
	public String getTitle() ;
	public void setTitle(String title) ;

	public String getDescr() ;
	public void setDescr(String descr) ;

	public String getState() ;
	public void setState(String state) ;

	public String getType() ;
	public void setType(String type) ;
	
	public String getCategory() ;
	public void setCategory(String category) ;
	
	public String getOwner() ;
	public void setOwner(String owner) ;
	
	/**
	 * Timestamps are plain longs; CsResource falls back to -1 when reading them from a map.
	 */
	public long getCreated() ;
	public void setCreated(long created) ;
	
	public long getModified() ;
	public void setModified(long modified) ;
	
	/**
	 * Each list field has a joined-string getter, a List getter and a string setter.
	 */
	public String getTags() ;
	public List<String> getTagsList() ;
	public void setTags(String tags) ;
	
	public String getViewACL() ;
	public List<String> getViewACLList() ;
	public void setViewACL(String viewACL) ;
	
	public String getAdminACL() ;
	public List<String> getAdminACLList() ;
	public void setAdminACL(String adminACL) ;
	
	/**
	 * caps can be set from key=value lines, from properties text or as a whole CsProperties
	 * object.
	 */
	public CsProperties getCaps() ;
	public String getCapsAsString() ;
	public void setCaps(List<String> keyValues) ;
	public void setCaps(String v) ;
	public void setCaps(CsProperties p) ;
	
	public CsProperties getAttrs() ;
	public String getAttrsAsString() ;
	public void setAttrs(String attrs) ;
	public void setAttrs(List<String> keyValues) ;
	public void setAttrs(CsProperties p) ;	
	
	public String getCallerAuthority() ;
	public void setCallerAuthority(String v) ;
	
	/**
	 * toJSON and fromJSON are meant to round-trip the fields named by the keys above.
	 */
	public String toJSON() ;
	public boolean fromJSON(String s) ;
	
}
