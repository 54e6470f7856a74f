/*
 * Owns the desktop's view windows, the named layouts, the navigation view and a history of
 * recorded layouts that can be stepped back and forward. Button presses reach it as "ViewAction"
 * events from the event bus, and viewActionProcess turns them into window moves, zooms, layout
 * changes and history steps. layoutLoad is the one place that opens, closes and reconfigures views
 * to match an id list. Each user-driven change calls layoutRecord to push a snapshot, and stepping
 * through history reloads a snapshot without recording. start must run before actions arrive,
 * since it creates the navigation view and loads the layouts and buttons.
 */
package com.ellatra.stormTool.stormDesktop;

import com.ellatra.stormTool.stormSDK.CsEventBus;
import com.ellatra.stormTool.stormSDK.CsFormat;
import com.ellatra.stormTool.stormSDK.CsProperties;
import com.ellatra.stormTool.stormSDK.IsEvent;
import com.ellatra.stormTool.stormSDK.IsEventUISink;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;

public class CsViewMan implements IsEventUISink {

	private CsProperties props;
	private JFrame parentFrame;
	/**
	 * Open views keyed by view id; the navigation view is held apart and is not in this map.
	 */
	private Map<String, CsView> views;
	
	/**
	 * Snapshots from layoutRecord, capped at 10 entries. changesIndex points at the current one
	 * and is -1 when empty.
	 */
	private List<CsProperties> changes;
	private int changesIndex;

	private CsLayout navLayout;
	private CsView navView;
	
	private Map<String, CsLayout> layouts;
	
	/**
	 * While set, the navigation toggle action is ignored.
	 */
	private boolean videoPressedFlag;
	
	/**
	 * A null properties object is replaced by an empty one, so later lookups just fall back to
	 * their defaults.
	 */
	public CsViewMan(CsProperties props, JFrame parentFrame) {
		
		this.parentFrame = parentFrame;
		
		if (props == null) {
			props = new CsProperties();
		}
		
		this.props = props;
		this.views = new Hashtable<String, CsView>();
		
		this.changes = new Vector<CsProperties>();
	  this.changesIndex = -1;
	
		this.layouts = new Hashtable<String, CsLayout>();
		
		CsEventBus.INSTANCE.registerUI("ViewAction", this);
		
	}
	
	
	/**
	 * Also subscribed only to "ViewAction", but the name check keeps other events out if the
	 * registration changes.
	 */
	@Override
	public void handleEventUI(IsEvent event) {
		
		if (event.getName().equals("ViewAction")) {
			String action = event.getProperties().getValue("Action", null);
			
			this.viewActionProcess(action, event);
		
		}
	}
	
	//====================================================
	// SETUP AND SHUTDOWN
	//====================================================
	
	public void start() {
		
		// navSetup runs first because navShow needs the navigation view or layout, and the layouts
		// map must be filled before navShow can open a navigation layout.
		navSetup();
		
		List<CsLayout> loL = CsLayout.makeListFromProps(this.props);
		
		this.layouts.clear();
		for (CsLayout lo : loL) {
			this.layouts.put(lo.getID(), lo);
		}

		CsViewButton.fromProps(this.props);
		
		navShow(true);
		
	}
	
	/**
	 * Unregisters first so no action arrives while views are closing.
	 */
	public boolean stop() {
	
		CsEventBus.INSTANCE.unregisterUI("ViewAction", this);
		
		boolean clrV = clearViews();
	
		if (this.navView != null) this.navView.close();
    
		return clrV;
		
	}

	public void clearChanges() {
		
		this.changes.clear();
		this.changesIndex = -1;
	}
	
	/**
	 * Closes every view and also clears the history; any exception stops the loop and returns
	 * false.
	 */
	public boolean clearViews() {
		try {
			for (CsView v : this.views.values()) {
				v.close();
			}
			views.clear();
			
			clearChanges();
			
			return true;
			
		} catch (Exception e) {
			return false;
			
		}
	}
	
	/**
	 * Sends the navigation view back first, whereas viewsToFront raises it last, so in both cases
	 * it ends up above the other views.
	 */
	public boolean viewsToBack() {
		
		try {
			if (this.navView != null) this.navView.toBack();
			
			for (CsView v : this.views.values()) {
				v.toBack();
			}
			return true;
			
		} catch (Exception e) {
			return false;
			
		}
	}

	public boolean viewsToFront() {
		
		try {
			for (CsView v : this.views.values()) {
				v.toFront();
			}
			if (this.navView != null) this.navView.toFront();			
			return true;
			
		} catch (Exception e) {
			return false;
			
		}
	}
	
