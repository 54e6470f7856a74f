/*
 * Creates an always-on-top, translucent session bar across the top of the screen and runs a
 * license check before any window exists. If the check fails, setup shows an error dialog and
 * exits. Mouse presses and releases on the bar's buttons post "ViewAction" events on CsEventBus.
 * handleEventUI receives those events and repaints for a layout change, toggles the sketch-over
 * layer, or turns it off when the view manager asks before it changes the layout. While the
 * sketch-over layer is active, the working area grows to nearly the full screen, and the display
 * panel and focus window pass mouse and key input to it. setup must
 * run before any other method, because it creates the windows, the view manager and the button
 * list that the rest of the class uses.
 */
package com.ellatra.stormTool.stormDesktop;

import com.ellatra.stormTool.stormDesktop.sketchOver.CsSketchOver;
import com.ellatra.stormTool.stormSDK.CsEventBus;
import com.ellatra.stormTool.stormSDK.CsFile;
import com.ellatra.stormTool.stormSDK.CsProperties;
import com.ellatra.stormTool.stormSDK.IsEvent;
import com.ellatra.stormTool.stormSDK.IsEventUISink;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JWindow;

public class CsSessionDesktop2 implements WindowListener , IsEventUISink , KeyListener
{
	private final static String SESSIONDESKTOP_VERSION = "1.21";
	private JFrame parentFrame;	
	private _FocusWindow focusWindow;
	private TransparentWindow container;
	private _DisplayPanel contentPane;
	private CsSketchOver sketchOver;
	private CsViewMan viewMan;		
	/**
	 * callerR starts as an empty rectangle at 0,0 and gets its real bounds on the first paint.
	 * workR and sessionR stay null until setup calls setWorkingArea.
	 */
	private Rectangle workR,sessionR,callerR = new Rectangle();	
	private boolean autoHide;
	private CsProperties props,licenseProps;		//This is the props file				
	private String commonDir;
	private static final String FILENAME_PROPS = "StormSessionDesktop.properties";	
	private static final String FILENAME_LICENSE = "license.txt";
	private final static int SESSIONBAR_HEIGHT = 32;
	private final static int SESSIONBAR_HEIGHT_HIDING = 6;		
	/**
	 * The list order does not control where buttons appear: paintButtons picks each button's x
	 * position from its type.
	 */
	private List<CsMenuButton> buttons;
	/**
	 * hotButton is the button under the pointer and is drawn highlighted. downButton is the button
	 * pressed and not yet released; its action fires on release.
	 */
	private CsMenuButton downButton,hotButton;
	/**
	 * When true, the bar paints only the caller box. A left click on that box flips this flag.
	 */
	private boolean shBarHide = false; 
	/**
	 * Set only by sketchOverShow. It lowers the bar's background alpha from 190 to 90 so the
	 * drawing underneath shows through.
	 */
	private boolean drawMode = false;
	private boolean videoPressed = false;
	private boolean desktopPressed = false;
	/**
	 * When false, paintCallerCount draws nothing, so a hidden bar paints nothing at all.
	 */
	private boolean visible = true;
	

	@Override
	public void handleEventUI(IsEvent event) 
	{
		// Only events named "ViewAction" are handled. A missing Action property reaches
		// viewActionProcess as null, and it ignores null.
		if(event.getName().equals("ViewAction"))
		{
			String action = event.getProperties().getValue("Action",null);
			this.viewActionProcess(action,event);
		}		
	}
	
	/**
	 * <p>Returns the version of the API</p>
	 * */
	public String getVersion() { return SESSIONDESKTOP_VERSION; }
	
