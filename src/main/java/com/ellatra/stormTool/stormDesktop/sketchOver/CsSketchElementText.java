/*
 * Lets the user type text at a clicked point and draws it as up to five lines. The first left
 * press fixes the anchor and sets done. The next press asks the owner to finish through mode,
 * reqRepaint and reqDone, and hides the tip. keyPressed handles Enter and Backspace and clears
 * keyFlag so the following keyTyped for the same key adds nothing, while keyTyped appends every
 * other character to the current line. The hit box comes from getStartX/Y and getEndX/Y, and
 * getEndX measures with the FontMetrics kept by the last paint call.
 */
package com.ellatra.stormTool.stormDesktop.sketchOver;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

public class CsSketchElementText extends CsSketchElementAbstract implements IsSketchElement {

	/**
	 * Baseline anchor of the first line, set by the first mouse press and used for drawing and for
	 * the hit box.
	 */
	private int X ;
	private int Y  ;
	/**
	 * Set to 0 in the constructor and not written anywhere else in this class, so getWidth and
	 * getHeight return 0.
	 */
	private int width ;
	private int height ;
	
	private Font font;	

	/**
	 * Taken from the Graphics in paint; getEndX reads it, so it is null until the element has been
	 * painted at least once.
	 */
	FontMetrics metrics;
	
	/**
	 * False until the first press places the anchor; once true, the next press finishes the
	 * element.
	 */
	private boolean done=false;
	private boolean showTipText=true;
	
	private Dimension dim;

	/**
	 * Five lines of 500 chars; pos[i] is the count of chars used in line i, and line is the index
	 * of the current line, from 0 to 4.
	 */
	private char text[][] =new char[5][500];
	
	private int line=0;
	
	
	private int pos[] = new int [5];
	
		
	
	//X and Y Position for first click and keyboard events for subsequent clicks
	//keyFlag to check for Enter and Backspace events
	private boolean keyFlag = true;
	
	/**
	 * Stays empty here; getPoints returns this list.
	 */
	private List<Point> pts;

	/** 
	 * Constructor for Text-Element
	 * @param id ID of the new element
	 * @param lineWidth Line-width
	 * @param color Color of the line
	 */
	public CsSketchElementText(int id, double lineWidth, Color color) {
		super(id, lineWidth, color);

		this.pts=new ArrayList<Point>();
	
		// Size scales with line width, e.g. lineWidth 2.0 gives 16 points; paint uses the same
		// lineWidth*8 as the line spacing.
		this.font = new Font("SansSerif",Font.BOLD,
							 (int)Math.round(this.lineWidth*8));
		
		
		// Screen size places the tip text 40 px above the bottom of the screen.
		this.dim = Toolkit.getDefaultToolkit().getScreenSize();		
		
			
		this.width = 0;
		this.height = 0;		
	}


	
	
	/** 
	 * X-Coord of the text
	 * @return X-Coord
	 */
	@Override
	public int getX() {
		return X;
	}

	/** 
	 * Y-Coord of the text
	 * @return Y-Coord
	 */
	@Override
	public int getY() {
		return Y;
	}

	/** 
	 * Get Width of the Text. (Currently not supported, return 0)
	 * @return Width of text
	 */
	@Override
	public int getWidth() {
		return width;
	}

	/** 
	 * Get Height of the Text. (Currently not supported, return 0)
	 * @return Height of text
	 */
	@Override
	public int getHeight() {
		return  height;
	}

	/** 
	 * Paint the current element
	 * @param g Graphics-Part
	 */
	@Override
	public void paint(Graphics2D g) {
		
		metrics=g.getFontMetrics(font);
		g.setColor(color);
		g.setFont(font);
		
		for(int i=0;i<=line;i++)
			g.drawChars(text[i], 0,pos[i], X, Y+(int)(lineWidth*8*i));
		if (showTipText){
			// Swaps the element font on g for the tip font.
			g.setFont(new Font("Arial", Font.PLAIN, 16));
			g.drawString("(Left Click to Finish Element)", 100, (int)(dim.getHeight()-40));			
		}
	}

