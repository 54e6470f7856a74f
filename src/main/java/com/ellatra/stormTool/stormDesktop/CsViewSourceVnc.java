/*
 * Shows a remote desktop through a CsVncGateway that runs on its own thread, and paints a corner
 * button over its image. Keyboard and mouse input reach the gateway only while remoteControl is
 * on; a click on the button, or a "ViewAction" event from the event bus, switches that mode and
 * whether the button is active. Mouse positions are first turned into fractions of the shown
 * image.
 */
package com.ellatra.stormTool.stormDesktop;

import com.ellatra.stormTool.stormDesktop.vncViewer.CsVncGateway;
import com.ellatra.stormTool.stormSDK.CsEventBus;
import com.ellatra.stormTool.stormSDK.CsFormat;
import com.ellatra.stormTool.stormSDK.CsProperties;
import com.ellatra.stormTool.stormSDK.IsEvent;
import com.ellatra.stormTool.stormSDK.IsEventUISink;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public class CsViewSourceVnc implements IsViewSource, IsEventUISink {
	private CsVncGateway	vncGate;
	private CsView view;
	
	private String address;
	private String userName;
	private String userKey;
	
	/**
	 * True from open until close finishes; it keeps a second gateway thread from starting.
	 */
	private boolean running;
	private Thread runT;
	
	/**
	 * While true, key and mouse events are forwarded to the gateway.
	 */
	private boolean remoteControl;
	/**
	 * While true, the corner button is highlighted and a click on it toggles remoteControl.
	 */
	private boolean remoteControlBtn;

	
	public static final String PROP_DEFINE_USERNAME 		= "UserName";
	public static final String PROP_DEFINE_USERKEY 		= "UserKey";
	public static final String PROP_DEFINE_REMOTECONTROL 			= "RemoteControl";
	public static final String PROP_DEFINE_REMOTECONTROLBTN 		= "RemoteControlBtn";

	/**
	 * Each instance registers itself for "ViewAction" events.
	 */
	public CsViewSourceVnc(){
		vncGate = new CsVncGateway(this);
		CsEventBus.INSTANCE.registerUI("ViewAction", this);
	}
	
	
	public void handleEventUI(IsEvent event){
		if (event.getName().equals("ViewAction")){
			String action = event.getProperties().getValue("Action",  null);
			String vid = event.getProperties().getValue("FromViewID", null);
			actionProcess(action, vid, event);
		}		
	}
	/**
	 * Events that arrive before setup are ignored; a missing FromViewID applies the action to
	 * every view, and action names match case-insensitively.
	 */
	private void actionProcess(String actionName, String vid, IsEvent event){
		if (actionName == null) return;
		if (view == null || view.getID() == null) return; 				// No view
		if (vid != null && !vid.equals(view.getID())) return; 	// Different view
		
		if (actionName.equalsIgnoreCase("RemoteControlButtonOff")){
			remoteControlBtn = false;
			refresh();
		} else if (actionName.equalsIgnoreCase("RemoteControlButtonOn")){
			remoteControlBtn = true;
			refresh();
		} else if (actionName.equalsIgnoreCase("RemoteControlOn")){
			remoteControl = true;
			refresh();
		} else if (actionName.equalsIgnoreCase("RemoteControlOff")){
			remoteControl = false;
			refresh();
		}
	}
	


	public boolean setup(CsView view, CsProperties props){
		this.view = view;
		fromProps(props);
		return true;
	}
	
	public boolean start(){
		open();
		return true;
	}
	
	public boolean stop(){
		close();
		return true;
	}
	
	/**
	 * Closes the running session before reloading, so open's running check lets the new one start.
	 */
	public boolean restart(CsProperties props){
		close();	
		fromProps(props);
		return start();
	}
	
	/**
	 * Address and credentials are only stored here and take effect on the next open; the remote
	 * control flags apply at once.
	 */
	public boolean update(CsProperties props){
		fromProps(props);
		return true;
	}
	private void fromProps(CsProperties props){
		if (props == null) return;
		address = props.getValue("View." +view.getID()+"."+"URL", null);
		userName = props.getValue("View." +view.getID()+"."+PROP_DEFINE_USERNAME, null);
		userKey = props.getValue("View." +view.getID()+"."+PROP_DEFINE_USERKEY, null);
		remoteControl = Boolean.parseBoolean(props.getValue("View." +view.getID()+"."+ PROP_DEFINE_REMOTECONTROL, "False"));
		remoteControlBtn = Boolean.parseBoolean(props.getValue("View." +view.getID()+"."+ PROP_DEFINE_REMOTECONTROLBTN, "False"));
	}

	public String getError(){
		return vncGate.getState();
	}
	
	/**
	 * Returns false if a session is running or the address yields port 0; the view shows the
	 * address, or "_Undefined_" when there is none.
	 */
	private boolean open(){
		if (running) return false;
		
		if (address == null) address = "_Undefined_";
		view.setURL(address);

		String hip = CsFormat.hostNameIpFromAddress(address);
		int port = CsFormat.portFromAddress(address);
		if (port == 0) return false;
		
		vncGate.setHost(hip);
		vncGate.setPort(port);
		vncGate.setPassword(userKey);
		vncGate.setUserName(userName);
		
		// Set before the thread starts so a second call cannot start another.
		running = true;
		runT = new Thread(vncGate);
		runT.start();
		return true;
	}
	/**
	 * Waits up to five seconds for the gateway thread; if that wait is interrupted, the method
	 * returns false and running stays true.
	 */
	private boolean close(){
		try{
			view.updateImage(0, 0, true);
			vncGate.close();
			if (runT != null) runT.join(5000);
			running = false;
			return true;
		} catch (Exception e){
			return false;
		}
	}
	/**
	 * The button is a translucent orange triangle in the top-left corner, brighter when enabled
	 * and then carrying an orange dot; its white circle is filled while remote control is on and
	 * outlined while off.
	 */
	public boolean drawImage(Graphics2D g, int ix, int iy, int iw, int ih){
		if (vncGate == null || !running) return false;
		boolean ok = vncGate.drawImage(g, ix, iy, iw, ih);
		if (ok){
			// Draw button
			Polygon p = new Polygon();
			p.addPoint(2,2);
			p.addPoint(40,2);
			p.addPoint(2,40);
			Color tC = new Color(255,100,0,60);
			Color bC = new Color(255,255,255,100);
			if (remoteControlBtn){
				tC = new Color(255,100,0,100);
				bC = new Color(255,255,255,200);
			}
			
			g.setColor(tC);
			g.fillPolygon(p);
			
			if (remoteControlBtn){
				g.setColor(new Color(255,100,0,200));
				g.fillOval(4, 4, 20, 20);
			}
			if (remoteControl){
				g.setColor(bC);
				g.fillOval(6, 6, 16, 16);
			} else {
				g.setColor(bC);
				g.drawOval(6, 6, 16, 16);
			}
		}
		return ok;
	}
	public void updateSize(int w, int h){
		view.updateImage(w,h,true);
	}
	public void refresh(){
		view.repaint();
	}
	
	/**
	 * Consumed so the key press does not also reach other listeners.
	 */
	public void keyPressed(KeyEvent e){
		if (!remoteControl) return;
		if (vncGate != null) vncGate.keyPressed(e);
		e.consume();		
	}
	public void keyReleased(KeyEvent e){
		if (!remoteControl) return;
		if (vncGate != null) vncGate.keyReleased(e);
	}
	public void keyTyped(KeyEvent e){
		if (!remoteControl) return;		
		if (vncGate != null) vncGate.keyTyped(e);
	}


	public void mouseEntered(MouseEvent e){
		if (!remoteControl) return;
		translateMousePos(e);
		if (vncGate != null) {
			vncGate.mouseEntered(e);
		}		
	}
	public void mouseExited(MouseEvent e){
		if (!remoteControl) return;
		translateMousePos(e);
		if (vncGate != null) {
			vncGate.mouseExited(e);
		}		
	}
	public void mouseReleased(MouseEvent e){
		if (!remoteControl) return;
		translateMousePos(e);
		if (vncGate != null) vncGate.mouseReleased(e);
		e.consume();		
	}
	public void mousePressed(MouseEvent e){
		// A click inside the square from (6,6) to (18,18) toggles control; since the check below
		// runs after the toggle, the click that turns control on is also sent to the gateway,
		// while the one that turns it off is not.
		if (remoteControlBtn && e.getX() >= 6 && e.getY() >= 6 && e.getX() <= 18 && e.getY() <= 18){
			remoteControl = !remoteControl;
			refresh();
		}
		if (!remoteControl) return;

		translateMousePos(e);
		if (vncGate != null) vncGate.mousePressed(e);		
		e.consume();
	}
	public void mouseDragged(MouseEvent e){
		if (!remoteControl) return;
		translateMousePos(e);
		if (vncGate != null) {
			vncGate.mouseDragged(e);
		}
		e.consume();
	}
	public void mouseMoved(MouseEvent e){
		if (!remoteControl) return;
		translateMousePos(e);
		if (vncGate != null) {
			vncGate.mouseMoved(e);
		}
		e.consume();
	}
	public void mouseWheelMoved(MouseWheelEvent e){
		if (!remoteControl) return;
		if (vncGate != null) vncGate.mouseWheelMoved(e);
		e.consume();
	}
	/**
	 * Points are sent as fractions of the shown image scaled by 10,000,000; with no pan size known
	 * the point becomes (0,0).
	 */
	private void translateMousePos(MouseEvent e){
		if (view == null || view.getPanW() <= 0 || view.getPanH() <= 0) {
			e.translatePoint(-e.getX(), -e.getY());
			return;
		}
		double px = 0d;
		// A non-negative pan offset means the image starts inside the panel, and points beyond its
		// edges clamp to 0 or 1. Example: panX 100, panW 800 and x 500 give 0.5, sent as 5000000.
		if (view.getPanX() >= 0){
			if (e.getX() < view.getPanX()) px = 0.0d;
			else if (e.getX() > view.getPanX() + view.getPanW()) px = 1.0d;
			else px = (e.getX() - view.getPanX()) / (double) view.getPanW();
		} else {
			// A negative offset means the image starts left of the panel; panX -200, panW 1600 and
			// x 600 give (600 + 200) / 1600 = 0.5, with no clamping.
			px = (e.getX() + Math.abs((double)view.getPanX())) / (double) view.getPanW();
		}
		double py = 0d;
		if (view.getPanY() >= 0){
			if (e.getY() < view.getPanY()) py = 0.0d;
			else if (e.getY() > view.getPanY() + view.getPanH()) py = 1.0d;
			else py = (e.getY() - view.getPanY()) / (double) view.getPanH();
		} else {
			py = (e.getY() + Math.abs((double)view.getPanY())) / (double) view.getPanH();
		}
		e.translatePoint(-e.getX(), -e.getY());  			// Reset event to 0,0
		int ppx = (int) Math.round(px * CsVncGateway.MOUSE_POS_SCALE);
		int ppy = (int) Math.round(py * CsVncGateway.MOUSE_POS_SCALE);
		e.translatePoint(ppx, ppy);
		
	}

}