	/**
	 * <p>This method performs a license check</p>
	 * @param client
	 * @param serial
	 */
	public boolean licenseCheck(String client, String serial)
	{

		// The serial must give 35 digits and the client 6. arrayStuff pads short input with zeros,
		// so a length mismatch here only happens when arrayStuff rejected the input.
		int[] accessArray=new int[35];
		int[] dsClient=new int[6];
		int[] dsEndDate = new int[6];
		int[] dsStartDate = new int[6];		
		SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		// The time is read once, so every year and month comparison below uses the same instant.
		Date currentDate = new Date(System.currentTimeMillis());
		int i=0;	
		int k=0;
		int m=0;
		int h=0;	
		String sTemp="";
		String sTempB="";
		boolean sysDebug = false;

		// The non-short-circuit | is harmless here because both operands are plain null tests.
		if ((client == null) | (serial == null))
		{
			if (sysDebug){System.out.println("Error 1n");}
			return(false);
		}

		serial = serial.trim();
		client = client.trim();

		int[] arrayComp = arrayStuff(client,6);
		if (arrayComp.length != 6) {if (sysDebug){System.out.println("Error 1");}return(false);}

		accessArray = arrayStuff(serial,35);
		if (accessArray.length != 35) {if (sysDebug){System.out.println("Error 2");}return(false);}

		// The serial is read as seven groups of five digits. In each group, one digit at a
		// group-specific position must equal the last digit of the other four summed with weights
		// 1, 2, 1, 2. Any mismatch returns false.
		m=0;
		
		k=accessArray[0 + m];
		i=accessArray[1 + m];
		i=i+(2 * accessArray[2 + m]);
		i=i+(accessArray[3 + m]);
		i=i+(2 * accessArray[4 + m]);

		sTemp=Integer.toString(i);
		i=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
		if (i != k) {if (sysDebug){System.out.println("Error 3");}return(false);}

		m=5;

		k=accessArray[1 + m];
		i=accessArray[0 + m];
		i=i+(2 * accessArray[2 + m]);
		i=i+(accessArray[3 + m]);
		i=i+(2 * accessArray[4 + m]);

		sTemp=Integer.toString(i);
		i=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
		if (i != k) {if (sysDebug){System.out.println("Error 4");}return(false);}

		m=10;

		k=accessArray[2 + m];
		i=accessArray[0 + m];
		i=i+(2 * accessArray[1 + m]);
		i=i+(accessArray[3 + m]);
		i=i+(2 * accessArray[4 + m]);

		sTemp=Integer.toString(i);
		i=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
		if (i != k) {if (sysDebug){System.out.println("Error 5a");}return(false);}

		m=15;

		k=accessArray[3 + m];
		i=accessArray[0 + m];
		i=i+(2 * accessArray[1 + m]);
		i=i+(accessArray[2 + m]);
		i=i+(2 * accessArray[4 + m]);

		sTemp=Integer.toString(i);
		i=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
		if (i != k) {if (sysDebug){System.out.println("Error 5b");}return(false);}

		m=20;

		k=accessArray[4 + m];
		i=accessArray[0 + m];
		i=i+(2 * accessArray[1 + m]);
		i=i+(accessArray[2 + m]);
		i=i+(2 * accessArray[3 + m]);

		sTemp=Integer.toString(i);
		i=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
		if (i != k) {if (sysDebug){System.out.println("Error 5c");}return(false);}

		m=25;

		k=accessArray[2 + m];
		i=accessArray[0 + m];
		i=i+(2 * accessArray[1 + m]);
		i=i+(accessArray[3 + m]);
		i=i+(2 * accessArray[4 + m]);	

		sTemp=Integer.toString(i);
		i=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
		if (i != k) {if (sysDebug){System.out.println("Error 5d");}return(false);}

		m=30;

		k=accessArray[0 + m];
		i=accessArray[1 + m];
		i=i+(2 * accessArray[2 + m]);
		i=i+(accessArray[3 + m]);
		i=i+(2 * accessArray[4 + m]);

		sTemp=Integer.toString(i);
		i=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
		if (i != k) {if (sysDebug){System.out.println("Error 5e");}return(false);}

		// This is a local table, rebuilt on every call. A 1 marks a position the walk below must
		// skip; each digit taken is then marked so it is not taken twice.
		int deScram[]=new int[]{1,1,0,0,0,0,1,0,0,0,0,0,1,0,0,0,0,0,1,0,0,0,0,0,1,0,0,1,0,0,1,0,0,0,0};
		h = 1;

		// The step length comes from the second serial digit: 0 becomes 5, 1 becomes 6, and any
		// other digit is used as it is.
		k = (int)accessArray[1];
		if (k == 0) {k=5;}
		else {if (k == 1) {k=6;}}

		int normArray[]=new int[28];
		int dsScram[]=new int[]{0,0,0,0};

		normArray[0]=accessArray[1];
		// For each of the remaining 27 slots, h advances k unmarked positions, wrapping from 34
		// back to 0. Marked positions are not counted (m-- undoes their step). The digit found is
		// copied into normArray and then marked.
		for(i=1;i<28;i++)
		{
			for(m=0;m<k;m++)
			{
				h++;
				if(h==35) {h=0;}				
				if(deScram[h] == 1) {m--;}
				
			}
			normArray[i]=accessArray[h];
			deScram[h] = 1;
		}		

		// The first four reordered digits act as a repeating key. Each later digit x is decoded as
		// the last digit of 10+x-key, which is (x-key) mod 10 and stays in 1..19 for single
		// digits.
		for(i=0;i<4;i++){dsScram[i]= normArray[i];}

		// This checks that the fifth reordered digit decodes to the weighted key sum's last digit.
		sTemp=(Integer.toString(10+(normArray[4])-dsScram[0]));
		sTempB=(Integer.toString(dsScram[0]+(dsScram[1]*2)+dsScram[2]+(dsScram[3]*2)));


		if (sTemp.charAt(sTemp.length() - 1) != sTempB.charAt(sTempB.length() - 1)) {if (sysDebug){System.out.println("Error 6a");}return(false);}

		// Decodes six end-date digits from slots 5 to 10, reusing the key digits in the rotating
		// order 1,2,3,0,1,2.
		for(i=0;i<6;i++)
		{
			if (i<1)
			{
				sTemp=(Integer.toString(10+(normArray[5])-dsScram[1])); dsEndDate[0]=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
			}
			else if (i<2)
			{
				sTemp=(Integer.toString(10+(normArray[6])-dsScram[2])); dsEndDate[1]=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
			}
			else if (i<3)
			{
				sTemp=(Integer.toString(10+(normArray[7])-dsScram[3])); dsEndDate[2]=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
			}								
			else if (i<4)
			{
				sTemp=(Integer.toString(10+(normArray[8])-dsScram[0])); dsEndDate[3]=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
			}								
			else if (i<5)
			{
				sTemp=(Integer.toString(10+(normArray[9])-dsScram[1])); dsEndDate[4]=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
			}										
			else
			{
				sTemp=(Integer.toString(10+(normArray[10])-dsScram[2])); dsEndDate[5]=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
			}	
		}

		sTemp=(Integer.toString((normArray[11])+10-dsScram[3]));		
		// The weighted sum of six digits is at most 81, so it has one or two characters. Slot 11
		// must decode to the tens digit, or to '0' for a one-digit sum. Slot 12 must decode to the
		// units digit.
		sTempB=(Integer.toString((dsEndDate[0])+(dsEndDate[1]*2)+(dsEndDate[2])+(dsEndDate[3]*2)+((dsEndDate[4])-0)+(dsEndDate[5]*2)));
		if (sTempB.length() == 1)
		{
			if (sTemp.charAt(sTemp.length() - 1) != '0') {if (sysDebug){System.out.println("Error 6ba");}return(false);}
		}
		else
		{
			if (sTemp.charAt(sTemp.length() - 1) != sTempB.charAt(sTempB.length() - 2)) 
			{
				if (sysDebug){System.out.println(sTemp.charAt(sTemp.length() - 1) +" | "+sTempB.charAt(sTempB.length() - 2));}		
				if (sysDebug){System.out.println("Error 6ba");}		
				return(false);
			}
		}

		sTemp=(Integer.toString((normArray[12])+10-dsScram[0]));
		if (sTemp.charAt(sTemp.length() - 1) != sTempB.charAt(sTempB.length() - 1)) {if (sysDebug){System.out.println("Error 6bb");}return(false);}

		// End date digits read as MMYYYY. The year must be 2019 to 2099 and not earlier than the
		// current year. The month must be 1 to 12.
		i=(dsEndDate[2] *1000)+(dsEndDate[3] * 100)+(dsEndDate[4] * 10)+dsEndDate[5];
		sTempB=yearFormat.format(currentDate);
		k=Integer.parseInt(sTempB);

		if (sysDebug){System.out.println("Verifying " +i +" and " +k);}
		if (!((i > 2018) & (i < 2100) & (k <= i))) {if (sysDebug){System.out.println("Bad end B: " +i);}return(false);}
		if (sysDebug){System.out.println("Valid end B: " +i);}


		m=(dsEndDate[0] *10)+dsEndDate[1];
		sTempB=monthFormat.format(currentDate);
		h=Integer.parseInt(sTempB);

		if (sysDebug){System.out.println("Verifying " +m +" and " +h);}
		if ((m > 12) | (m < 1)) {if (sysDebug){System.out.println("Bad end A: " +m);}return(false);}
		// The month only matters in the end year itself. An end of month 06 passes in May or June
		// of that year and fails from July on.
		if (k == i)
		{
			if (h > m) {if (sysDebug){System.out.println("Bad end Aa: " +m);}return(false);}
			if (sysDebug){System.out.println("Valid end Aa: " +m);}
		}
		if (sysDebug){System.out.println("Valid end A: " +m);}	

		// The client digits come from slots 13 to 18 and use a single units-digit check against
		// slot 19.
		for(i=0;i<6;i++)
		{
			if (i<1)
			{
				sTemp=(Integer.toString(10+(normArray[13])-dsScram[1])); dsClient[0]=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
			}
			else if (i<2)
			{
				sTemp=(Integer.toString(10+(normArray[14])-dsScram[2])); dsClient[1]=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
			}
			else if (i<3)
			{
				sTemp=(Integer.toString(10+(normArray[15])-dsScram[3])); dsClient[2]=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
			}								
			else if (i<4)
			{
				sTemp=(Integer.toString(10+(normArray[16])-dsScram[0])); dsClient[3]=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
			}								
			else if (i<5)
			{
				sTemp=(Integer.toString(10+(normArray[17])-dsScram[1])); dsClient[4]=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
			}										
			else
			{
				sTemp=(Integer.toString(10+(normArray[18])-dsScram[2])); dsClient[5]=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
			}	
		}

		sTemp=(Integer.toString((normArray[19])+10-dsScram[3]));		
		sTempB=(Integer.toString((dsClient[0])+(dsClient[1]*2)+(dsClient[2])+(dsClient[3]*2)+(dsClient[4])+(dsClient[5]*2)));

		if (sTemp.charAt(sTemp.length() - 1) != sTempB.charAt(sTempB.length() - 1)) {if (sysDebug){System.out.println("Error 6c");}return(false);}

		// The six decoded digits and the six client digits are compared as whole numbers, so the
		// client string's digit sequence must match exactly.
		i=(dsClient[0] *100000)+(dsClient[1] * 10000)+(dsClient[2] * 1000)+(dsClient[3] * 100)+(dsClient[4] * 10)+dsClient[5];
		k=(arrayComp[0]*100000)+(arrayComp[1]*10000)+(arrayComp[2]*1000)+(arrayComp[3]*100)+(arrayComp[4]*10)+arrayComp[5];
		if (!(i == k)) {if (sysDebug){System.out.println("Client does not match " +i +" != " +k);}return(false);}



		// Start-date digits come from slots 20 to 25 and use the same two-digit checksum pattern,
		// with slots 26 and 27.
		for(i=0;i<6;i++)
		{
			if (i<1)
			{
				sTemp=(Integer.toString(10+(normArray[20])-dsScram[0])); dsStartDate[0]=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
			}
			else if (i<2)
			{
				sTemp=(Integer.toString(10+(normArray[21])-dsScram[1])); dsStartDate[1]=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
			}
			else if (i<3)
			{
				sTemp=(Integer.toString(10+(normArray[22])-dsScram[2])); dsStartDate[2]=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
			}								
			else if (i<4)
			{
				sTemp=(Integer.toString(10+(normArray[23])-dsScram[3])); dsStartDate[3]=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
			}								
			else if (i<5)
			{
				sTemp=(Integer.toString(10+(normArray[24])-dsScram[0])); dsStartDate[4]=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
			}										
			else
			{
				sTemp=(Integer.toString(10+(normArray[25])-dsScram[1])); dsStartDate[5]=Character.getNumericValue(sTemp.charAt(sTemp.length() - 1));
			}	
		}
		if (sysDebug) System.out.println("DSS "+dsStartDate[0]+dsStartDate[1]+dsStartDate[2]+dsStartDate[3]+dsStartDate[4]+dsStartDate[5]);


		if (sysDebug) System.out.println("normArray "+Integer.toString(normArray[26]));
		if (sysDebug) System.out.println("dsScram "+dsScram[2]);
		sTemp=(Integer.toString((normArray[26])+10-dsScram[2]));
		sTempB=(Integer.toString((dsStartDate[0])+(dsStartDate[1]*2)+(dsStartDate[2])+(dsStartDate[3]*2)+(dsStartDate[4])+(dsStartDate[5]*2)));

		if (sysDebug) System.out.println("sTemp "+sTemp);
		if (sysDebug) System.out.println("sTemp(-1) "+sTemp.charAt(sTemp.length() - 1));
		if (sysDebug) System.out.println("sTempB "+sTempB);
		if (sysDebug)  if (sTempB.length() != 1)
		{
			if (sysDebug) System.out.println("sTempB(-2) "+sTempB.charAt(sTempB.length() - 2));
		}
		else
		{
			if (sysDebug) System.out.println("SHORT = 0");
		}


		if (sTempB.length() == 1)
		{
			if (sTemp.charAt(sTemp.length() - 1) != '0') {if (sysDebug){System.out.println("Error 6da");} if (sysDebug){System.out.println("sTemp Char is "+sTemp.charAt(sTemp.length() - 1));}return(false);}
		}
		else
		{
			if (sTemp.charAt(sTemp.length() - 1) != sTempB.charAt(sTempB.length() - 2)) {if (sysDebug){System.out.println("Error 6da");}return(false);}
		}

		sTemp=(Integer.toString((normArray[27])+10-dsScram[3]));
		if (sTemp.charAt(sTemp.length() - 1) != sTempB.charAt(sTempB.length() - 1)) {if (sysDebug){System.out.println("Error 6db");}return(false);}


		i=(dsStartDate[2] *1000)+(dsStartDate[3] * 100)+(dsStartDate[4] * 10)+dsStartDate[5];
		sTempB=yearFormat.format(currentDate);
		k=Integer.parseInt(sTempB);

		if (sysDebug){System.out.println("Verifying " +i +" and " +k);}
		// The start year must be 2019 to 2099 and not later than the current year. In that same
		// year, the current month must be at or after the start month.
		if (!((i > 2018) & (i < 2100) & (k >= i))) {if (sysDebug){System.out.println("Bad start B: " +i);}return(false);}
		if (sysDebug){System.out.println("Valid start B: " +i);}

		m=(dsStartDate[0]*10)+dsStartDate[1];
		sTempB=monthFormat.format(currentDate);
		h=Integer.parseInt(sTempB);

		if (sysDebug){System.out.println("Verifying " +m +" and " +h);}
		if ((m > 12) | (m < 1)) {if (sysDebug){System.out.println("Bad start A: " +m);}return(false);}
		if (k == i)
		{
			if (h < m) {if (sysDebug){System.out.println("Bad start Aa: " +m);}return(false);}
			if (sysDebug){System.out.println("Valid start Aa: " +m);}
		}
		if (sysDebug){System.out.println("Valid start A: " +m);}

		if (sysDebug){System.out.println("PASS");}
		return(true);

	}

