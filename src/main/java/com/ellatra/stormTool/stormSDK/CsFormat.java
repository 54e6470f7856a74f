/*
 * Static helpers for turning text into values: defaults for null or empty strings, numbers read
 * from text or JSON values with a fallback, lists split from and joined into delimited strings,
 * and the host and port parts of an address such as "localhost:5900" or "vnc://host:5901". None
 * of them throws; a value that can't be read gives the default, null or 0.
 */
package com.ellatra.stormTool.stormSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CsFormat {
	
	private CsFormat() {} // Static only
	
	public static String ifNull(String v, String def) {
		if (v == null) { return def ; }
		
		return v ;
	}
	
	public static boolean isEmpty(String v) {
		return (v == null) || (v.length() == 0) ;
	}
	
	/**
	 * Surrounding blanks are ignored: " 12 " gives 12, while null, "" and "12a" give def.
	 */
	public static int intFromString(String v, int def) {
		try { return Integer.parseInt(v.trim()) ; } catch (Exception e) { return def ; }
	}
	
	public static double doubleFromString(String v, double def) {
		try { return Double.parseDouble(v.trim()) ; } catch (Exception e) { return def ; }
	}
	
	/**
	 * Takes the JSON parser's numbers (Integer, Long, Double) as they are and parses a String;
	 * null or anything else gives def.
	 */
	public static long longFromObject(Object v, long def) {
		if (v instanceof Number) { return ((Number)v).longValue() ; }
		
		try { return Long.parseLong(((String)v).trim()) ; } catch (Exception e) { return def ; }
	}
	
	/**
	 * True for a whole non-negative number such as a device index "0" or " 2 ", false for a stream
	 * address or file path.
	 */
	public static boolean identifyNumeric(String v) {
		return (v != null) && v.trim().matches("[0-9]+") ;
	}
	
	/**
	 * Splits v at each sep (taken literally, not as a pattern), trims the items and leaves out
	 * empty ones, so "a; b;;c" gives [a, b, c] and null or "" give an empty list. With unique,
	 * an item already in the list is left out too: "k1;k2;k1" gives [k1, k2].
	 */
	public static List<String> listFromStr(String v, String sep, boolean unique) {
		List<String> l = new ArrayList<String>() ;
		if (v == null) { return l ; }
		
		// An empty sep splits nowhere, so v is one item.
		String[] items = isEmpty(sep) ? new String[] { v } : v.split(Pattern.quote(sep)) ;
		for (String item : items) {
			item = item.trim() ;
			if ((item.length() > 0) && !(unique && l.contains(item))) { l.add(item) ; }
		}
		
		return l ;
	}
	
	/**
	 * Joins the items with sep between them; a null list gives "" and null items are left out.
	 */
	public static String strFromList(List<String> l, String sep) {
		StringBuilder sb = new StringBuilder() ;
		if (l == null) { return "" ; }
		
		for (String item : l) {
			if (item == null) { continue ; }
			if (sb.length() > 0) { sb.append(sep) ; }
			sb.append(item) ;
		}
		
		return sb.toString() ;
	}
	
	/**
	 * "vnc://host:5901/x" gives "host", "localhost:5900" gives "localhost" and "host" gives
	 * "host"; null gives null.
	 */
	public static String hostNameIpFromAddress(String address) {
		String a = hostPort(address) ;
		if (a == null) { return null ; }
		
		int n = a.lastIndexOf(':') ;
		if (n >= 0) { return a.substring(0, n) ; }
		
		return a ;
	}
	
	/**
	 * The number after the last ':' of the host part; 0 when there is none or it is not a number.
	 */
	public static int portFromAddress(String address) {
		String a = hostPort(address) ;
		if (a == null) { return 0 ; }
		
		int n = a.lastIndexOf(':') ;
		if (n < 0) { return 0 ; }
		
		return intFromString(a.substring(n + 1), 0) ;
	}
	
	/**
	 * Drops a leading "scheme://" and anything from the first '/' after it.
	 */
	private static String hostPort(String address) {
		if (address == null) { return null ; }
		
		String a = address.trim() ;
		int n = a.indexOf("://") ;
		if (n >= 0) { a = a.substring(n + 3) ; }
		
		n = a.indexOf('/') ;
		if (n >= 0) { a = a.substring(0, n) ; }
		
		return a ;
	}
	
}
