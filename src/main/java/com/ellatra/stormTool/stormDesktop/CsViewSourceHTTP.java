/*
 * Reads an HTTP byte stream on a background thread, cuts out JPEG frames between the 0xFF 0xD8
 * start marker and the 0xFF 0xD9 end marker, and decodes them with ImageIO into an image that the
 * view paints through drawImage. The capture thread and the painting code share that image under
 * imageLock, and errorText holds the latest status text. Call setup before start, because reading
 * the properties needs the view's ID. End of stream, errors and five seconds without frames all
 * drop the connection, and the loop then reconnects with a growing delay; restart and update
 * reload settings and reconnect the same way.
 */
package com.ellatra.stormTool.stormDesktop;

import com.ellatra.stormTool.stormSDK.CsFormat;
import com.ellatra.stormTool.stormSDK.CsProperties;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;

import javax.imageio.ImageIO;

public class CsViewSourceHTTP  implements IsViewSource {
	private CsView view;
	private BufferedImage 		image;
	/**
	 * Guards image, which the capture thread replaces while the painting thread reads it.
	 */
	private Object 				imageLock = new Object();
	private String				errorText;
	
	private String urlString;
	private URL url;
	private String auth;
	private String userName;
	private String password;

	/**
	 * Ends the capture loop once set; start clears it again with a new capture thread.
	 */
	private volatile boolean	stopped;
	
	private HttpURLConnection 	conn;
	private BufferedInputStream	httpIn;
	/**
	 * Collects the bytes of the frame being read; it is cleared at each start marker.
	 */
	private ByteArrayOutputStream	jpgOut;
	/**
	 * Milliseconds between decoded frames, taken from the FPS property.
	 */
	private int					fpsInterval;
	private long				nextFrameTS;
	/**
	 * Last size seen by updateSize, so the view is told only when it changes.
	 */
	private int iWSet;
	private int iHSet;

	private	volatile _CaptureThread	captureT;
	
	/**
	 * With these values a failed connect waits 1000 ms, the next failure 3000, then 5000 and so on
	 * up to 20000; a successful connect goes back to 1000.
	 */
	private static final int DELAY_RECONNECT_START = 1000; 
	/**
	 * Set after an exception in the capture loop; the first reconnect after it is immediate, and
	 * only if that fails is the wait 5000 ms.
	 */
	private static final int DELAY_RECONNECT_EXCEPTION = 5000;
	private static final int DELAY_RECONNECT_INC = 2000; 
	private static final int DELAY_RECONNECT_MAX = 20000;
	private static final int INTERVAL_NODATATIMEOUT = 5000;
	private final static int DEFAULT_FPS = 10;
	
	/**
	 * The thread is only created here; start runs it.
	 */
	public CsViewSourceHTTP(){
		image = null;

		jpgOut = new ByteArrayOutputStream(8192);
		captureT = new _CaptureThread();
		errorText = "Starting";
	}

	/**
	 * view is stored first because fromProps builds its keys from view.getID().
	 */
	public boolean setup(CsView view, CsProperties props){
		this.view = view;
		fromProps(props);
		return true;
	}
	
	/**
	 * Starts the thread only if it is not already running; after a stop a new thread takes over,
	 * and the old one ends as it is no longer the current one.
	 */
	public boolean start(){
		if (stopped){ stopped = false; captureT = new _CaptureThread(); }
		if (!captureT.isAlive()){
			captureT.start();
		}
		return true;
	}
	
	public boolean stop(){
		stopCaptureThread();
		return true;
	}
	
	/**
	 * Reloads settings and drops the connection; the loop's next pass reconnects with the new URL.
	 */
	public boolean restart(CsProperties props){
		fromProps(props);
		captureT.reset();
		return true;
	}
	
	public boolean update(CsProperties props){
		fromProps(props);
		captureT.reset();
		return true;
	}