	//Converts the digits of a license string into an array (spaces and dashes are skipped)
	private int[] arrayStuff(String data, int length)
	{
		// Null, empty or nonpositive length returns an empty array, which callers treat as
		// invalid.
		if (((data == null) || data.isEmpty() || (length <= 0)))
		{
			return(new int[0]);
		}
	
		int lengthProc=0;
		int[] focusArr = new int[length];
		char focusChar;
		for(int i=0;i<data.length();i++)
		{
			// This test runs before the character is read. Any character after the length-th digit
			// causes rejection, even a space. For example, "1234567" with length 6 is rejected,
			// while "12-34 56" gives {1,2,3,4,5,6}.
			if (lengthProc >= length) 	{	return(new int[0]);		}
			focusChar = data.charAt(i);
			if (Character.isDigit(focusChar))
			{
				focusArr[lengthProc] = Character.getNumericValue(focusChar);
				lengthProc++;										
			}
			else	if(((focusChar == ' ') | (focusChar == '-'))){}
			else{	return(new int[0]);		}						
		}
		// With fewer digits than length, the trailing entries stay 0. For example, "123" with
		// length 6 gives {1,2,3,0,0,0}.
		return(focusArr);	
	}

	private void viewActionProcess(String action, IsEvent event)
	{
		// Events with no data are ignored, even when they carry a known action.
		if((action == null ) || (event.getData() == null )) 
		{ 
			return; 
		}
		
		if(action.equals("actLayoutChange"))
		{
			refresh();
		}
		else if(action.equals("actSketchOver"))
		{
			// sketchOverShow does nothing when the requested state matches the current one, so
			// toggling from the current state always changes it.
			sketchOverShow(!sketchOver.isActive());
		}
		else if(action.equals("actSketchOverDisable"))
		{
			sketchOverShow(false);
		}
	}
	
