/*
 * Wraps one java.util.Properties table of String keys and values and adds map-style access plus
 * conversion to and from properties text, XML and a list of key=value lines. Every read and write
 * goes through the single props field, and getPropertyActual, getEntries and getKeys hand out live
 * views of it. fromString and fromKeyValueList replace the whole content, while fromXML adds
 * entries to what is already there.
 */
package com.ellatra.stormTool.stormSDK;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class CsProperties {
	
	public static CsProperties make() { return new CsProperties(); }

	private Properties props = new Properties() ;
	
	
	public int size() { return props.size() ; }
	
	public void clear() { props.clear() ; }
	
	public boolean isEmpty() { return props.isEmpty() ; }
	
	public String remove(String key) {
		return (String)props.remove(key) ;
	}
	
	public boolean hasKey(String key) { return props.containsKey(key) ; }
	
	public boolean hasValue(String value) { return props.containsValue(value) ; }
	
	/**
	 * The copy gets its own Properties table, so later puts on either object don't affect the
	 * other; the entries themselves are immutable Strings.
	 */
	public CsProperties clone() {
		CsProperties newPL = make() ;
		newPL.props = (Properties)props.clone() ;
		
		return newPL ;
	}
	
	/**
	 * Properties.getProperty returns def both when the key is absent and when the stored value is
	 * not a String.
	 */
	public String getValue(String key, String def) {
		return props.getProperty(key, def) ;
	}
	
	/**
	 * A null key or value is ignored and returns null, the same result as for a new key; otherwise
	 * the earlier String value is returned.
	 */
	public String setValue(String key, String v) {
		if ((key == null) || (v == null)) { return null ; }
		
		String prev = props.getProperty(key) ;
		props.put(key, v) ;
		
		return prev ;
	}
	
	public void setProperty(String key, String v) {
		setValue(key, v) ;
	}
	
	public String getProperty(String key) {
		return getValue(key, null) ;
	}
	
	public String getProperty(String key, String def) {
		return getValue(key, def) ;		
	}
	
	public Properties getPropertyActual() {
		return props ;
	}
	
	public Set<Map.Entry<Object,Object>> getEntries() {
		return props.entrySet() ;
	}
	
	public Enumeration<?> getKeys() {
		return props.propertyNames() ;
	}
	
	public String toString() {
		StringWriter sw = new StringWriter() ;
		// store writes a comment header line before the escaped entries; an IOException yields
		// null instead of text.
		try { props.store(sw, null) ; } catch (IOException e) { return null ; }
		
		return sw.toString() ;
	}
	
	public String toXML(boolean noDocHeaders) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream() ;
		try {
			props.storeToXML(baos, null) ;
			
			String xml = baos.toString() ;
			if (noDocHeaders) {
				// Drops the XML declaration and DOCTYPE when <properties> is found past position
				// 0, leaving the fragment that fromXML wraps again on input.
				int n = xml.indexOf("<properties>") ;
				if (n > 0) {
					xml = xml.substring(n) ;
				}
			}
			
			return xml ;
		} catch (Exception e) { return null ; }
	}
	
	public boolean fromXML(String xml) {
		if (xml == null) { return false; }
		
		// A fragment without a declaration, such as the output of toXML(true), gets the
		// declaration and DOCTYPE prepended so loadFromXML accepts it.
		if (xml.indexOf("?xml") < 0) {
			xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
				  + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">"
				  + xml ;
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes()) ;
		
		try {
			// loadFromXML adds to the existing entries instead of clearing them; any parse failure
			// returns false.
			props.loadFromXML(bais) ;
			
			return true ;
		} catch (Exception e) { return false ; }
		
	}
	
	public boolean fromKeyValueList(List<String> keyValues) {
		props.clear() ;
		if (keyValues == null) { return true ; }
		
		StringBuilder ns = new StringBuilder() ;
		// Example: the list a=1, b=2 becomes "a=1\nb=2\n", which fromString clears the table for
		// and then loads.
		for (String kv : keyValues) {	    
			ns.append(kv).append("\n") ;
		}
		
		return fromString(ns.toString()) ;
	}
	
	public List<String> toKeyValueList() {
		
		List<String> l = new ArrayList<String>() ;
		
		for (Object n : props.keySet()) {
			String k = (String)n ;
			String v = props.getProperty(k) ;			
			
			// getProperty returns null for non-String values, so such entries are left out; the
			// list order follows the table's iteration order.
			if (v != null) {
				l.add(new StringBuilder().append(k).append("=").append(v).toString()) ;
			}
		}
		
		return l ;
	}
	
	public boolean fromString(String v) {
		props.clear() ;
		
		// A null input leaves the table empty and still counts as success.
		if (v == null) { return true ; }
		
		StringReader sr = new StringReader(v) ;
		
		try {
			props.load(sr) ;
			return true ;
		} catch (IOException e) { return false ; }
	}
	
}
