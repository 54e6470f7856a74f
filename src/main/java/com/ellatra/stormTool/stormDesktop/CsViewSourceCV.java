/*
 * Supplies a view with live frames from an OpenCV capture, opened either by device number or by a
 * string from the view's URL property. One daemon capture thread loads the native libraries and
 * then loops. It opens the camera whenever the capture is null or closed, at most once per
 * DELAY_OPEN, and otherwise grabs frames, retrieving and decoding at most one per FPS interval
 * into a BufferedImage held under imageLock for drawImage. The shared runStatus (0 idle, 1 ready,
 * 2 begin) and resetFlag coordinate that loop with close and reset, which stop, restart and update
 * call from other threads. setup must run first, because fromProps and imageNull use the view.
 */
package com.ellatra.stormTool.stormDesktop;

import com.ellatra.stormTool.stormSDK.CsFormat;
import com.ellatra.stormTool.stormSDK.CsProperties;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfInt;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.videoio.VideoCapture;
import org.opencv.videoio.Videoio;

/**
 * Key and mouse handlers below are empty, so this source ignores user input.
 */
public class CsViewSourceCV implements IsViewSource
{
	private CsView view;
	private BufferedImage image;
	/**
	 * Guards image: drawImage, imageNull and the frame decode in grabFrame all synchronize on it,
	 * so a frame is never swapped mid-draw.
	 */
	private Object imageLock;
	/**
	 * Status text for getError, overwritten at each transition such as library load failure, open
	 * failure, grab error or close.
	 */
	private String errorText;
	private String vidDevStr;
	private int vidDev;
	/**
	 * Set by stopCaptureThread, which ends the run loop; start clears it with a new capture thread.
	 */
	private volatile boolean stopped;
	private VideoCapture cvCapture;
	private Mat cvImage;
	private MatOfInt cvCompressionParms;
	private String cvCompressionType;
	private MatOfByte cvMatOfByte;
	/**
	 * True only after run has loaded both native libraries; while false the loop never touches the
	 * camera.
	 */
	private boolean cvReady;
	/**
	 * Hand-off state: 0 idle (the camera may be opened), 1 ready, 2 begin (a grab, retrieve, open
	 * or teardown is in progress and the others must wait).
	 */
	private volatile int runStatus = 0;
	/**
	 * Raised by close and reset so grabFrame returns early instead of starting another grab;
	 * cleared once teardown ends.
	 */
	private volatile boolean resetFlag = false;
	/**
	 * Milliseconds between decoded frames, 1000/fpsSet, e.g. 15 FPS gives 66 ms after integer
	 * division.
	 */
	private int fpsInterval;
	private int fpsSet;
	/**
	 * Earliest time grabFrame may retrieve and decode again; frames grabbed before then are
	 * dropped.
	 */
	private long nextFrameTS;
	/**
	 * Last size reported to the view; close and reset zero it so the next decoded frame reports
	 * its size again.
	 */
	private int iWSet;
	private int iHSet;
	private volatile _CaptureThread captureT;
//------------------------------------------------------------------------------------------------//
	private static final int	DELAY_OPEN = 2000; 
	/**
	 * Back-off in milliseconds before reopening after a grab or decode error, longer than the
	 * DELAY_OPEN spacing between ordinary open attempts.
	 */
	private static final int	DELAY_ERROR = 10000; 
	/**
	 * Fallback passed to intFromString when reading the FPS property.
	 */
	private static final int	DEFAULT_FPS = 15;  
//------------------------------------------------------------------------------------------------//
	public CsViewSourceCV()
	{
		imageLock = new Object();
		image = null;
		// Creating the thread here also registers its shutdown hook, once per source.
		captureT = new _CaptureThread();
		errorText = "Starting";
		cvReady = false;
	}
//------------------------------------------------------------------------------------------------//		
	public boolean setup(CsView view, CsProperties props)
	{
		this.view = view;

		fromProps(props);
		
		return true;
	}
//------------------------------------------------------------------------------------------------//	
	public boolean start()
	{
		// Starts the capture thread only if it is not already alive; after a stop a new thread
		// takes over, and the old one ends as it is no longer the current one.
		if (stopped) { stopped = false; captureT = new _CaptureThread(); }
		if (!captureT.isAlive())
			captureT.start();

		return true;
	}
//------------------------------------------------------------------------------------------------//
	public boolean stop()
	{
		stopCaptureThread();

		return true;
	}
//------------------------------------------------------------------------------------------------//
	public boolean restart(CsProperties props)
	{
		// New settings take effect because reset releases the camera, and the run loop then
		// reopens it through open with the fresh vidDevStr and fpsSet.
		fromProps(props);
	
		captureT.reset();
	
		return true;
	}
//------------------------------------------------------------------------------------------------//
	public boolean update(CsProperties props)
	{
		fromProps(props);
	
		captureT.reset();
	
		return true;
	}
//------------------------------------------------------------------------------------------------//
	public String getError()
	{
		return errorText;
	}
//------------------------------------------------------------------------------------------------//
	private void fromProps(CsProperties props)
	{
		if (props == null) return;

		// Holds either a device number or another source string; open picks the branch with
		// identifyNumeric.
		vidDevStr = props.getValue("View." + view.getID() + "." + "URL", null);

		String fpsS = props.getValue("View." + view.getID() + "." + "FPS", null);
		fpsSet = CsFormat.intFromString(fpsS, DEFAULT_FPS);
		// CsView writes FPS 0 when none was set, which also takes the default.
		if (fpsSet <= 0) fpsSet = DEFAULT_FPS;
		// Example: FPS 25 gives 1000/25 = 40 ms between decoded frames.
		fpsInterval = 1000/fpsSet; 
		System.out.println("Setting FPS interval to " + fpsInterval + " using " + fpsSet);
	}
//------------------------------------------------------------------------------------------------//
	private void stopCaptureThread()
	{
		// Set before close so the run loop ends instead of reopening the camera afterwards.
		stopped = true;
		imageNull();

		if (captureT != null)
			captureT.close();
	}
//------------------------------------------------------------------------------------------------//
	private void imageNull()
	{
		synchronized(imageLock)
		{
			//For safety, lock when accessing the image
			image = null;
		}

		// Reports a zero size with false so the view knows there is nothing to draw.
		view.updateImage(0, 0, false);	
	}
//------------------------------------------------------------------------------------------------//
	public boolean drawImage(Graphics2D g, int ix, int iy, int iw, int ih)
	{	
		synchronized(imageLock)
		{
			//For safety, lock when accessing the image
			if (image == null) 
				return false;
	
			g.drawImage(image, ix, iy, iw, ih, null);
		}
		return true;
	}
//------------------------------------------------------------------------------------------------//
	public void updateSize(int w, int h)
	{
		//Only tell the view when the size has changed
		if (!((w == iWSet)&&(h == iHSet)))
		{
			// Called from grabFrame while imageLock is held, with the size of the frame just
			// decoded. Example: the first 640x480 frame after a reset finds iWSet 0, reports and
			// stores 640x480, and later frames of that size skip this.
			view.updateImage(image.getWidth(), image.getHeight(), true);
			iWSet = w;
			iHSet = h;
		}
	}
//------------------------------------------------------------------------------------------------//
	public void refresh()
	{
		// The repaint makes the view call drawImage, which shows the latest decoded frame.
		view.repaint();
	}
//------------------------------------------------------------------------------------------------//		
	public void keyPressed(KeyEvent e)
	{

	}
//------------------------------------------------------------------------------------------------//		
	public void keyReleased(KeyEvent e)
	{
	}
//------------------------------------------------------------------------------------------------//		
	public void keyTyped(KeyEvent e)
	{

	}
//------------------------------------------------------------------------------------------------//	
	public void mouseEntered(MouseEvent e)
	{
	}
//------------------------------------------------------------------------------------------------//		
	public void mouseExited(MouseEvent e)
	{
	}
//------------------------------------------------------------------------------------------------//		
	public void mouseReleased(MouseEvent e)
	{
	}
//------------------------------------------------------------------------------------------------//		
	public void mousePressed(MouseEvent e)
	{
	}
//------------------------------------------------------------------------------------------------//		
	public void mouseDragged(MouseEvent e)
	{
	}
//------------------------------------------------------------------------------------------------//		
	public void mouseMoved(MouseEvent e)
	{
	}	
//------------------------------------------------------------------------------------------------//		
	public void mouseWheelMoved(MouseWheelEvent e)
	{
	}
//------------------------------------------------------------------------------------------------//
	private class _CaptureThread extends Thread
	{
		/**
		 * Earliest time the loop may call open again; it starts at 0, so the first pass opens at
		 * once.
		 */
		long openTS; 