	public void refresh()
	{
		// repaint only schedules painting, so state changed before or after this call within the
		// same event is what gets painted.
		contentPane.repaint();
	}	
	
	/**
	 * <p>Sets the working area on the display (may be leaving room around for other programs)</p>
	 * */
	public void setWorkingArea(int h)
	{		
		// A negative h is measured up from the screen bottom. With a 1080-pixel screen, -30 gives
		// a height of 1050.
		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
		if(h<0) { h = sd.height + h ; }
				
		// y = -2 places the window two pixels above the top screen edge.
		workR = new Rectangle(0,-2, sd.width,h);
		container.setPreferredSize(new Dimension(workR.width, workR.height));
		container.setBounds(workR);
		container.pack();
	}

    //Makes all windows of the session bar focusable and requests focus for them
	public void makeFocus()
	{
		this.parentFrame.setFocusable(true);
		this.focusWindow.setFocusable(true);		
		this.container.setFocusable(true);
		this.contentPane.setFocusable(true);		
		
		// Each window is made focusable above before focus is requested, because a non-focusable
		// component cannot take focus.
		this.parentFrame.requestFocusInWindow();		
		this.focusWindow.requestFocusInWindow();		
	    this.container.requestFocusInWindow();	    
	    this.contentPane.requestFocusInWindow();	    	    	    
	}	
	
	
	