	public String getError(){
		return errorText;
	}
	/**
	 * Keys take the form View.<id>.URL; a null props leaves every setting as it was.
	 */
	private void fromProps(CsProperties props){
		if (props == null) return;
		urlString = props.getValue("View." +view.getID()+"."+"URL", null);
		auth = props.getValue("View." +view.getID()+"."+"Authentication", null);
		userName = props.getValue("View." +view.getID()+"."+"Username", null);
		password = props.getValue("View." +view.getID()+"."+"Password", null);

		// On a bad URL the method returns before the FPS line, so url and fpsInterval keep their
		// old values.
		try{url = new URL(urlString);}
		catch (MalformedURLException e){System.out.println("Invalid URL"); return;}
		
		String fpsS = props.getValue("View." +view.getID()+"."+"FPS", null);
		// Integer division: the default 10 gives 100 ms, 25 gives 40 ms and 3 gives 333 ms. CsView
		// writes FPS 0 when none was set, which also takes the default.
		int fps = CsFormat.intFromString(fpsS, DEFAULT_FPS);
		fpsInterval = 1000 / (fps > 0 ? fps : DEFAULT_FPS);
	}
	/**
	 * Used by stop and by the shutdown hook; the shown image is cleared before the connection is
	 * closed.
	 */
	private void stopCaptureThread(){
		stopped = true;
		imageNull();
		if (captureT != null) captureT.close();
	}
	/**
	 * The view is told the size is 0 by 0 so it stops showing a frame, and the remembered size is
	 * cleared so the next frame reports its size again.
	 */
	private void imageNull(){
		synchronized(imageLock){image = null; iWSet = 0; iHSet = 0;}
		view.updateImage(0,0,false); 
	}
	
	/**
	 * Holding the lock keeps the capture thread from swapping the image mid-draw; false means
	 * there is no frame yet.
	 */
	public boolean drawImage(Graphics2D g, int ix, int iy, int iw, int ih){
		synchronized(imageLock){
			if (image == null) return false;
			g.drawImage(image, ix, iy, iw, ih, null);
			return true;
		}
	}
	/**
	 * Called from useFrame while imageLock is held; the view gets the image's own size, and only
	 * when w or h differs from the last call.
	 */
	public void updateSize(int w, int h){
		if (w != iWSet || h != iHSet){
			view.updateImage(image.getWidth(), image.getHeight(), true);
			iWSet = w;
			iHSet = h;
		}
	}
	public void refresh(){
		view.repaint();
	}

	public void keyPressed(KeyEvent e){}
	public void keyReleased(KeyEvent e){}
	public void keyTyped(KeyEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}
	public void mousePressed(MouseEvent e){}
	public void mouseDragged(MouseEvent e){}
	public void mouseMoved(MouseEvent e){}
	public void mouseWheelMoved(MouseWheelEvent e){}
	
	
	// ==========  CAPTURE THREAD   ===============================
	private class _CaptureThread extends Thread{
		/**
		 * The previous and current stream bytes, compared to find the two-byte markers.
		 */
		private int prev, cur;
		
