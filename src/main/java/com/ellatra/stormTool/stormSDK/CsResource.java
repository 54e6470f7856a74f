/*
 * Holds one resource record: text fields, two long timestamps, three lists exchanged as
 * ';'-separated strings, and two CsProperties sets for caps and attrs. toJSON writes each field
 * under the key names declared in IsResource, turning caps and attrs into properties-format text.
 * fromJSON parses strictly into a map and fromMap feeds every value back through the string
 * setters, so those setters decide how JSON input is read. The factories build an instance with a
 * random UUID id, from JSON text, or from an already parsed map.
 */
package com.ellatra.stormTool.stormSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class CsResource implements IsResource {
	
	/**
	 * The id is a fresh random UUID string; no other field is set.
	 */
	public static final CsResource makeEmpty() { return new CsResource(UUID.randomUUID().toString()) ; }
	/**
	 * The result of fromJSON is discarded, so bad JSON still returns an instance, holding whatever
	 * fields were set before the failure.
	 */
	public static final CsResource make(String json) { CsResource r = new CsResource() ; r.fromJSON(json) ;return r ; }
	public static final IsResource make(Map<String,Object> map) { CsResource r = new CsResource() ; r.fromMap(map) ; return r ; }
	
	private String id ;
	private String type ;
	private String category ;
	private String state ;
	private String title ;
	private String descr ;
	private String owner ;
	private long   created ;
	private long   modified ;
	private List<String> viewACL = new ArrayList<String>() ;
	private List<String> adminACL = new ArrayList<String>() ;
	private List<String> tags = new ArrayList<String>() ;
	private CsProperties caps = new CsProperties() ;
	private CsProperties attrs = new CsProperties() ;
	private String callerAuthority ;
	
	public CsResource(String id) { this() ; this.id = id ; }
	public CsResource() {}
	
	public void setup() {}
		
	public String getId() { return id ; }
	public void setId(String id) { this.id = id ; }
	
	public String getTitle() { return title ; }
	public void setTitle(String title) { this.title = title ; }
	
	public String getDescr() { return descr ; }
	public void setDescr(String descr) { this.descr = descr ; }
	
	public String getState() { return state ; }
	public void setState(String state) { this.state = state ; }
	
	public String getType() { return type ; }
	public void setType(String type) { this.type = type; }
	
	public String getCategory() { return category ; }
	public void setCategory(String cat) { this.category = cat ; }
	
	public String getOwner() { return owner ; }
	public void setOwner(String owner) { this.owner = owner ; }
	
	public long getCreated() { return created ; }
	public void setCreated(long created) { this.created = created ; }
	
	public long getModified() { return modified ; }
	public void setModified(long modified) { this.modified = modified ; }
	
	/**
	 * A null list is replaced with an empty one before it is joined with ';'.
	 */
	public String getViewACL() {
		if (viewACL == null) { viewACL = new ArrayList<String>() ; }
		return CsFormat.strFromList(viewACL, ";") ;
	}
	
	/**
	 * Returns the live list; setViewACL with a non-null string swaps in a new list, so a reference
	 * taken here then stops tracking this resource.
	 */
	public List<String> getViewACLList() {
		return viewACL ;
	}
	
	/**
	 * Null clears the current list in place; any other string is split on ';' by CsFormat into a
	 * new list that replaces it.
	 */
	public void setViewACL(String viewACL) {
		if (this.viewACL == null) { this.viewACL = new ArrayList<String>() ; }
		
		if (viewACL == null) {
			this.viewACL.clear() ;
			return ;
		}
		
		this.viewACL = CsFormat.listFromStr(viewACL, ";", false) ;
	}
		
	public String getAdminACL() {
		if (adminACL == null) { adminACL = new ArrayList<String>() ; }
		return CsFormat.strFromList(adminACL, ";") ;
	}
		
	public List<String> getAdminACLList() {
		return adminACL ;
	}
	
	/**
	 * Same rules as setViewACL: null clears in place, any other string replaces the list.
	 */
	public void setAdminACL(String adminACL) {
		if (this.adminACL == null) { this.adminACL = new ArrayList<String>() ; }
		
		if (adminACL == null) {
			this.adminACL.clear() ;
			return ;
		}
		
		this.adminACL = CsFormat.listFromStr(adminACL, ";", false) ;
	}
	
	public String getTags() {
		if (tags == null) { tags = new ArrayList<String>() ; }
		return CsFormat.strFromList(tags, ";") ;
	}
		
	public List<String> getTagsList() {
		return tags ;
	}
	
	/**
	 * Same rules as setViewACL, applied to the tag list.
	 */
	public void setTags(String tags) {
		if (this.tags == null) { this.tags = new ArrayList<String>() ; }
		
		if (tags == null) {
			this.tags.clear() ;
			return ;
		}
		
		this.tags = CsFormat.listFromStr(tags, ";", false) ;
	}
	
	public CsProperties getCaps() { return caps ; }
	/**
	 * Returns properties text from CsProperties.toString, or null when caps was set to null.
	 */
	public String getCapsAsString() { if (caps != null) { return caps.toString() ; } ; return null ; }
	public void setCaps(CsProperties p) { this.caps = p ; }
	/**
	 * A null list leaves caps unchanged; otherwise fromKeyValueList replaces all entries.
	 */
	public void setCaps(List<String> keyValues) {
		if (caps == null) { caps = new CsProperties() ; }
		if (keyValues != null) { caps.fromKeyValueList(keyValues) ; }
	}	
	/**
	 * A null string leaves caps unchanged, unlike setAttrs(String), which empties attrs on null.
	 */
	public void setCaps(String v) {
		if (caps == null) { caps = new CsProperties() ; }
		if (v != null) { caps.fromString(v) ; }
	}

	public CsProperties getAttrs() { return attrs ; }
	public String getAttrsAsString() { if (attrs != null) { return attrs.toString() ; } ; return null ; }
	public void setAttrs(CsProperties p) { this.attrs = p ; }
	public void setAttrs(List<String> keyValues) {
		if (attrs == null) { attrs = new CsProperties() ; }
		if (keyValues != null) { attrs.fromKeyValueList(keyValues) ; }
	}	
	/**
	 * Null is passed on to fromString, which empties attrs and reports success.
	 */
	public void setAttrs(String attrs) {
		if (this.attrs == null) { this.attrs = new CsProperties() ; }
		this.attrs.fromString(attrs) ;
	}	
	
	public String getCallerAuthority() { return callerAuthority ; }
	public void setCallerAuthority(String v) { callerAuthority = v ; }
		
	/**
	 * caps and attrs go out as properties-format strings, not nested objects, and created and
	 * modified as numbers.
	 */
	public String toJSON() {
		JSONObject obj = new JSONObject();
        obj.put("id", getId()) ;
        obj.put("title", getTitle()) ;
        obj.put("descr", getDescr()) ;
        obj.put("state", getState()) ;
        obj.put("owner", getOwner()) ;
        obj.put("type", getType()) ;
        obj.put("category", getCategory()) ;
        obj.put("created", getCreated()) ;
        obj.put("modified", getModified()) ;
        obj.put("viewacl", getViewACL()) ;
        obj.put("adminacl", getAdminACL()) ;
        obj.put("tags", getTags()) ;
        obj.put("caps", getCapsAsString()) ;
        obj.put("attrs", getAttrsAsString()) ;
        obj.put("callerauthority", getCallerAuthority()) ;
        
        return obj.toJSONString() ;
	}
	
	public boolean fromJSON(String s) {
		try {
			// parseStrict rejects non-strict JSON, and a top-level value that is not an object
			// fails the cast; either way the catch returns false.
			JSONObject obj = (JSONObject)JSONValue.parseStrict(s) ;
						
			return fromMap(obj) ;
			
		} catch (Exception e) { return false ; }
	}
	
	/**
	 * Fields are assigned in order, so a non-String value, for example a number under "title",
	 * throws a ClassCastException that is caught below: fields assigned before it keep their new
	 * values and false is returned.
	 */
	public boolean fromMap(Map<String,Object> map) {
		try {
			setId(CsFormat.ifNull((String)map.get("id"), null)) ;
			setTitle(CsFormat.ifNull((String)map.get("title"), null)) ;
			setDescr(CsFormat.ifNull((String)map.get("descr"), null)) ;
			setState(CsFormat.ifNull((String)map.get("state"), null)) ;			
			setOwner(CsFormat.ifNull((String)map.get("owner"), null)) ;
			setType(CsFormat.ifNull((String)map.get("type"), null)) ;			
			setCategory(CsFormat.ifNull((String)map.get("category"), null)) ;
			// -1 is passed to CsFormat.longFromObject as the fallback for both timestamps.
			setCreated(CsFormat.longFromObject(map.get("created"), -1L)) ;
			setModified(CsFormat.longFromObject(map.get("modified"), -1L)) ;			
			setViewACL(CsFormat.ifNull((String)map.get("viewacl"), null)) ;
			setAdminACL(CsFormat.ifNull((String)map.get("adminacl"), null)) ;			
			setTags(CsFormat.ifNull((String)map.get("tags"), null)) ;
			// A missing caps key leaves the current caps untouched, while a missing attrs key
			// empties attrs.
			setCaps(CsFormat.ifNull((String)map.get("caps"), null)) ;
			setAttrs(CsFormat.ifNull((String)map.get("attrs"), null)) ;			
			setCallerAuthority(CsFormat.ifNull((String)map.get("callerauthority"), null)) ;			
			
			return true ;
		} catch (Exception e) { return false ; }

	}

}
