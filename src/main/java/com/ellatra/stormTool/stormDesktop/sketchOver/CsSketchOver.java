/*
 * Runs a drawing overlay on a JPanel: it keeps a list of elements and one in-progress element, and
 * while active it forwards Swing mouse and key events to that element. After each forwarded event
 * check repaints and, when the element reports it is done, releases it. A left press with no
 * element in progress gets a new one from the context menu's handleDrawMode and adds it to the
 * list at once. Ctrl with P, A, C or T goes to the context menu, while Delete and Ctrl+Backspace
 * remove the last element and Escape posts a close event. paint shows either all elements or only
 * the one at displayPos, which the left and right arrows step through.
 */
package com.ellatra.stormTool.stormDesktop.sketchOver;

import com.ellatra.stormTool.stormSDK.CsEventBus;
import com.ellatra.stormTool.stormSDK.IsEvent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

public class CsSketchOver implements IsSketchAction {

	private JPanel panel;
	private List<IsSketchElement> elements;
	private IsSketchElement curElement;
	
	private int curX;
	private int curY;
	
	private boolean active;
	private Rectangle area;
	CsSketchOverMenu contextMenu;
	
	/**
	 * Names of held keys, added on press and removed on release, used to spot two-key combos.
	 */
	private final Set<String> keysPressed;
	
	/**
	 * Index of the element shown in single-element mode; -1 when the list is empty, reset to the
	 * newest after presses and removals.
	 */
	private int displayPos=-1;

	public CsSketchOver(JPanel panel) {
		this.panel = panel;
		this.elements = new ArrayList<IsSketchElement>();
		this.keysPressed = new HashSet<String>();
		this.contextMenu=new CsSketchOverMenu(this);
		
	}

	/**
	 * One of the start overloads must run before paint, which fills area.
	 */
	public void start(int x, int y, int w, int h) {
		this.area = new Rectangle(x, y, w, h);
		this.active = true;
		
		this.refresh();
	}
	
	public void start() {
		if (this.area == null){
			// The 200x200 default applies only when no area was set; otherwise the earlier area is
			// kept.
			this.area = new Rectangle(0, 0, 200, 200);
		}
		this.active = true;
		
		this.refresh();
	}

	public void setArea(int x, int y, int w, int h) {
		this.area = new Rectangle(x, y, w, h);
		this.refresh();
	}

	public void stop() {
		this.active = false;
		this.refresh();
	}
	
	public void actionClose(){
		// Closing is requested by posting a ViewAction event with Action actSketchOver on the
		// event bus, not done here.
		IsEvent e = CsEventBus.INSTANCE.makeEvent("ViewAction", this);
		e.getProperties().setValue("Action", "actSketchOver");		
		CsEventBus.INSTANCE.post(e);	
	}

	public boolean isActive() {
		return this.active;
	}