	/**
	 * <p>This method is called to stop the controll</p>
	 * */
	public void stop()
	{
		container.setVisible(false);
		container.dispose();
	}
	
	/**
	 * <p>This method is called to close the controll</p>
	 * */
	public void close()
	{
		// Stops the view manager through the same path a real window close uses, then disposes the
		// bar and detaches listeners so no more events reach this object.
		this.windowClosed(null);
		this.stop();
		container.removeKeyListener(this);
		container.removeWindowListener(this);
		CsEventBus.INSTANCE.unregisterUI("ViewAction", this);
	}
	
	
	/**
	 * <p>This method is called to start the controll</p>
	 * */
	public void setup(String commonDirIn) 
	{		
		// commonDir is given a trailing separator so the file names can be appended directly.
		commonDir = commonDirIn;		
		commonDir = CsFile.ensureDirEndingSeparator(commonDir);
		this.licenseProps = new CsProperties();
		
		this.getLicenseProperties();
								
		// The license is read and checked before any window is built. On failure, a dialog is
		// shown on a throwaway frame and the JVM exits with status 0.
		Boolean licCheck = false;
		String clientID = licenseProps.getProperty("Storm.Client");
		String serialKey = licenseProps.getProperty("Storm.Serial");
		licCheck = this.licenseCheck(clientID, serialKey);
		
		if (licCheck == false)			
		{
						
			JOptionPane.showMessageDialog(new JFrame(),
						"Your license information is either invalid or expired.\n\n"
						+ "Due to that, this program will now exit.",
						"License Error",
						JOptionPane.ERROR_MESSAGE);
			
			   System.exit(0);	
		}
		 
		// This frame is never made visible. Overriding isShowing to return true lets the windows
		// it owns treat their owner as shown.
		parentFrame = new JFrame()
		{
			private static final long serialVersionUID = -5149779776748660384L;

			public boolean isShowing() 
			{
				return true; 
			}
		};
		
		this.focusWindow = new _FocusWindow(parentFrame);
		// TransparentWindow.make builds the actual bar window, owned by the focus window, which is
		// owned by the hidden frame.
		this.container = TransparentWindow.make(this.focusWindow);
		this.container.setLocationRelativeTo(null);
		this.container.setVisible(true);
		this.container.addKeyListener(this);
		this.container.addWindowListener(this);
		
		contentPane = new _DisplayPanel();
		contentPane.setOpaque(false);
		contentPane.setDoubleBuffered(true);
		contentPane.setLayout(new BorderLayout());
		contentPane.setBorder(null);
	
		container.setContentPane(contentPane);
		
		container.setAlwaysOnTop(true);	
		container.setFocusable(true);		
		parentFrame.setFocusableWindowState(true);
		focusWindow.setFocusableWindowState(true);
		container.setFocusableWindowState(true);
		parentFrame.setFocusable(true);
		focusWindow.setFocusable(true);
		container.setFocusable(true);
		contentPane.setFocusable(true);
		
		// The bar starts at SESSIONBAR_HEIGHT. sessionR keeps a copy of that size, so buttons and
		// the caller box stay put when workR is enlarged for sketch-over.
		this.setWorkingArea(SESSIONBAR_HEIGHT);
		this.sessionR = new Rectangle(workR);
	
		// The view sources are registered before CsViewMan is created and started.
		CsView.registerViewSource("File",CsViewSourceFile.class);		
		CsView.registerViewSource("VNC",CsViewSourceVnc.class);		
		CsView.registerViewSource("HTTP",CsViewSourceHTTP.class);		
		CsView.registerViewSource("Direct",CsViewSourceCV.class);		
		
		this.props = new CsProperties();
		getProperties();
		
		// viewMan needs props, so getProperties must run first.
		viewMan = new CsViewMan(props,parentFrame);
		viewMan.start();
		
		this.buttons = new ArrayList<CsMenuButton>();
		this.buttons.add(new CsMenuButton("Back","Back","Use previous layout","actBack"));
		this.buttons.add(new CsMenuButton("Forward","Forward","Reapply layout","actForward"));
		this.buttons.add(new CsMenuButton("Navigate","Navigate","Open navigation page","actNavigate"));
		this.buttons.add(new CsMenuButton("SketchOver","SketchOver","Open sketch over","actSketchOver"));
		
		// From here on, ViewAction events posted by this class's own buttons also come back to
		// handleEventUI.
		CsEventBus.INSTANCE.registerUI("ViewAction", this);
	
		this.sketchOver = new CsSketchOver(contentPane);
		// The navigation view starts hidden.
		this.viewMan.getNavView().setVisible(false);
		this.refresh();			
	}
	

		
	private void getProperties() 
	{			
		String fp = commonDir + FILENAME_PROPS; 
		System.out.println("Using file " + fp );		
		File f = new File(fp);
	
		//If it doesn't exist, create it
		if(!f.exists()) { CsFile.writeStringToFile(f,this.props.toString(),false); }			
		//If it does exist, load it
		if(f.exists()) 
			{ 
				String data = CsFile.readStringFromFile(f); 
				props.fromString(data); 
				
			}
	
		// Always false here, so _DisplayPanel.autoHide never resizes the panel.
		autoHide = false;
	}
	