		public _CaptureThread(){
			setDaemon(true);                                           // Daemon thread
			setName("ViewSourceHTTP");
			// Each capture thread adds its own hook, so the connection is closed when the JVM
			// exits.
			_Shutdown sd = new _Shutdown(); 
			Runtime.getRuntime().addShutdownHook(sd);                 // Register shutdown
		}
		/**
		 * Disconnects before closing the streams; if conn is still null the NullPointerException
		 * is caught and the streams are left as they are.
		 */
		public void close(){
			try{
				conn.disconnect();
				jpgOut.close();
				httpIn.close();

				errorText = "Closed";
			} catch (IOException e){
				errorText = "Close Error";
				System.out.println("Error closing: "+e.getMessage());
			} catch (NullPointerException e){
				errorText = "Close Error Null";
				System.out.println("Error closing (Null): "+e.getMessage());
			}
			refresh();
			System.out.println("Disconnected from: "+urlString);
		}
		/**
		 * Setting httpIn to null is what makes run reconnect on its next pass; the markers are
		 * cleared so a stale 0xFF cannot pair with the first new byte.
		 */
		public void reset() {
			try{
				if (conn != null) conn.disconnect();
				if (httpIn != null) {
					httpIn.close(); 
					httpIn = null;
				}
				if (jpgOut != null) jpgOut.reset();
				prev = 0; cur = 0;
				imageNull();
				refresh();
			} catch (IOException e){
				System.out.println("Error resetting: " + e.getMessage());
			}
		}
		public boolean open() {
			errorText = "Connecting";
			try {
				conn = (HttpURLConnection) url.openConnection();
            	// Boolean.parseBoolean accepts "true" in any case and treats null or anything else
            	// as false; the Authenticator is set on this connection only and answers its
            	// server's challenges with the configured user name and password.
            	if (Boolean.parseBoolean(auth)) {
            	    conn.setAuthenticator(new Authenticator() {
            	    	protected PasswordAuthentication getPasswordAuthentication() {
            	    		return new PasswordAuthentication(userName, password.toCharArray());  
            	    	}
            	    });
            	}
				// getInputStream sends the request, so connection and HTTP errors surface here and
				// make open return false.
				httpIn = new BufferedInputStream(conn.getInputStream());
				jpgOut.reset();
				prev = 0; cur = 0;
				nextFrameTS  = 0;
				System.out.println("Connected to: "+url);
				errorText = "Connected";
				
				return true;
			} catch (IOException e){
				errorText = "Connection failed";
				return false;
			} catch (Exception ee){
				errorText = "Connection failed";
				return false;
			}
		}
		public void run(){
			// Deadline for the next frame before the stream counts as stalled.
			long noDataTimeoutTS = 0;
			// Earliest time of the next connect attempt.
			long connectTS = 0;
			long reconnectDelay = DELAY_RECONNECT_START;
			
			// False while frames are skipped to hold the FPS rate.
			boolean	keepFrame = true;  
			
			while (!stopped && captureT == this){
				try{
					if (httpIn == null) {
						if (System.currentTimeMillis() > connectTS){
							if (open()){
								reconnectDelay = DELAY_RECONNECT_START;
								noDataTimeoutTS = System.currentTimeMillis() + INTERVAL_NODATATIMEOUT;
							} else {
								connectTS = System.currentTimeMillis() + reconnectDelay;
								reconnectDelay = reconnectDelay + DELAY_RECONNECT_INC;
								if (reconnectDelay > DELAY_RECONNECT_MAX) reconnectDelay = DELAY_RECONNECT_MAX;
							}
						}
						// The short sleep keeps the loop from spinning while disconnected.
						try{Thread.sleep(10);} catch (InterruptedException e){}
	            		continue;
					}
	            	// Reading only when bytes are waiting keeps read from blocking, so stopped and
	            	// the no-data timeout are still checked.
	            	if (httpIn.available() > 0){
	            		if ((cur = httpIn.read()) < 0) {
	    					errorText = "Connection EOF";
	    					System.out.println("End of stream");
	            			reset();
	            			continue;  // end of stream
	            		}
	            		
	            		// Bytes before the first start marker are buffered too, but that marker
	            		// clears them.
	            		if (keepFrame) {
		            		if (prev == 0xff && cur == 0xd8){
		            			jpgOut.reset(); 
		            			jpgOut.write((byte)prev);
		            		}
							jpgOut.write((byte) cur);
	            		}
						// Example with fpsInterval 100: a frame ending at 1000 with nextFrameTS
						// 950 is decoded and nextFrameTS becomes 1100; one ending at 1040 finds
						// 1040 < 1100, so keepFrame turns false, useFrame decodes nothing, and
						// frames go unbuffered until one ends after 1100, after which the next
						// frame is kept.
						if (prev == 0xff && cur == 0xd9){  // end of frame
	                		if (keepFrame) { 
	                			if (System.currentTimeMillis() < nextFrameTS) keepFrame = false;
			                    useFrame();
			                	noDataTimeoutTS = System.currentTimeMillis() + INTERVAL_NODATATIMEOUT;
		            		} else {  // skip frame
		            			if (System.currentTimeMillis() > nextFrameTS) {
		            				keepFrame = true;
		            				noDataTimeoutTS = System.currentTimeMillis() + INTERVAL_NODATATIMEOUT;  
		            			}
		            		}
	            		}
	            		prev = cur;	            		
	            	} else {
	            		if (System.currentTimeMillis() > noDataTimeoutTS) {
	            			errorText = "Connection Timeout";
	            			System.out.println("No data timeout, resetting");
	            			reset();
	            		}
			            try{Thread.sleep(10);} catch (InterruptedException e){}			         
	            	}
				}catch (Exception e){
					errorText = "Connection Problem";
					System.out.println("Exception capturing "+ urlString + "= "+e.getMessage());
					reconnectDelay = DELAY_RECONNECT_EXCEPTION;
					reset();
            	}
			}
		}
	}
	/**
	 * Decodes the buffered bytes only once nextFrameTS has passed; ImageIO.read returns null when
	 * no reader matches, which makes getWidth throw and the catch clear the image.
	 */
	public void useFrame()
	{
       if (System.currentTimeMillis() > nextFrameTS) {
    	  try{
        	ByteArrayInputStream		jpgIn = new ByteArrayInputStream(jpgOut.toByteArray());
            synchronized(imageLock){
                image = ImageIO.read(jpgIn);
            	updateSize(image.getWidth(), image.getHeight());
            }
    	  } catch (Exception e){
    		  errorText = "Convert image";
				System.out.println("Error converting to image="+e.getMessage());
				imageNull();
	      }
		   refresh();
		   // Set even after a failed decode, so the next attempt also waits a full interval.
		   nextFrameTS = System.currentTimeMillis() + fpsInterval; 
       }
	}
	// ==========  SHUTDOWN   ================================
	private class _Shutdown extends Thread{           // Handles shutting down
		public _Shutdown(){}
		/**
		 * Runs at JVM shutdown to stop the loop and close the connection.
		 */
		public void run(){
			stopCaptureThread();
		}
	}
	
}
