/*
 * Starts the desktop session: main creates a CsSessionDesktop2, sets it up with the working
 * directory, prints its version and returns, while close shuts down that shared session.
 */
package com.ellatra.stormTool.stormDesktop;

public class StormDesktop{
	
	private static CsSessionDesktop2	sessionDesktop2;
	private static String			commonDir;
	
	public static void main(String[] args){
		 commonDir = System.getProperty("user.dir");  
		 System.out.println("*");
		 sessionDesktop2 = new CsSessionDesktop2();
		 System.out.println("*");
		 sessionDesktop2.setup(commonDir);  
		 System.out.println("*");
		 System.out.println("Storm:SessionDesktop "+sessionDesktop2.getVersion());
		 System.out.println("--START");		 
	}
	public void close(){
		sessionDesktop2.close();
	}

}
