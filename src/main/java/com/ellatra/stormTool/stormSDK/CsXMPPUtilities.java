/*
 * Splits and builds identifiers of the form user@domain/resource; each getter returns null when
 * its part can't be located.
 */
package com.ellatra.stormTool.stormSDK;

public class CsXMPPUtilities {
	
	private CsXMPPUtilities() {}
	
	public static String userFromUserID(String userID) {
		if (CsFormat.isEmpty(userID)) { return null ; }
		
		int n = userID.indexOf('@') ;
		
		// The '@' must not be the first character: "@host" gives null.
		if (n > 0) { return userID.substring(0, n) ; }
		
		return null ;
	}
	
	public static String domainFromUserID(String userID) {
		if (CsFormat.isEmpty(userID)) { return null ; }
		
		int n = userID.indexOf('@') ;
		int l = userID.lastIndexOf('/') ;
		
		if (n > 0) {
			// For "user@host/res", n=4 and l=9, giving "host"; a '/' that comes before the '@'
			// gives null.
			if ((l > 0) && (l > n)) { return userID.substring(n+1,l) ; }
			
			if (l < 0) { return userID.substring(n+1) ;	}
		}
		
		return null ;
	}
	
	public static String resourceFromUserID(String userID) {
		if (CsFormat.isEmpty(userID)) { return null ; }
		
		int n = userID.indexOf('@') ;
		int l = userID.lastIndexOf('/') ;
		
		// Example: "user@host/res" gives "res"; without a '/' after the '@' the result is null.
		if ( (n > 0) && (l > 0) && (l > n) ) {
			
			if (l > 0) {
				if (l > n) { return userID.substring(l+1) ; }
			}
		}
		
		return null ;
	}
	
	/**
	 * A null user yields null, and the resource is appended only when a domain is present.
	 */
	public static String makeUserID(String user, String domain, String resource) {
		if (user == null) { return null ; }
		
		StringBuilder sb = new StringBuilder(user) ;
		
		if (!CsFormat.isEmpty(domain)) {
			sb.append("@").append(domain) ;
			if (!CsFormat.isEmpty(resource)) {
				sb.append("/").append(resource);
			}
		}
		
		return sb.toString() ;
	}
	
}