	public void keyPressed(KeyEvent e) {
		if (! this.active) return;
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			this.actionClose();
		}			
		else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			this.removeLast();
		}
		else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			keysPressed.add("bkspace");
		}
		else if(e.getKeyCode() == KeyEvent.VK_LEFT){
			if (displayPos>0) displayPos--;
			this.refresh();
		}
		else if(e.getKeyCode() == KeyEvent.VK_RIGHT){
			if (displayPos<(elements.size()-1)) displayPos++;
			this.refresh();
		}
		
		else if(e.getKeyCode() == KeyEvent.VK_CONTROL){			
				keysPressed.add("ctrl");			
		}
			
		else if(e.getKeyCode() == KeyEvent.VK_P){
			
				keysPressed.add("p");			
		}	
		
		else if(e.getKeyCode() == KeyEvent.VK_A){
			
			keysPressed.add("a");			
		}
		else if(e.getKeyCode() == KeyEvent.VK_C){
			
			keysPressed.add("c");			
		}		
		else if(e.getKeyCode() == KeyEvent.VK_T){
			
			keysPressed.add("t");			
		}

		// Combos fire only when exactly two names are held, e.g. ctrl+p gives menuControl(1); with
		// ctrl, p and a all held nothing fires.
		if (keysPressed.size() == 2){
			if (keysPressed.contains("ctrl") && keysPressed.contains("p")){
				contextMenu.menuControl(1);
			}
			else if (keysPressed.contains("ctrl") && keysPressed.contains("a")){
				contextMenu.menuControl(2);
			}
			else if (keysPressed.contains("ctrl") && keysPressed.contains("c")){
				contextMenu.menuControl(3);
			}			
			else if (keysPressed.contains("ctrl") && keysPressed.contains("t")){
				contextMenu.menuControl(6);
			}
			else if (keysPressed.contains("ctrl") && keysPressed.contains("bkspace")){
				removeLast();
			}
		}
		// Every key, including combo keys and Escape, still reaches the in-progress element.
		if (curElement != null) {
			curElement.keyPressed(this.curX, this.curY, e.getKeyCode());
			this.check();
		}
	}			
	

	public void keyReleased(KeyEvent e) {
		if (! this.active) return;
		if(e.getKeyCode() == KeyEvent.VK_CONTROL)
			keysPressed.remove("ctrl");
		else if(e.getKeyCode() == KeyEvent.VK_P)
			keysPressed.remove("p");
		else if(e.getKeyCode() == KeyEvent.VK_A)
			keysPressed.remove("a");
		else if(e.getKeyCode() == KeyEvent.VK_C)
			keysPressed.remove("c");
		else if(e.getKeyCode() == KeyEvent.VK_T)
			keysPressed.remove("t");
		else if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
			keysPressed.remove("bkspace");
		
		if (curElement != null) {
			curElement.keyReleased(this.curX, this.curY, e.getKeyCode());
			this.check();
		}
	}

	public void keyTyped(KeyEvent e) {
		if (! this.active) return;
		if (curElement != null) {
			curElement.keyTyped(this.curX, this.curY, e.getKeyChar());
			this.check();
		}
	}
	public void mouseEntered(MouseEvent e) {
		if (! this.active) return;
	}

	public void mouseExited(MouseEvent e) {
		if (! this.active) return;
	}

	public void mouseReleased(MouseEvent e) {
		if (! this.active) return;
		if (curElement != null) {
			curElement.mouseReleased(e.getX(), e.getY(), e.getButton());
			this.check();
		}
	}

	public void mousePressed(MouseEvent e) {		
		if (! this.active) return;
		// Only the left button creates or feeds an element; other buttons still reset displayPos
		// and may show the popup.
		if (e.getButton()==MouseEvent.BUTTON1){  //left Mouse
			panel.setFocusable(true);
			panel.requestFocus();
		
			
			if (this.curElement == null) {
				// The new element gets the current list size and is added to the list right away,
				// so the list's last entry is the in-progress one.
				this.curElement = contextMenu.handleDrawMode(curElement,elements.size());				
				this.elements.add(this.curElement);
			}			
			
            this.curElement.mousePressed(e.getX(), e.getY(), e.getButton());
			this.check();
		}
			
			
		// Runs for any button, so single-element display jumps to the newest element.
		displayPos=elements.size()-1;
			
		maybeShowPopup(e);	
	}

	public void mouseClicked(MouseEvent e) {
		if (! this.active) return;
		//Delete element by scroll click
		if (e.getButton()==MouseEvent.BUTTON2){  //Scroll Mouse
			
			// Middle click deletes the element under the pointer.
			removeSelected(e.getX(),e.getY());
			
			}

		
	}

	public void mouseDragged(MouseEvent e) {
		if (! this.active) return;
		
		if(curElement != null) {
			curElement.mouseDragged(e.getX(), e.getY());
            this.check();
		}
		
	}

	public void mouseMoved(MouseEvent e) {
		if (! this.active) return;
		
		// Pointer position is stored because key events are passed to elements with these
		// coordinates.
		curX = e.getX();
		curY = e.getY();
		
	}

	@Override
	public void check() {
		if(curElement != null) {
			if(curElement.popReqRepaint()) panel.repaint();
			// Once done, curElement is cleared so the next left press starts a new element; the
			// finished one stays in the list.
			if(curElement.popReqDone()) this.curElement = null;
		}
	}

	@Override
	public void refresh() {
		panel.repaint();
	}

	@Override
	public void removeLast() {
		
		// Dropping the in-progress reference first means that element, which is last in the list,
		// is the one removed.
		if (curElement != null) curElement = null;
		if (elements.size() > 0) elements.remove(elements.size()-1);
		
		displayPos=elements.size()-1;
		this.refresh();
		
		
	}
	
	public void removeOne(int i) {
		// The in-progress reference is dropped only when that element is the one removed.
		if (curElement != null && curElement == elements.get(i)) curElement = null;
		// i must be a valid index into elements.
		if (elements.size() > 0) elements.remove(i);				
			
		displayPos=elements.size()-1;
		this.refresh();
	}
	
	@Override
	public void removeSelected(int x,int y) {		
		for(int i=0; i<elements.size();i++){
		// Strict bounding-box test against each element's start and end coordinates.
		if ((x>elements.get(i).getStartX() && x<elements.get(i).getEndX())
				&& 
			(y>elements.get(i).getStartY() && y<elements.get(i).getEndY())	
			){
					IsSketchElement element=elements.get(i);
					List<Point> pts=element.getPoints();
					
					//if Element is Pen, check whether really hit?	
					if (element.toString().toLowerCase().indexOf("pen")>=0){
						for (int j=0;j<pts.size();j++){
											
						    double dx = pts.get(j).x-x;
						    double dy = pts.get(j).y-y;
						    double dist = Math.sqrt(dx*dx+dy*dy);				 
						    if (dist<=5){
						    	removeOne(i);
						    	return;
						    }
						}						
					}
					//checking arrow
					if (element.toString().toLowerCase().indexOf("arrow")>=0){					
						removeOne(i);						
						return;
					}
					//checking Circle
					if (element.toString().toLowerCase().indexOf("circle")>=0){					
						removeOne(i);						
						return;
					}
					//checking Text
					if (element.toString().toLowerCase().indexOf("text")>=0){					
						removeOne(i);						
						return;
					}
				}			
			}		
		}
	

	@Override
	public void removeAll() {
		while (elements.size() > 0) this.removeLast();
	}

	public void paint(Graphics2D g) {

		// Near-transparent white (alpha 5 of 255) over the area.
		g.setColor(new Color (255,255,255,5));		
		g.fillRect(area.x, area.y, area.width, area.height);
		
		// displayAll takes priority over displayLast.
		if (contextMenu.getDisplayAll()){
			for(IsSketchElement se: elements){
				se.paint(g);
			}
			return;
		}
		if (contextMenu.getDisplayLast()){
			if (displayPos>=0)
				elements.get(displayPos).paint(g);
		}

   
	}

	private void maybeShowPopup(MouseEvent e) {		
		
	      if (e.getButton()==MouseEvent.BUTTON3){  //right Mouse	        
	    	
	    	Rectangle r = this.panel.getBounds();
	      	
	    	// Keeps the popup inside the panel: click x 750, menu width 100 and panel width 800
	    	// give bottomX 850 and setX 690, so the menu ends 10 px inside; the bottom keeps 50 px
	    	// clear.
	    	int bottomX=e.getX()+contextMenu.getPreferredSize().width;
	    	int bottomY=e.getY()+contextMenu.getPreferredSize().height;
	    	int setX=e.getX();
	        int setY=e.getY();
	        
	        if(bottomX>=r.width){
	        	setX=e.getX()-(bottomX-r.width+10);
	        }
	        if(bottomY>=r.height-50){
	        	setY=e.getY()-(bottomY-(r.height-50)+10);
	        }
	    	
	    	contextMenu.show(e.getComponent(), setX,setY);
	    	// The menu also records where it was shown.
	    	contextMenu.setXPos(setX);
	    	contextMenu.setYPos(setY);
	        }
	     
	}
	
	@Override
	public void stopSketchOver(){
		// Same close request as Escape.
		actionClose();
	}	
	

}