	private void getLicenseProperties()
	{
		String fp = commonDir + FILENAME_LICENSE; 
		System.out.println("Using license file " + fp );
		File f = new File(fp);
	
		//If it doesn't exist, create it
		if(!f.exists()) { CsFile.writeStringToFile(f,"",false); }
		//If it does exist, load it
		if(f.exists())
		{
			
			String data = CsFile.readStringFromFile(f);
			licenseProps.fromString(data);
		}
		
	}
	
	
	/**
	 * A hidden window that sits between the frame and the bar. It passes key presses and releases
	 * to sketch-over only while that layer is active; typed keys are dropped.
	 */
	private class _FocusWindow extends JWindow  implements KeyListener
	{
		private static final long serialVersionUID = 2515290246530238822L;
		public _FocusWindow(JFrame parent)
		{
			super(parent);
			this.addKeyListener(this);
		}						
		
		public void keyPressed(KeyEvent e) 
		{ 
			if(sketchOver.isActive())	{ sketchOver.keyPressed(e); }
		}
	
		public void keyReleased(KeyEvent e) 
		{ 	
			if(sketchOver.isActive())	{ sketchOver.keyReleased(e); }
		}
		
		public void keyTyped(KeyEvent e) { }
		
	};
		
	
	/**
	 * The bar's content panel. It paints the bar and turns mouse input into button state,
	 * caller-box actions and sketch-over input. Key events reach sketch-over only while it is
	 * active.
	 */
	private class _DisplayPanel extends JPanel implements MouseListener,MouseMotionListener,KeyListener
	{			
		
		private static final long serialVersionUID = -1557284587956622027L;
		public _DisplayPanel()
		{
			addMouseListener(this);
			addMouseMotionListener(this);	
			this.addKeyListener(this);
		}
				
		public void autoHide(boolean on) 
		{ 
			if(autoHide==false) { return; }
			if(on) {setSize(getWidth(),SESSIONBAR_HEIGHT_HIDING);} else {setSize(getWidth(),SESSIONBAR_HEIGHT);}
		}
		
		@Override
		protected void paintComponent(Graphics g) 
		{						        	
			super.paintComponent(g); 
            // Painting on a copy keeps the antialiasing hint from leaking into the caller's
            // Graphics. The finally block disposes the copy even if painting throws.
            g = g.create(); 
            try 
            {                
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
                
                Graphics2D g2d = (Graphics2D)g;
                               
                //Background is more transparent while drawing
                Color fill; 
                if (!drawMode) {
                    fill = new Color(255, 255, 255, 190);
                } else {
                    fill = new Color(255, 255, 255, 90);
                } 
                
                //If hiding, only paint the caller count
                if(!shBarHide)
                {
                	
                    g2d.setColor(fill);                     
                    // The background is inset by 2 pixels on every side.
                    g2d.fillRect(2,2, getWidth() - 4, getHeight() - 4);
                    paintButtons(g2d);           	                                        
                                        
                    //Paint sketch over on components
	                if(sketchOver!=null)
	                {
	                	if(sketchOver.isActive()) { sketchOver.paint(g2d); }
	                }
	                
                	
                }		
                                
				// The caller box is painted even when the bar is hidden, so it can still be
				// clicked to show the bar again.
				paintCallerCount(g2d);
                                              	                
            } 
            finally 
            {
                g.dispose();
            }
		}				
		
		@Override
		public void mouseDragged(MouseEvent e) 
		{

			if(sketchOver!=null)
            {
            	if(sketchOver.isActive()) { sketchOver.mouseDragged(e); }
            }
		
			
		}
		
		@Override
		public void mouseMoved(MouseEvent e) 
		{								
			
			int x = e.getX();
			int y = e.getY();
			// The panel's own location is subtracted before hit testing. For a panel at 0,0 the
			// coordinates are unchanged. mousePressed passes the raw coordinates.
			x -= this.getX();
			y -= this.getY();
			
			buttonOver(x,y);
            
            if(sketchOver!=null)
            {
            	if(sketchOver.isActive()) { sketchOver.mouseMoved(e); }
            }
      }
			
		
		@Override
		public void mouseClicked(MouseEvent e) 
		{
            if(sketchOver!=null)
            {
            	if(sketchOver.isActive()) 
            	{ 
            		// Focus is requested for all windows before sketch-over handles the click, so
            		// key input that follows can reach it.
            		makeFocus();          		
		            sketchOver.mouseClicked(e); 
            	}
            }

		}

		@Override
		public void mouseEntered(MouseEvent e) 
		{
			autoHide(false);
			
            if(sketchOver!=null)
            {
            	if(sketchOver.isActive()) { sketchOver.mouseEntered(e); }
            }
            
		}

		@Override
		public void mouseExited(MouseEvent e) 
		{ 			
			buttonOut();
			
			// Hides or restores the bar through autoHide, which currently never resizes the panel
			// because autoHide is always false.
			autoHide(true); 
						
            if(sketchOver!=null)
            {
            	if(sketchOver.isActive()) { sketchOver.mouseExited(e); }
            }	
		}

