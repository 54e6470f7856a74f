/*
 * Draws clickable oval buttons, tracks which one the mouse is over or pressing, and turns a
 * release into a "ViewAction" event on the shared event bus. Buttons are built from
 * "ViewButton.<id>.<key>" properties by fromProps and kept in one static table keyed by id.
 * paintByViewID paints the buttons of one view, and each paint records the on-screen rectangle
 * that the mouse handlers later test against, for the view that gets the pointer event only. The
 * static hot and pressed buttons are shared by every view, so mouseOver, mouseDown, mouseUp and
 * mouseExit must be fed from the same mouse stream that drives painting.
 */
package com.ellatra.stormTool.stormDesktop;

import com.ellatra.stormTool.stormSDK.CsEventBus;
import com.ellatra.stormTool.stormSDK.CsFormat;
import com.ellatra.stormTool.stormSDK.CsProperties;
import com.ellatra.stormTool.stormSDK.IsEvent;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class CsViewButton {

	protected int x;
	protected int y;
	protected int w;
	protected int h;
	
	/**
	 * Bounds in pixels for the drawn width and height, applied after any scaling.
	 */
	protected int minSize;
	protected int maxSize;
	
	/**
	 * Screen rectangle from the last paint, used by within for hit tests; until a button is
	 * painted its width and height are 0, so within returns false for it.
	 */
	protected int dispX;
	protected int dispY;
	protected int dispW;
	protected int dispH;
	
	protected String id;
	protected String viewID;
	protected String type;
	protected String text;
	protected String descr;
	protected boolean hot;
	protected String action;
	
	protected boolean enabled;
	/**
	 * When true the size follows the view scale; the position is scaled either way.
	 */
	protected boolean scaleSize;
	
	protected Color cBody;
	protected Color cHot;
	protected Color cDisabled;
	protected Color cHigh;
	protected Color cText; 

	
	/**
	 * Shared by all views and keyed by button id, so adding a second button with the same id
	 * replaces the first.
	 */
	private static Hashtable<String, CsViewButton> buttons = new Hashtable<String, CsViewButton>();
	/**
	 * Button under the pointer, or null; paint shows it with the hot colour and halo.
	 */
	private static CsViewButton hotB;
	/**
	 * Button pressed by the last mouseDown; mouseUp fires its action and then clears it.
	 */
	private static CsViewButton downB;
	
	
	public static final String PROP_PREFIX_VIEWBUTTON = "ViewButton";
	public static final String PROP_KEY_NAME = "Name";
	public static final String PROP_KEY_DESCR = "Descr";
	public static final String PROP_KEY_TYPE = "Type";
	public static final String PROP_KEY_VIEWID = "ViewID";
	public static final String PROP_KEY_ACTION = "Action";
	public static final String PROP_KEY_X = "X";
	public static final String PROP_KEY_Y = "Y";
	public static final String PROP_KEY_W= "W";
	public static final String PROP_KEY_H = "H";
	public static final String PROP_KEY_MINSIZE = "MinSize";
	public static final String PROP_KEY_MAXSIZE = "MaxSize";
	public static final String PROP_KEY_SCALES = "Scales";
		
	/**
	 * Starts enabled and scaling, with size bounds 5 to 1000 and translucent orange body colours
	 * whose alpha differs by state (150 normal, 200 hot, 50 disabled).
	 */
	public CsViewButton(String id, String viewID,  String type, String text, String a) {
		
		this.id = id;
		this.viewID = viewID;
		this.type = type;
		this.text = text;
		this.action = a;
	
		enabled = true;
		
		cBody = new Color(230, 110, 00,150);
		cDisabled = new Color(230, 110, 00,50);
		cHot = new Color(230, 110, 00, 200);
		cHigh = new Color(250, 250, 250, 100);
		cText = new Color(255, 255, 255, 220);		
	
		scaleSize = true;
		minSize = 5;
		maxSize = 1000;
	}
	
	

	public String getID() {
  	return this.id;
	}

	public String getViewID() {
  	return this.viewID;
	}

	public String getDescr() {
  	return this.descr;
	}

	public void setDescr(String v) {
  	this.descr = v;
	}

	public void setX(int v) {
  	this.x = v;
	}

	public void setY(int v) {
  	this.y = v;
	}

	public void setW(int v) {
  	this.w = v;
	}
	
	public void setH(int v) {
  	this.h = v;
	}
	
	public void setMaxSize(int v) {
  	this.maxSize = v;
	}

	public void setMinSize(int v) {
  	this.minSize = v;
	}

	public void setScales(boolean v) {
  	this.scaleSize =v;
	}

	/**
	 * Uses strict comparisons, so a point exactly on the recorded edge is outside the button.
	 */
	public boolean within(int mx, int my) {
		
		if (mx > this.dispX && mx < this.dispX+this.dispW && 
				my > this.dispY && my < this.dispY+this.dispH ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * bX and bY are the view origin and scale is the view zoom; hot and pressed come from the
	 * shared static state in paintByViewID.
	 */
	public void paint(Graphics2D g, int bX, int bY, double scale, boolean hot, boolean pressed) {
		
		// A button with no type is never drawn, so its hit rectangle is never recorded.
		if (this.type == null) {
			return;
		}

		// Example: x=100 at scale 0.5 with bX=10 gives nX=60.
		int nX = bX + (int) Math.round(this.x * scale);
		int nY = bY + (int) Math.round(this.y * scale);
		int nW = this.w;
		int nH = this.h;
		
		if (this.scaleSize) {
			nW = (int) Math.round(this.w * scale);
			nH = (int) Math.round(this.h * scale);
		}
		
		// The maximum is applied before the minimum, so if minSize exceeds maxSize the minimum
		// wins. Example: w=100 at scale 20 gives 2000, clamped to 1000; at scale 0.02 it gives 2,
		// raised to 5.
		if (nW > this.maxSize) {nW = this.maxSize;}
		if (nH > this.maxSize) {nH = this.maxSize;}
		
		if (nW < this.minSize) {nW = this.minSize;}
		if (nH < this.minSize) {nH = this.minSize;}
		
		
    // Only the "Layout" type with text has drawing code; other types paint nothing and keep their
    // old hit rectangle.
    if (this.type.equals("Layout") && this.text != null) {
	
        Font bf = new Font( "SansSerif", Font.BOLD, 18 );
      	// The 18-point bold base font is multiplied by the scale, e.g. 9 points at scale 0.5.
      	Font f = bf.deriveFont((float) scale * bf.getSize());
      	g.setFont(f);
    	  FontMetrics fm = g.getFontMetrics();
    
        Rectangle tr = fm.getStringBounds(this.text ,g).getBounds();
        // Centres the text horizontally in the oval; the baseline sits one text height below the
        // vertical middle. Example: nW=100, nH=60, text 40x20 gives tx=30 and ty=50.
        int tx = (nW - tr.width)/2; 
        int ty = tr.height + (nH)/2; 
		  
        
        //SHADOW & HILITE
      	if (hot && this.enabled) {
      		
      		// The two-ring halo, an outer ring larger by 20*scale and an inner one larger by
      		// 10*scale, is drawn only for an enabled hot button.
      		g.setColor(new Color(255,255,255,60));
      		
      		int op = (int) Math.round(10.0 * scale);
      		int os = (int) Math.round(20.0 * scale);
      		g.fillOval(nX - op , nY - op , nW + os, nH + os);
      		g.setColor(new Color(255,255,255,90));
      		
      		op = (int) Math.round(5.0 * scale);
      		os = (int) Math.round(10.0 * scale);
      		g.fillOval(nX - op , nY - op , nW + os, nH + os);
      	}
      
      	//SHADOW
        g.setColor(new Color(0,0,0, 80));
        int op = (int) Math.round(4.0 * scale);
        g.fillOval(nX + op , nY + op , nW, nH);
      
        //BODY
      	if (hot) {
      		g.setColor(this.cHot);
      	} else {
      		g.setColor(this.cBody);
      	}
       	// The disabled colour overrides both the hot and the normal colour.
       	if (!this.enabled) {
       		g.setColor(this.cDisabled);
       	}       	
       	// The press offset is applied after the shadow is drawn, so the body moves 2 pixels onto
       	// its shadow; the recorded hit rectangle moves with it.
       	if (pressed && this.enabled) {
       		nX += 2;
       		nY += 2;
       	}
        g.fillOval(nX, nY , nW, nH);      
      
        //HILITE
        g.setColor(this.cHigh);
      	op = (int) Math.round(2.0 * scale);
        int os = (int) Math.round(4.0 * scale);
      	g.drawOval(nX + op, nY + op, nW - os , nH - os);
      
    		//TEXT
    	  g.setColor(new Color(0,0,0, 80));
       	// Dark copy of the text 2 pixels down and right acts as a drop shadow under the real text.
       	g.drawString(this.text, nX + tx + 2 , nY + ty + 2);	//TXTSHAD
    	  g.setColor(this.cText);
    		g.drawString(this.text, nX + tx, nY + ty);
    		
        // records button information that can be used for 
        // Mouse response
        this.dispX = nX;
        this.dispY = nY;
        this.dispW = nW;
        this.dispH = nH;
      }
    	
    	
	}

	/**
	 * Measures the text at size 10000 and scales that size in proportion to the wanted width.
	 * Example: a width of 50000 at 10000 and w=200 gives 10000*0.004 = 40.
	 */
	public static Font scaleFont(Graphics2D g, String text, int w, int h, Font pFont) {
		
		float max = 10000f;
		
		Font maxF = pFont.deriveFont(max);
		FontMetrics maxFM = g.getFontMetrics(maxF);
	
		int maxW = maxFM.stringWidth(text);
	
		float percW = w / (float) maxW;
	
		float newS = max * percW;
		return pFont.deriveFont(newS);
		
		
	}
	
	//=================================================
	// STATIC FUNCTIONS	
	//=================================================
	
	public static void add(CsViewButton lb) {
		CsViewButton.buttons.put(lb.getID(), lb);
	}
	
	
	/**
	 * Paints only buttons whose viewID matches; the order follows Hashtable iteration, not
	 * insertion.
	 */
	public static void paintByViewID(Graphics2D g, String viewID, int bx, int by, double scale, boolean pressed) {
		
		for (CsViewButton lb : CsViewButton.buttons.values()) {
			if (lb.viewID != null && lb.viewID.equals(viewID) ) {
       	lb.paint(g, bx, by, scale, CsViewButton.hotB == lb, CsViewButton.downB == lb);
			}
		}
	}
	
	
	// MOUSE EVENTS
	
	public static boolean mouseOver(String viewID, int x, int y) {
		
		// Only the buttons of the view under the pointer are tested; the first hit in table order
		// wins if buttons overlap. Returns true only when the hot button changed, including a
		// change to none.
		CsViewButton nh = null;
		
		for (CsViewButton lb : CsViewButton.buttons.values()) {
			if (lb.viewID != null && lb.viewID.equals(viewID) && lb.within(x, y)) {				
				nh = lb;
  			break;
			}
		}
		
		if (nh != CsViewButton.hotB) {
			CsViewButton.hotB = nh;
			return true;
		}
		
		return false;
	}
	

	/**
	 * Returns true only when the pressed button changed; a press outside every button of the
	 * pressed view sets it to null.
	 */
	public static boolean mouseDown(String viewID, int x, int y) {
		
		CsViewButton nD = null;
		
		for (CsViewButton lb : CsViewButton.buttons.values()) {
			if (lb.viewID != null && lb.viewID.equals(viewID) && lb.within(x, y)) {				
				nD = lb;
  			break;
			}
		}
		
		if (nD != CsViewButton.downB) {
			CsViewButton.downB = nD;
			return true;
		}
		
		return false;
	}

	/**
	 * Fires the pressed button's action without checking where the pointer was released, then
	 * clears the press.
	 */
	public static boolean mouseUp() {
		if (CsViewButton.downB != null) {
			doAction(downB.id, downB.action, downB.viewID);
			
			CsViewButton.downB = null;
			return true;
		}
		return false;
	}
	
	public static boolean mouseEnter() {
		return false;
	}
	
	/**
	 * Clears both the hover and the press so nothing stays highlighted after the pointer leaves;
	 * returns true only if something was cleared.
	 */
	public static boolean mouseExit() {
		if (CsViewButton.downB == null && CsViewButton.hotB == null) {
			return false;
		} else {
			CsViewButton.downB = null;
			CsViewButton.hotB = null;
			return true;
		}
	}
	
	
	
	// ACTIONS
	public static void doAction(String buttonID, String action, String fromViewID) {
		
		// A button without an action posts nothing; otherwise the event carries the action, button
		// id and source view id for CsViewMan to route.
		if (action != null) {
			IsEvent e = CsEventBus.INSTANCE.makeEvent("ViewAction", null);	
			e.getProperties().setValue("Action", action);
			e.getProperties().setValue("ButtonID", buttonID);
			e.getProperties().setValue("FromViewID", fromViewID);
			CsEventBus.INSTANCE.post(e);
		}
	
	}
	
	
	
	// LOAD
	
	public static void fromProps(CsProperties props) {
		
		if (props == null) {return;}
		
		// Every earlier button is dropped, so a reload leaves only what these properties define.
		CsViewButton.buttons.clear();
		
		List<String> lbIDL = new ArrayList<String>();
		
		// SEARCH FOR BUTTONS KEYS
		Enumeration<?> e = props.getKeys();
		while (e.hasMoreElements()) {
			String k = (String) e.nextElement();
			String[] ka = k.split("\\.");
			// A key such as "ViewButton.b1.X" splits into three parts and yields id "b1"; keys
			// with fewer parts are ignored, and each id is kept once.
			if (ka.length > 2 && ka[0].equals(PROP_PREFIX_VIEWBUTTON) && lbIDL.indexOf(ka[1]) < 0 ) {
				lbIDL.add(ka[1]);				
			}
 		}
		
		// CYCLE THROUGH FOUND KEYS
		for (String id : lbIDL) {
			
			String pName = props.getValue(CsViewButton.PROP_PREFIX_VIEWBUTTON + "."+id+"."+CsViewButton.PROP_KEY_NAME, null);
			String pDescr = props.getValue(CsViewButton.PROP_PREFIX_VIEWBUTTON + "."+id+"."+CsViewButton.PROP_KEY_DESCR, "");
			String pType = props.getValue(CsViewButton.PROP_PREFIX_VIEWBUTTON + "."+id+"."+CsViewButton.PROP_KEY_TYPE, null);
			String pViewID = props.getValue(CsViewButton.PROP_PREFIX_VIEWBUTTON + "."+id+"."+CsViewButton.PROP_KEY_VIEWID, null);
			String pAction = props.getValue(CsViewButton.PROP_PREFIX_VIEWBUTTON + "."+id+"."+CsViewButton.PROP_KEY_ACTION, null);
			String pX = props.getValue(CsViewButton.PROP_PREFIX_VIEWBUTTON + "."+id+"."+CsViewButton.PROP_KEY_X, null);
			String pY = props.getValue(CsViewButton.PROP_PREFIX_VIEWBUTTON + "."+id+"."+CsViewButton.PROP_KEY_Y, null);
			String pW = props.getValue(CsViewButton.PROP_PREFIX_VIEWBUTTON + "."+id+"."+CsViewButton.PROP_KEY_W, null);
			String pH = props.getValue(CsViewButton.PROP_PREFIX_VIEWBUTTON + "."+id+"."+CsViewButton.PROP_KEY_H, null);
			String pScales = props.getValue(CsViewButton.PROP_PREFIX_VIEWBUTTON + "."+id+"."+CsViewButton.PROP_KEY_SCALES, null);
			String pMinSize = props.getValue(CsViewButton.PROP_PREFIX_VIEWBUTTON + "."+id+"."+CsViewButton.PROP_KEY_MINSIZE, null);
			String pMaxSize = props.getValue(CsViewButton.PROP_PREFIX_VIEWBUTTON + "."+id+"."+CsViewButton.PROP_KEY_MAXSIZE, null);
	
			// Name, ViewID and Type are required; a button missing any of them is skipped without
			// error.
			if (pName == null || pViewID == null || pType == null ) {
				continue;
			}
			
			CsViewButton lb = new CsViewButton(id, pViewID, pType, pName, pAction);
			lb.setDescr(pDescr);
			lb.setX(CsFormat.intFromString(pX, 0));
			lb.setY(CsFormat.intFromString(pY, 0));
			lb.setW(CsFormat.intFromString(pW, 0));
			lb.setH(CsFormat.intFromString(pH, 0));
			lb.setMaxSize(CsFormat.intFromString(pMaxSize, 1000));
			lb.setMinSize(CsFormat.intFromString(pMinSize, 5));
			// A missing Scales key becomes "False", so buttons loaded here do not scale, unlike
			// the constructor's default of true.
			lb.setScales(Boolean.parseBoolean(CsFormat.ifNull(pScales, "False")));

			CsViewButton.buttons.put(id, lb);

		}
		
		
	}
	
}