	/** 
	 * Trigger point when mouse is pressed
	 * @param x X-Pos of the press event
	 * @param y Y-Pos of the press event
	 * @param button The mouse button that was pressed
	 */
	@Override
	public void mousePressed(int x, int y, int button) {
		
		// Second press: the element is finished and the owner can drop it as the current element.
		if(done){
			this.mode = SKETCHELEMENT_MODE_INIT;
			this.reqRepaint = true;
			this.reqDone = true;
			showTipText=false;
		}
		else{
			 // First press only places the text; typing goes where it lands.
			 X = x; 
			 Y = y;
			 done=true;
		}
		
		
	}

	/** 
	 * Trigger point when mouse is released
	 * @param x X-Pos of the release event
	 * @param y Y-Pos of the release event
	 * @param button The mouse button that was released
	 */
	@Override
	public void mouseReleased(int x, int y, int button) {
		// In this Element only Left click used, so release not required
	}

	/** 
	 * Trigger point when mouse is dragged
	 * @param x X-Pos of the drag event
	 * @param y Y-Pos of the drag event
	 */
	@Override
	public void mouseDragged(int x, int y) {
		// Don't over-drag, latest click is final!
	}

	/** 
	 * Key-pressed event for keyboard
	 * @param x X-Pos of the key event
	 * @param y Y-Pos of the key event
	 * @param keycode Keycode of the key that triggers event
	 */
	@Override
	public void keyPressed(int x, int y, int keycode) {
		
		if (keycode == KeyEvent.VK_ENTER){
			// Enter also produces a keyTyped event, so keyFlag makes keyTyped skip that one char.
			keyFlag=false;
			// Line index stops at 4; Enter on the last line moves nothing.
			if(line<4)
				line++;
			
		}
		else if (keycode == KeyEvent.VK_BACK_SPACE) {
			keyFlag=false;
			if(pos[line]>0){
				text[line][pos[line]]=' ';
				pos[line]--;
			}
			else if(pos[line]==0 && line>0){
					line--;
			}
			
		}
		
		
	}


	/** 
	 * Key-released event for keyboard
	 * @param x X-Pos of the key event
	 * @param y Y-Pos of the key event
	 * @param keycode Keycode of the key that triggers event
	 */
	@Override
	public void keyReleased(int x, int y, int keycode) {
		
	
	}

	/** 
	 * Key-typed event for keyboard
	 * @param x X-Pos of the key event
	 * @param y Y-Pos of the key event
	 * @param chr Keycharacter of the key that triggers event
	 */
	@Override
	public void keyTyped(int x, int y, char chr) {
		
		if (keyFlag)	{
			// Caps each line at 499 chars; extra typing is dropped.
			if(pos[line]<499){
				text[line][pos[line]]=chr;
				pos[line]++;
			}
		}
		
		keyFlag=true;		
		// Asks for a repaint on every typed event, even one skipped by keyFlag.
		reqRepaint=true; // Repaint text continously

	}

	/** 
	 * StartX = StartXCoord of element (mainly interest)
	 * @return StartX of element
	 */
	@Override
	public int getStartX() {
		return X;
	}

	/** 
	 * StartY = StartYCoord of element (mainly interest)
	 * @return StartY of element
	 */
	@Override
	public int getStartY() {
		// Raises the box top by lineWidth*5 to cover glyphs above the baseline, e.g. lineWidth 2
		// puts it 10 px above Y.
		return Y-(int)(lineWidth*5);
	}

	/** 
	 * EndX = Endx of Shape
	 * @return EndX of shape
	 */
	@Override
	public int getEndX() {
		// Right edge is X plus the pixel width of the widest line.
		int length=0;
		//take widest line
		for(int i=0;i<=line;i++){
		if (metrics.charsWidth(text[i], 0, pos[i])>length){
				length=metrics.charsWidth(text[i], 0, pos[i]);
			}
		}
		return X+length;
	}

	/** 
	 * EndY = EndY of Shape
	 * @return EndY of shape
	 */
	@Override
	public int getEndY() {	
		
		// Lines are painted lineWidth*8 apart, so the box reaches the baseline of the last one.
		return Y+(int)(lineWidth*8*line);		
	}

	
	/** 
	 * Return all the points/coordinates of an element
	 * @return Returns all the Points/coodrinates in a sketch-Element
	 */
	@Override
	public List<Point> getPoints() {
		return pts;
	}

}