		@Override
		public void mousePressed(MouseEvent e) 
		{
			// Button press state is updated first, so a press on a button highlights it even when
			// sketch-over also takes the event.
			buttonDown(e.getX(),e.getY());	
			
			//Left click on the caller count toggles the bar, any other button exits
			if(overCallerCount(e.getX(),e.getY()))
			{				
				// A left click on the caller box shows or hides the bar. Any other mouse button
				// there ends the program; holding Alt only adds a console line first.
				if(e.getButton()==MouseEvent.BUTTON1) 
		        { 
	
					shBarHide = !shBarHide;	
					refresh();
					
				} 
		        else 
		        { 
		        	if(e.isAltDown()==true)
		        	{
		        		System.out.println("Program exit called for");
		        	}
		        	System.exit(0);
		        } 
			}
			
				
              if(sketchOver.isActive()) 
              { 
              	sketchOver.mousePressed(e); 
              }
		}

		@Override
		public void mouseReleased(MouseEvent e) 
		{
			// The pressed button's action fires wherever inside the panel the mouse is released.
			// Leaving the panel first clears downButton through buttonOut, so nothing fires.
			buttonUp();
				
              if(sketchOver.isActive()) { sketchOver.mouseReleased(e); }
		}

		@Override
		public void keyPressed(KeyEvent e) 
		{ 

			if(sketchOver.isActive())	{ sketchOver.keyPressed(e); }
		}
	
		@Override
		public void keyReleased(KeyEvent e) 
		{ 	

			if(sketchOver.isActive())	{ sketchOver.keyReleased(e); }
		}
		
		@Override
		public void keyTyped(KeyEvent e) 
		{ 

			if(sketchOver.isActive())	{ sketchOver.keyTyped(e); }
		}
		
		
	}
	
	@Override
	public void windowActivated(WindowEvent e) { }

	@Override
	public void windowClosed(WindowEvent e) 
	{
		// close calls this with a null event, and it also runs on a real window close. The null
		// check covers a close before setup created the manager.
		if (viewMan != null) 
		{
			viewMan.stop();
		}
	}

	@Override
	public void windowClosing(WindowEvent e) { }
	
	@Override
	public void windowDeactivated(WindowEvent e) { }
	
	@Override
	public void windowDeiconified(WindowEvent e) { }
	
	@Override
	public void windowIconified(WindowEvent e) { }
	
	@Override
	public void windowOpened(WindowEvent e) { }
		
    private void sketchOverShow(boolean v) 
    {

        if (v && !sketchOver.isActive()) 
        {
        	// Grows the bar window to the screen height minus 30, then starts sketch-over in the
        	// area below the bar. On a 1920x1080 screen, workR is (0,-2,1920,1050), and
        	// sketch-over gets y 30 and height 1018.
        	setWorkingArea(-30);
            sketchOver.start(workR.x, workR.y + SESSIONBAR_HEIGHT, workR.width, workR.height - SESSIONBAR_HEIGHT);
            makeFocus();
            // Each window is sent back and then brought forward, in the same order, to put the bar
            // on top.
            parentFrame.toBack();
            focusWindow.toBack();
            container.toBack();
            parentFrame.toFront();
            focusWindow.toFront();
            container.toFront();
            drawMode = true;
                      
        } 
        else if (!v && sketchOver.isActive()) 
        {
        	// Shrinks the window back to bar height before stopping sketch-over.
        	setWorkingArea(SESSIONBAR_HEIGHT);
            sketchOver.stop();
            drawMode= false;
        }
    }
			
	
    /**
     * <p>Checks for an over the call count</p>
     * @param x Mouse X
     * @param y Mouse Y     
     * */
	private boolean overCallerCount(int x, int y)
	{
		// Bounds are inclusive. Before the first paint, callerR is empty at 0,0, so only the point
		// (0,0) matches.
		if (x >= this.callerR.getMinX() && x <= this.callerR.getMaxX() && y >= this.callerR.getMinY() && y <= this.callerR.getMaxY() )
		{
			return(true);
		}
		else
		{			
			return(false);
		}
	}
	
    /**
     * <p>Paints the caller count on the upper left corner</p>
     * @param g The graphics to paint
     * */
	private void paintCallerCount(Graphics2D g)
	{
		if(visible == false)
		{
			return;
		}
		
	    String cc = "SD";
	        	    
	    //Measure text
	    Font f1 = new Font("SansSerif", Font.BOLD, 16);
        g.setFont(f1);
        FontMetrics fm1 = g.getFontMetrics();
        Rectangle r = fm1.getStringBounds(cc,g).getBounds();
        // The box is at least 33 pixels wide and is widened to text width plus 6 for longer text.
        int w = 33;
        if(r.width > w) w = r.width+6;
	    
	    int x = sessionR.x +6;
	    int y =  sessionR.y +6;
	    
	    //Draw background
	    g.setColor(new Color(255,100,0,140));
	    // For the standard 32-pixel bar, the box starts 6 pixels in and is 24 pixels tall.
	    g.fillRect(x,y,w,sessionR.height-8);
	    
	    //Draw border
		g.setColor(new Color(255,255,255,80));
		g.drawRect(x,y,w,sessionR.height-8);
		// The hit area used by overCallerCount is updated on every paint, so it always matches the
		// drawn box.
		this.callerR.setBounds(x,y,w,sessionR.height-8);
		
		//Draw text
	    int tx = x + (w - r.width)/2;
	    // The baseline is fixed at 20, not derived from the font metrics or sessionR.
	    int ty = 20;
	    
	    g.setColor(new Color(0,0,0,180));
	    g.drawString(cc,tx+2,ty+2);
	}
	