	//=================================================
	// PROCESS ACTIONS
	//=================================================
	
	private void viewActionProcess(String action, IsEvent event) {
		
		if (action == null) {return;}
		
		List<String> tempList = new ArrayList<String>();
		
	  // The source view is looked up among the open views, then matched against the navigation
	  // view; actions that need a view stop when none is found.
	  String viewID = event.getProperties().getValue("FromViewID", null);
	  CsView v = null;
	  if (viewID != null) {
	  	v = this.views.get(viewID);
	  	if (v == null) {
	  		if (this.navView != null && viewID.equals(this.navView.getID())) {
	  			v = this.navView;
	  		}
	  	}
	  }
		if (action.equals("actBack")) {
	  	disableSketchOver();
	  	layoutBack();

		} else if (action.equals("actForward")) {
	  	disableSketchOver();
	  	layoutForward();

		} else if (action.equals("actNavigate")) {
	  	
	  	// Navigation toggling is blocked while the video flag is set.
	  	if (this.videoPressedFlag) {
	  		return;
	  	}
	  	disableSketchOver();
	  	
			navShow(navView == null || !navView.getVisible());
			
		} else if (action.equals("ViewHide")) {
	  	if (v == null) {return;}
	  	
	  	v.setVisible(false);
	  	
	  	layoutRecord(null);
	  	
		} else if (action.equals("ViewLeft")) {
	  	if (v == null) {return;}
	  		
    	// Bounds are fractions of the area: this puts the view in the left half at full height.
    	v.setBoundsPerc(0, 0, 0.5, 1.0);
    	v.toFront();
    	v.scaleToFit();
    	
    	layoutRecord(v.getID());

		} else if (action.equals("ViewRight")) {
	  	if (v == null) {return;}
	  		
    	v.setBoundsPerc(0.5, 0, 0.5, 1.0);
    	v.toFront();
    	v.scaleToFit();
    
	  	layoutRecord(v.getID());
    
		} else if (action.equals("ViewFull")) {
	  	if (v == null) {return;}
	  		
	  	// Loading a one-id list closes every other open view before this one fills the whole area.
	  	tempList.clear();
	  	tempList.add(v.getID());
	  	layoutLoad(this.props, tempList, false);	  
    	v.setBoundsPerc(0, 0, 1.0, 1.0);
    	v.toFront();
    	v.scaleToFit();
    
	  	layoutRecord(v.getID());
    
		} else if (action.equals("ViewRestart")) {
	  	if (v == null) {return;}
	  		
	  	System.out.println("CsStormTool: Action_ViewRestart");
	  	v.restartSource();

		} else if (action.equals("ViewZoomIn")) {
	  	if (v == null) {return;}
	  		
	  	v.zoomChange(1);

		} else if (action.equals("ViewZoomOut")) {
	  	if (v == null) {return;}
	  		
	  	v.zoomChange(-1);

		} else if (action.indexOf("GotoLayout") == 0) {
	  	String where = null;

			String[] aa = action.split(";");
			if (aa.length > 1) {
				where = aa[1];
			}
	  	if (where != null) {
	  		this.layoutOpen(where);
	  	}
		}
	}
		
	/**
	 * Posted with this manager as the source before back, forward and navigation actions.
	 */
	private void disableSketchOver() {
		
		IsEvent e = CsEventBus.INSTANCE.makeEvent("ViewAction", this);
		e.getProperties().setValue("Action", "actSketchOverDisable");
		CsEventBus.INSTANCE.post(e);	

	}
	
	//=================================================
	// CHANGE LISTS
	//=================================================
		