		public _CaptureThread()
		{
			// Daemon, so this loop does not keep the JVM alive; the shutdown hook releases the
			// camera on exit.
			setDaemon(true);
			setName("ViewSourceCV");

			_Shutdown sd = new _Shutdown();
			Runtime.getRuntime().addShutdownHook(sd);
		}
//------------------------------------------------------------------------------------------------//
		public boolean open()
		{
			// Try and get a lock that it is safe to open
			//i.e not BEGIN
			while (runStatus == 2) 
			{
				// Waits while a grab, retrieve or teardown holds the begin state.
				try{Thread.sleep(20);}catch(InterruptedException e){e.printStackTrace();};
			}

			// Claims begin so close, reset and the loop hold off until open returns.
			runStatus = 2;	//BEGIN

			//Called by the capture loop when the camera is missing or not open
			try
			{
				// Fresh destination matrix that retrieve fills in grabFrame.
				cvImage = new Mat();

				double horizontalSet = 640;
				double verticalSet = 480;
				double targetFPS = 10;

				if (CsFormat.identifyNumeric(vidDevStr))
				{
					System.out.println("vidDevStr Direct is " + vidDevStr);
					//Device number
					vidDev = CsFormat.intFromString(vidDevStr, 0);

					// Index constructor whose second argument is OpenCV's capture API preference,
					// DirectShow.
					cvCapture = new VideoCapture(vidDev, Videoio.CAP_DSHOW);

					//Frame size
					cvCapture.set(Videoio.CAP_PROP_FRAME_WIDTH, horizontalSet); 	//Frame width
					cvCapture.set(Videoio.CAP_PROP_FRAME_HEIGHT, verticalSet); //Frame height

					//Frame buffer size
					cvCapture.set(Videoio.CAP_PROP_BUFFERSIZE, 5);

					//Frame rate
					targetFPS = fpsSet;
					// The configured FPS is only a request; the log below prints what the device
					// reports back.
					cvCapture.set(Videoio.CAP_PROP_FPS, targetFPS); 	//FPS
				}
				else
				{
					System.out.println("vidDevStr Other is " + vidDevStr);
					// Source opened by string, with any capture API.
					cvCapture = new VideoCapture(vidDevStr, Videoio.CAP_ANY);

					System.out.println("CV Buffer size is now " + cvCapture.get(Videoio.CAP_PROP_BUFFERSIZE));
					cvCapture.set(Videoio.CAP_PROP_BUFFERSIZE, 5);
				}

				// get returns the values the device accepted, which may differ from the 640x480
				// requested.
				System.out.println("Video Capture being done at " + cvCapture.get(Videoio.CAP_PROP_FRAME_WIDTH) + " x " + cvCapture.get(Videoio.CAP_PROP_FRAME_HEIGHT) + " at FPS " + cvCapture.get(Videoio.CAP_PROP_FPS));

				System.out.println("CV Buffer size is now " + cvCapture.get(Videoio.CAP_PROP_BUFFERSIZE));

				//Prepare compression paramaters
				cvCompressionParms = new MatOfInt(); 
				cvCompressionType = ".jpg";

				//JPEG quality 90
				int[] parmArray = new int[2];
				parmArray[0] = Imgcodecs.IMWRITE_JPEG_QUALITY;
				parmArray[1] = 90;
				// imencode takes id/value pairs; this array is a single pair.
				cvCompressionParms.fromArray(parmArray);

				cvMatOfByte = new MatOfByte();

				// Only an opened capture counts as success; otherwise state goes back to idle and
				// the loop retries after openTS.
				if (cvCapture.isOpened())
				{
					runStatus = 1;	//READY

					System.out.println("Camera open success true - backend " + cvCapture.getBackendName() );

					return true;
				}
				else
					System.out.println("Camera open success false");

				errorText = "Camera open failed";
				imageNull();

				runStatus = 0;	//IDLE

				return false;
			}
			catch (Exception e)
			{
				System.out.println("Camera open failed");
				e.printStackTrace();

				errorText = "Camera open failed";
				imageNull();

				// Same outcome as a failed open: status text, cleared image and idle state.
				runStatus = 0;	//IDLE

				return false;
			}
		}
//------------------------------------------------------------------------------------------------//
		public void close()
		{
			// Unlike reset, this tolerates a null capture, and it stops waiting on begin once the
			// capture has been null for 11 checks.
			System.out.println("Entering close status " + vidDevStr);

			//Indicate that we want the action to close
			resetFlag = true;

			//Wait while the frame grabber is busy (BEGIN)
			//Only gives up after a number of waits once the camera is null
			int check = 0;
			// Example: with cvCapture null and runStatus held at 2, check grows on each 50 ms
			// pass, so the wait ends after about 550 ms.
			while ((runStatus == 2) & (check < 11))
			{
				System.out.println("LOCK " + vidDevStr);
				try {Thread.sleep(50);} catch (InterruptedException e) {};
	
				if (cvCapture == null)
					check++;
			}

			//Force ourselves into BEGIN so the frame grabber doesn't start again
			runStatus = 2;

			//Wait a little for anything still running to complete
			try {Thread.sleep(20);} catch (InterruptedException e) {};

			System.out.println("Closed status");

			//Now safe to close the camera
			try
			{
				errorText = "Closed";
				System.out.println("Close: Check Open");
				if (cvCapture != null)
				{		
					if (cvCapture.isOpened())
					{
						System.out.println("Close: Fire Release");
						cvCapture.release();
						System.out.println("Camera released (close)");
					}
				}
				else
				{
					System.out.println("Close: Camera was null");
				}
				// Dropped so nothing later uses the released capture.
				cvCapture = null;

				imageNull();
				System.out.println("Close: Null");
	
				refresh();
				System.out.println("Close: Refresh");	

				// Forces the next decoded frame to report its size again.
				iWSet = 0;
				iHSet = 0;

				//Unset this only once the camera is closed
				resetFlag = false;

				//IDLE - the camera can be opened again
				runStatus = 0;
				System.out.println("Close: Status 0");
			}
			catch(Exception e)
			{
				System.out.println("Close: Exception");

				e.printStackTrace();

				resetFlag = false;
				// Even on failure, the flags are returned to their idle values.
				runStatus = 0;
			}
		}
//------------------------------------------------------------------------------------------------//
		public void reset()
		{
			//We get here when CV breaks or the view is restarted or updated
			System.out.println("Entering reset status " + vidDevStr);

			//Indicate that we want the action to cycle
			resetFlag = true;

			//Wait while the frame grabber is busy (BEGIN)
			while (runStatus == 2)
				try {Thread.sleep(20);} catch (InterruptedException e) {};

			//Force ourselves into BEGIN so the frame grabber doesn't start again
			runStatus = 2;

			//Wait a little for anything still running to complete
			try {Thread.sleep(50);} catch (InterruptedException e) {};

			//Now safe to close the camera
			try
			{
				System.out.println("Reset: Check Open");
				// Assumes a capture exists; if it is null the exception lands in the catch, which
				// still restores idle state.
				if (cvCapture.isOpened())
				{
					System.out.println("Reset: Fire Release");
					cvCapture.release();
					System.out.println("Camera released (reset)");
				}

				imageNull();
				System.out.println("Reset: Null");

				refresh();
				System.out.println("Reset: Refresh");

				//Give the refresh time to work
				Thread.sleep(500);
				// The wait before this print lets the blank repaint run before the loop may
				// reopen.
				System.out.println("Reset: Sleep");

				// Forces the next decoded frame to report its size again.
				iWSet = 0;
				iHSet = 0;

				//Unset this only once the camera is closed 
				resetFlag = false;

				//IDLE - the camera can be opened again
				runStatus = 0;
				System.out.println("Reset: Status 0");
			}
			catch(Exception e)
			{
				System.out.println("Reset: Exception");

				e.printStackTrace();

				resetFlag = false;
				runStatus = 0;
			}
		}
//------------------------------------------------------------------------------------------------//
		public void run()
		{
			// Stays false if either library fails to load, and the loop then only sleeps until
			// stopped.
			cvReady = false;

			//Allow the CV library to be unavailable
			try
			{
				System.out.println("Using native " + Core.NATIVE_LIBRARY_NAME);
				// Loads the OpenCV native library by the name the Java binding exposes.
				System.loadLibrary(Core.NATIVE_LIBRARY_NAME);

				// Second native library, shipped only with the Windows build; UnsatisfiedLinkError
				// from either load is caught below.
				if (System.getProperty("os.name").startsWith("Windows"))
					System.loadLibrary("opencv_ffmpeg410_64");

				cvReady = true;
			}
			catch(Exception | UnsatisfiedLinkError e)
			{
				errorText = "Error loading CV library";
			}

			while (!stopped && captureT == this)
			{
				// Skips all camera work while open, close, reset or a grab holds begin.
				if (cvReady && !(runStatus == 2))
				{
					try
					{
						if (cvCapture == null)
						{
							//No camera yet - open it, but not more often than every DELAY_OPEN
							if (System.currentTimeMillis() > openTS)
							{
								System.out.println("run cvCapture is null fired");
								// The result of open is not checked; the DELAY_OPEN spacing
								// applies whether or not it succeeded.
								open();
	
								//Prevent open from firing for a while after opening
								openTS = System.currentTimeMillis() + DELAY_OPEN;
							}
						}
						else if (!cvCapture.isOpened())
						{
							if (System.currentTimeMillis() > openTS)
							{
								System.out.println("run cvCapture is not open fired");
								open();
	
								//Prevent open from firing for a while after opening
								openTS = System.currentTimeMillis() + DELAY_OPEN;
							}
						}
						else
						{
							// The capture is open, so grab and possibly decode a frame.
							grabFrame();
						}
					}
					catch (Exception e)
					{
						System.out.println("run cvCapture exception");

						e.printStackTrace();

						//Don't try re-open for a while
						errorText = "Error camera grab";
						// Example: an error at time T blocks reopening until T+10000 ms, since
						// reset leaves the capture released and the not-open branch waits on
						// openTS.
						openTS = System.currentTimeMillis() + DELAY_ERROR;

						reset();
					}
				}

				//Sleep a bit
				try{Thread.sleep(10);}catch(InterruptedException e){};
			}
		}
//------------------------------------------------------------------------------------------------//
		public void grabFrame()
		{
			// Taken before grabbing, so a slow grab does not push the following deadline later.
			long newNextFrameTS = System.currentTimeMillis() + fpsInterval;				

			//Grab until a frame is available, unless a close or reset is requested
			while (runStatus != 2)
			{
				//User requested close - give up rapidly
				if (resetFlag) 
					return;

				runStatus = 2;	//BEGIN
				
				// grab can block until the device delivers a frame. A failed grab (device gone, end
				// of a file) goes to the run loop's error path, which releases the source and
				// reopens it after DELAY_ERROR.
				if (cvCapture.grab())
				{
					runStatus = 1;	//READY
					break;
				}

				runStatus = 1;	//READY
				throw new IllegalStateException("grab failed");
			}

			//Only decode a frame once the frame interval has passed
			if (System.currentTimeMillis() > nextFrameTS)
			{
				try
				{
					// Close or reset may have taken begin meanwhile; the retrieve is then skipped.
					if (runStatus == 2)	//BEGIN
						return;

					runStatus = 2;	//BEGIN

					//Retrieve the grabbed frame from the camera
					cvCapture.retrieve(cvImage);

					runStatus = 1;	//READY

					if (!cvImage.empty())
					{				
						//Encode the matrix into image file bytes
						Imgcodecs.imencode(cvCompressionType, cvImage, cvMatOfByte, cvCompressionParms);

						//Transfer the image bytes to an input stream (to avoid using disk)
						ByteArrayInputStream bais = new ByteArrayInputStream(cvMatOfByte.toArray()); 
	
						//Inflate the input stream bytes into the internal Buffered Image
						synchronized(imageLock)
						{
							// Decoding the JPEG bytes turns the OpenCV matrix into the
							// BufferedImage that drawImage paints.
							image = ImageIO.read(bais);	

							updateSize(image.getWidth(), image.getHeight());
						}
						// Repaint outside the lock so the painting thread can take imageLock in
						// drawImage.
						refresh();
					}
				}
				catch(Exception e)
				{
					System.out.println("Error camera get image");
					System.out.println(e.getMessage());

					//Don't try re-open for a while
					errorText = "Error camera get image";
					openTS = System.currentTimeMillis() + DELAY_ERROR;

					reset();
				}

				// Advanced even after a failed decode, so there is at most one retrieve per
				// interval.
				nextFrameTS = newNextFrameTS;
			}

			//Grab a few more frames so the buffered ones don't get stale
			int maxLoops = 2; 

			//Limit the loops so it can't hang
			for (int i = 0; (i < maxLoops) && (runStatus != 2); i++)
			{
				//User requested close - give up rapidly
				if (resetFlag) 
					return;

				// Each extra grab drops a queued frame so the next retrieve is more recent; at
				// most two, fewer if grab fails or another actor holds begin.
				runStatus = 2;	//BEGIN

				//This could halt a long time
				if (!cvCapture.grab()) 
				{
					runStatus = 1;	//READY
					break;
				}
				runStatus = 1;	//READY
			}
		}
//------------------------------------------------------------------------------------------------//	
	}
//------------------------------------------------------------------------------------------------//
	private class _Shutdown extends Thread
	{
		public _Shutdown()
		{
		}
		
		public void run()
		{
			// Runs at JVM exit and releases the camera through the same path as stop.
			stopCaptureThread();
		}
	}
//------------------------------------------------------------------------------------------------//
}