    /**
     * <p>Paints all the buttons</p>
     * @param g The graphics to paint
     * */
	private void paintButtons(Graphics2D g)
	{
		if(this.buttons==null) { return; }
		
		// Buttons are square and 6 pixels shorter than the bar, so 26x26 for a 32-pixel bar.
		final int bw = sessionR.height-6;
		final int bh = sessionR.height-6;
		int bx = 0;
		final int by = 3;
		int clr = 2;
		boolean en = true;
		
		for(CsMenuButton ob: this.buttons)
		{
			
			if(ob.type.equals("Back"))
			{
				// Buttons are laid out from the right edge. For a 1920-wide bar: Forward at 1892,
				// Back at 1858, Navigate at 1827 and SketchOver at 1796.
				bx = this.sessionR.width - (bw+5)*2;
				// Back is enabled only past the first recorded layout. Forward is enabled only
				// before the last one.
				en =  (viewMan.getLayoutIndex()>0) && (viewMan.getLayoutCount()>0);
			}
			else if(ob.type.equals("Forward"))
			{
				bx = this.sessionR.width - (bw+2);
				en = (viewMan.getLayoutIndex() < viewMan.getLayoutCount()-1) && (viewMan.getLayoutCount()>0);
			}
			else if(ob.type.equals("Navigate"))
			{
				bx = this.sessionR.width - (bw+5)*3;
				// Navigate is disabled while video is marked as pressed.
				en = !videoPressed;
			}
			else if(ob.type.equals("SketchOver"))
			{
				bx = this.sessionR.width - (bw+5)*4;
				en = true;
			}
			
			
			ob.paint(g,bx, by, bw, bh, ob==hotButton,ob==downButton,en,clr);			
		}
	}
	
	private void buttonOver(int mx, int my)
	{
		if(this.buttons==null) { return; }
		
		CsMenuButton obo = null;
		for(CsMenuButton ob: this.buttons)
		{
			if(ob.within(mx,my))
			{
				obo = ob;
				break;
			}
		}
				
		// Repaints only when the hot button changes, so plain pointer movement does not repaint
		// constantly.
		if(this.hotButton!=obo)
		{
			this.hotButton = obo;
			refresh();
		}		
	}
	
	private void buttonOut()
	{	
		if((this.hotButton!=null ) || (this.downButton!=null))
		{
			this.hotButton = null;
			this.downButton = null;
			refresh();
		}
	}
	
	private void buttonDown(int mx, int my)
	{
		CsMenuButton obo = null;
		for(CsMenuButton ob: this.buttons)
		{
			if(ob.within(mx,my))
			{
				obo = ob;
				break;
			}
		}
		
		// Every press repaints: either to show the pressed button or to clear a previous
		// highlight.
		if(obo != null)
		{
			this.hotButton = obo;
			this.downButton = obo;
			refresh();
		}
		else
		{
			this.hotButton = null;
			this.downButton = null;
			refresh();
		}
			
	}
	
	private void buttonUp()
	{			
		if(this.downButton!=null)
		{			
			CsMenuButton ob = this.downButton;			
			// downButton is cleared before the action is posted, so a repaint triggered by the
			// action no longer shows the button pressed.
			this.downButton = null;
			refresh();

			doViewAction(ob.action);								
		}
	}
	
	
	public void doViewAction(String action)
	{
		if(action!=null)
		{
			// The event goes through the shared bus. This object is registered for "ViewAction"
			// too, so it receives its own actions in handleEventUI.
			IsEvent e = CsEventBus.INSTANCE.makeEvent("ViewAction",this);
		    e.getProperties().setValue("Action", action);
		    CsEventBus.INSTANCE.post(e);
		}
	}
	
	public void setVideoPressed(boolean pressed)
	{
		videoPressed = pressed;
		// The flag is mirrored into the view manager and disables Navigate on the next paint.
		viewMan.setVideoPressedFlag(pressed);
	}
	
	public boolean getVideoPressed()
	{
		return this.videoPressed;
	}
	
	public void setDesktopPressed(boolean pressed)
	{
		desktopPressed = pressed;
	}
	
	public boolean getDesktopPressed()
	{
		return this.desktopPressed;
	}

	public boolean getVisible()
	{
		return visible;
	}
	
	public void setCsSessionDesktopVisibility(boolean visibility)
	{
		if(visibility == false)
		{
			// Hiding clears the views and navigation view first. visible is set after refresh, but
			// the scheduled paint still sees the new value, so nothing is drawn.
			clearViewsAndMenu();
			shBarHide = true;
			refresh();
			visible = visibility;
		}
		else
		{		
			shBarHide = false;
			refresh();
			visible = visibility;
		}
		
		
	}
	
	public void clearViewsAndMenu()
	{
 		viewMan.getNavView().setVisible(false);
		// Passes null as the layout to record.
		viewMan.layoutRecord(null);
	    viewMan.clearViews();

	}


	/**
	 * These key handlers are registered on the bar window in setup but do nothing. Key handling
	 * happens in _FocusWindow and _DisplayPanel.
	 */
	public void keyTyped(KeyEvent e)
	{
	
	}
	
	
	public void keyPressed(KeyEvent e) 
	{ 

	}

	
	public void keyReleased(KeyEvent e) 
	{ 	

	}
	
	
	
}