	public void layoutOpen(String layoutID) {
	
	  CsLayout lo = this.layouts.get(layoutID);
	  
	  if (lo != null) {
	  	
	  	navShow(false);
	  	
	  	List<String> viewIntent = lo.getViews();
	  	List<String> viewCheck = lo.getNetCheck();
	  	List<String> viewCheckIP = lo.getNetCheckIP();
	  	// Any value other than "True", in any case, turns magic mode off.
	  	boolean magicMode = lo.getMagicMode().equalsIgnoreCase("True");
			
	  	// Network checks run only when there is at least one check and every checked view has
	  	// exactly one address.
	  	if (magicMode && viewCheck.size() > 0 && viewCheck.size() == viewCheckIP.size() ) {

	  		System.out.println("Will check network items");
	  		
	  		for (int i=0; i < viewCheckIP.size(); i++) {
	  			
					try {
						
		  			System.out.println("Checking "+viewCheckIP.get(i));
		  			
	            InetAddress netaddr = InetAddress.getByName(viewCheckIP.get(i));
	           
	            // A host that does not answer within 400 ms, or any IOException, drops that view
	            // from the list to open.
	            boolean reachable = netaddr.isReachable(400);
	           
	        		if (!reachable) {
			  			viewIntent.remove(viewCheck.get(i));
			  			System.out.println("Fail network check for "+viewCheck.get(i));
	        		} else {
			  			System.out.println("Network check passed for "+viewCheck.get(i));
	        		}   
					} catch (IOException e) {

			  		viewIntent.remove(viewCheck.get(i));
			  		System.out.println("Fail Exception network check for "+viewCheck.get(i));
					} 
	  		}
	  	}
	  	
	  	
	  	// Called with the manager's own properties, so in magic mode the placement values written
	  	// by layoutLoad stay in them.
	  	layoutLoad(this.props, viewIntent, magicMode);
	  	
	  	
	  	layoutRecord(null);
	  	
	  }
	}

	/**
	 * Publishes the history position and size so listeners can update back and forward controls.
	 */
	public void layoutChange() {
		
		IsEvent e = CsEventBus.INSTANCE.makeEvent("ViewAction", this);
		e.getProperties().setValue("Action", "actLayoutChange");
		e.getProperties().setValue("LayoutIndex", Integer.toString(this.changesIndex));
		e.getProperties().setValue("LayoutCount", Integer.toString(this.changes.size()));
		CsEventBus.INSTANCE.post(e);			
	}
	
	public int getLayoutIndex() {
		return this.changesIndex;
	}
	
	public int getLayoutCount() {
		return this.changes.size();
	}

	/**
	 * Out-of-range indexes return false without changing anything, which is how back and forward
	 * stop at the ends.
	 */
	public boolean setLayoutIndex(int n) {
	
		if (n >= 0 && n < this.changes.size()) {
			CsProperties p = this.changes.get(n);
			this.changesIndex = n;
			return layoutChangeLoad(p);			
		}
		return false;
	}
	
	public boolean layoutBack() {
		return setLayoutIndex(this.changesIndex-1);
	}

	public boolean layoutForward() {
		return setLayoutIndex(this.changesIndex+1);
	}

	
	/**
	 * Captures every open view's properties plus a "Views" id list joined with ";" and an optional
	 * top view. Any forward entries beyond the current one are dropped.
	 */
	public boolean layoutRecord(String topView) {
		
		CsProperties lo = new CsProperties();
		
		List<String> ids = new ArrayList<String>();
		
		for (CsView v : this.views.values()) {
			
			ids.add(v.getID());
			v.toProps(lo);
		}
		
		lo.setValue("Descr", "Recorded");

		if (topView != null) {
			lo.setValue("TopView", topView);
		}
		
		lo.setValue("Views", CsFormat.strFromList(ids, ";"));
		
		if (this.changesIndex >= 0) {
			// When full, the oldest entry is removed first, shifting the current one down, so
			// inserting at the unchanged index puts the new entry just after it. Example: size 10
			// and index 9 ends with size 10, index 9 on the new entry.
			if (this.changes.size() >= 10) {
				this.changes.remove(0);
  			this.changes.add(this.changesIndex, lo);
  			
  			while (this.changesIndex+1 < this.changes.size()) {
  				this.changes.remove(this.changes.size()-1);
  			}  
			} else {
				// When not full, the new entry goes just after the current one and becomes
				// current.
				this.changes.add(this.changesIndex+1, lo);
			  this.changesIndex++;
				
  			while (this.changesIndex+1 < this.changes.size()) {
  				this.changes.remove(this.changes.size()-1);
  			}
			}
		} else {
			this.changes.add(lo);
			this.changesIndex = 0;
		}
		
		layoutChange();
		
	  return true;
	}
	
	
	/**
	 * Loading a snapshot does not record one, so stepping through history keeps the list
	 * unchanged.
	 */
	public boolean layoutChangeLoad(CsProperties p) {
		
		String idListS = p.getValue("Views", null);
		if (idListS == null) {
			return false;
		}
		
		List<String> idList = CsFormat.listFromStr(idListS, ";", false);
	
		return layoutLoad(p,idList,false);
	}
	
	
	private static final double MAGIC_DEFAULT_WIDTH = 0.3; 	
	
	/**
	 * Closes open views missing from idList, creates and starts views not yet open, and re-applies
	 * p to those already open. p is changed in place.
	 */
	public boolean layoutLoad(CsProperties p, List<String> idList, boolean magicMode) {
	
    Double magicY = 0.0;
    Double magicW = MAGIC_DEFAULT_WIDTH;
    Double magicX = (1.0-magicW);
    Double magicH = 0.0;
		
	  List<String> rem = new ArrayList<String>();
	  
	  // Ids are collected before removal so the map is not changed while its keys are being
	  // iterated.
	  for (String vid : this.views.keySet()) {
	  	if (idList.indexOf(vid) < 0) {
	  		rem.add(vid);
	  	}
	  }
	  
	  for (String id : rem) {
	  	CsView v = this.views.remove(id);
	  	if (v != null) {
	  		v.close();
	  	}
	  }
		
	  
	 
    if (magicMode) {
    	System.out.println("MAGIC");
    	// Magic mode stacks views in a right-hand column at X=0.7 and width 0.3, each of height
    	// 1/n. Example: with 3 ids the heights are 0.333 and the Y values are 0, 0.333 and 0.667.
    	// Only newly created views get these values, and Y advances only for them.
    	magicH = 1.0 / idList.size();
    }
	  
	  
	  for (String id : idList) {
	  	CsView v = this.views.get(id);
	  	
	  	if (v == null) {
	  		v = new CsView(id, this.parentFrame);
	  		this.views.put(v.getID(), v);
	  		
	  		if (magicMode) {
					p.setValue("View."+id+".X", magicX.toString());
					p.setValue("View."+id+".Y", magicY.toString());
					p.setValue("View."+id+".W", magicW.toString());
					p.setValue("View."+id+".H", magicH.toString());

					magicY += magicH;
	  				
	  		}	  		
	  		
	  		// A new view never receives a "0.0" Scale value; it is removed before the view reads
	  		// p.
	  		if (p.hasKey("View."+id+".Scale") &&
	  				p.getValue("View."+id+".Scale", "1.0").equals("0.0")) {
	  			
	  			p.remove("View."+id+".Scale");
	  		}
	  		
	  		v.fromProps(p, id, true);
	  		v.makeMenus(this.props);
	  		v.start();
	  		
	  	} else {
	  		// An open view with no Scale key is given "0.0" before it reads p.
	  		if (!p.hasKey("View."+id+".Scale")) {
	  			p.setValue("View."+id+".Scale", "0.0");
	  		} 
	  		
	  		v.fromProps(p, id, true);
	  		v.makeMenus(this.props);
	  	}
	  
	  }
	  
	  
	  // Raised after all views are configured so it ends up in front.
	  String toTop = p.getValue("TopView", null);
	  if (toTop != null) {
	  	CsView v = this.views.get(toTop);
	  	if (v != null) {
	  		v.toFront();
	  	}
	  }
		
		layoutChange();
	  return true;
	}
	
	

	//=================================================
	// NAVIGATION LAYOUT HANDLING
	//=================================================
	
	private void navSetup() {
		
		// CHECK FOR NAVIGATION LAYOUT -> will be used in replacement for plain navigation below
		String pNavLayout = this.props.getValue("NavigationLayout", null);
		String pNavView = this.props.getValue("NavigationView", null);
		
		this.navLayout = CsLayout.makeFromPropsByID(this.props, pNavLayout);
		this.navView = CsView.makeFromProps(this.props, pNavView, this.parentFrame);
		
		if (this.navView != null) {
			this.navView.start();
		}
		
	}
	
	
	/**
	 * With a navigation layout present, showing opens that layout and hiding is left to the layout
	 * that is opened next (layoutOpen hides first, so opening here on a hide would recurse).
	 * Otherwise the navigation view's visibility changes only when it differs, and it is fitted
	 * again when shown; with neither there is nothing to show.
	 */
	public void navShow(boolean vis) {
		
		if (this.navLayout != null) {
      if (vis) layoutOpen(this.navLayout.getID());			
		} else if (navView != null) {
			if (navView.getVisible() != vis) {
				navView.setVisible(vis);
				if (vis) {
					navView.scaleToFit();
				}
			}
		}
	}
	
	public CsView getNavView() {
		return this.navView;
	}
	
	
	//-----------------------------------------------
	// UTILITY
	//-----------------------------------------------
	
	public boolean areViewsOpen() {
	
		// True if at least one view is open; the navigation view is not counted.
		Iterator<CsView> iterator = this.views.values().iterator();
		if (iterator.hasNext()) {
			return true;
		}
		return false;
	}
	
	
	public void setVideoPressedFlag(boolean set) {
		this.videoPressedFlag = set;
	}
	
}
