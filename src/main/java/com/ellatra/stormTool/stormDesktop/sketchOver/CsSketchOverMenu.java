/*
 * Builds a popup menu that picks the sketch tool, stroke size, stroke color and display mode, and
 * turns those picks into new sketch elements. Item clicks go through one shared EventHandler. It
 * forwards clear, delete, exit and display changes to the IsSketchAction callback, updates
 * lineWidth or color, and then marks the clicked item as the only selected one in its group. The
 * groups are the four static lists. handleDrawMode reads the selected draw item together with
 * lineWidth and color to build the element for the next stroke. Items paint their own label and a
 * small icon instead of the standard menu text.
 */
package com.ellatra.stormTool.stormDesktop.sketchOver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class CsSketchOverMenu extends JPopupMenu {

	private static final long serialVersionUID = 6877071240199331678L;

	/**
	 * Decides which icon each item paints; Clear and Delete share DELETE, so both show the red X.
	 */
	public enum MenuType {
		DELETE,
		EXIT, 
		DISPALL,
		DISPLAST,
		HAI_PUSH,
		HAI_SLIDE,
		PEN,
		CIRCLE, 
		CLOCKWISE,
		COUNTERCLOCKWISE,
		ARROW,
		TEXT,
		SIZE_1,
		SIZE_2,
		SIZE_3,
		COLOR_BLACK,
		COLOR_RED,
		COLOR_BLUE,
		COLOR_GREEN,
		COLOR_YELLOW;
	}

	/**
	 * Width handed to new elements: 4, 8 or 12 as set by the size items, starting at 4 to match
	 * Size 1 being preselected.
	 */
	private double lineWidth = 4;
	/**
	 * Color handed to new elements and also used for the tool and size icons, so those icons
	 * always show the current pick.
	 */
	private Color color = Color.BLACK; 

	/**
	 * These lists and the items below are static, so each construction replaces them for every
	 * instance, and getGroup and the handler read whatever the latest constructor stored.
	 */
	private static List<_SketchOverMenuItem> drawTypes;
	private static List<_SketchOverMenuItem> lineWidths;
	private static List<_SketchOverMenuItem> colors;
	private static List<_SketchOverMenuItem> displayModes;

	private static _SketchOverMenuItem miClear; 
	private static _SketchOverMenuItem miDelete; 
	private static _SketchOverMenuItem miExit;
	private static _SketchOverMenuItem miDispAll; 
	private static _SketchOverMenuItem miDispLast; 
	private static _SketchOverMenuItem miPush; 
	private static _SketchOverMenuItem miSlide; 
	private static _SketchOverMenuItem miPen;
	private static _SketchOverMenuItem miArrow;
	private static _SketchOverMenuItem miCircle;
	private static _SketchOverMenuItem miClockwise;
	private static _SketchOverMenuItem miCounterClockwise;
	private static _SketchOverMenuItem miText;
	private static _SketchOverMenuItem miSize1, miSize2, miSize3;
	private static _SketchOverMenuItem miBlack, miRed, miBlue, miGreen, miYellow;

	/**
	 * Point that Delete passes to removeSelected to pick the element to remove; callers set it
	 * through setXPos and setYPos.
	 */
	private int Xpos, Ypos;

	/**
	 * The same object is set as the preferred size and returned by getMenuPreferredSize, so
	 * changing it changes both.
	 */
	private Dimension d;

	EventHandler eventHandler = new EventHandler();
	IsSketchAction sketchAction;

	public CsSketchOverMenu(IsSketchAction sketchAction) {

		this.sketchAction = sketchAction;

		d = new Dimension(160, 350);
		this.setPreferredSize(d);

		drawTypes      = new ArrayList<_SketchOverMenuItem> ();
		lineWidths     = new ArrayList<_SketchOverMenuItem> ();
		colors         = new ArrayList<_SketchOverMenuItem> ();
		displayModes   = new ArrayList<_SketchOverMenuItem> ();

		miClear        = new _SketchOverMenuItem("Clear All", MenuType.DELETE); 
		miDelete       = new _SketchOverMenuItem("Delete", MenuType.DELETE);
		miExit         = new _SketchOverMenuItem("Exit", MenuType.EXIT);
		miDispAll      = new _SketchOverMenuItem("Display All", MenuType.DISPALL); 
		miDispLast     = new _SketchOverMenuItem("Display Last", MenuType.DISPLAST); 
		miPush         = new _SketchOverMenuItem("Indicate Push", MenuType.HAI_PUSH);
		miSlide        = new _SketchOverMenuItem("Indicate Slide", MenuType.HAI_SLIDE); 
		miPen          = new _SketchOverMenuItem("Pen", MenuType.PEN); 
		miArrow        = new _SketchOverMenuItem("Arrow", MenuType.ARROW); 
		miCircle       = new _SketchOverMenuItem("Circle", MenuType.CIRCLE);
		miClockwise    = new _SketchOverMenuItem("Clockwise", MenuType.CLOCKWISE);
		miCounterClockwise = new _SketchOverMenuItem("Counterclockwise", MenuType.COUNTERCLOCKWISE);
		miText         = new _SketchOverMenuItem("Text", MenuType.TEXT);
		miSize1        = new _SketchOverMenuItem("Size 1", MenuType.SIZE_1); 
		miSize2        = new _SketchOverMenuItem("Size 2", MenuType.SIZE_2); 
		miSize3        = new _SketchOverMenuItem("Size 3", MenuType.SIZE_3); 
		miBlack        = new _SketchOverMenuItem("Black", MenuType.COLOR_BLACK);
		miRed          = new _SketchOverMenuItem("Red", MenuType.COLOR_RED);
		miBlue         = new _SketchOverMenuItem("Blue", MenuType.COLOR_BLUE);
		miGreen        = new _SketchOverMenuItem("Green", MenuType.COLOR_GREEN);
		miYellow       = new _SketchOverMenuItem("Yellow", MenuType.COLOR_YELLOW);

		miClear.addActionListener(eventHandler); 
		miDelete.addActionListener(eventHandler);
		miExit.addActionListener(eventHandler);
		miPush.addActionListener(eventHandler);
		miSlide.addActionListener(eventHandler); 
		miDispAll.addActionListener(eventHandler); 
		miDispLast.addActionListener(eventHandler); 
		miPen.addActionListener(eventHandler); 
		miArrow.addActionListener(eventHandler); 
		miCircle.addActionListener(eventHandler);
		miClockwise.addActionListener(eventHandler);
		miCounterClockwise.addActionListener(eventHandler);
		miText.addActionListener(eventHandler);
		miSize1.addActionListener(eventHandler); 
		miSize2.addActionListener(eventHandler); 
		miSize3.addActionListener(eventHandler); 
		miBlack.addActionListener(eventHandler);
		miRed.addActionListener(eventHandler);
		miBlue.addActionListener(eventHandler);
		miGreen.addActionListener(eventHandler);
		miYellow.addActionListener(eventHandler);

		// Exactly one item per group starts selected, matching the initial lineWidth of 4 and
		// color of black.
		miPen.setSelected(true);
		miSize1.setSelected(true);
		miBlack.setSelected(true);
		miDispLast.setSelected(true);

		// Membership here makes the items mutually exclusive, so picking any tool also clears Push
		// and Slide.
		drawTypes.add(miPush); drawTypes.add(miSlide); 
		drawTypes.add(miPen);
		drawTypes.add(miArrow); 
		drawTypes.add(miCircle);
		drawTypes.add(miClockwise);
		drawTypes.add(miCounterClockwise);
		drawTypes.add(miText);

		lineWidths.add(miSize1); lineWidths.add(miSize2); lineWidths.add(miSize3);
		colors.add(miBlack); colors.add(miRed); colors.add(miBlue); colors.add(miGreen); colors.add(miYellow);
		displayModes.add(miDispAll); displayModes.add(miDispLast);

		// Clear, Delete and Exit belong to no group, so they never stay highlighted after a click.
		add(miClear); 
		add(miDelete);
		add(miExit);
		addSeparator(); 
		add(miDispLast); add(miDispAll); 
		addSeparator(); 
		add(miPen);
		add(miArrow); 
		add(miCircle); 
		add(miClockwise);
		add(miCounterClockwise);
		add(miText);
		add(miPush);
		add(miSlide);
		addSeparator(); 
		add(miSize1); add(miSize2); add(miSize3);
		addSeparator(); 
		add(miBlack); add(miRed); add(miBlue); add(miGreen); add(miYellow);

	}

	/**
	 * Checks the draw items in this fixed order and builds a fresh element from the first selected
	 * one, using the current lineWidth and color. changeSelected keeps at most one draw item
	 * selected, and null is returned when none is, so callers must handle it. Rotate gets 1 for
	 * clockwise and 2 for counterclockwise.
	 */
	public IsSketchElement handleDrawMode(IsSketchElement element, int size) {

		if(miPen.isSelected())
			return new CsSketchElementPen(size, lineWidth, color);
		if(miCircle.isSelected()) 
			return new CsSketchElementCircle(size, lineWidth, color);
		if(miClockwise.isSelected()) 
			return new CsSketchElementRotate(size, lineWidth, color, 1);
		if(miCounterClockwise.isSelected()) 
			return new CsSketchElementRotate(size, lineWidth, color, 2);
		if(miText.isSelected())
			return new CsSketchElementText(size, lineWidth, color); 
		if(miArrow.isSelected())
			return new CsSketchElementArrow(size, lineWidth, color); 
		if(miPush.isSelected())
			return new CsSketchElementPush(size, lineWidth, color, sketchAction); 
		if(miSlide.isSelected())
			return new CsSketchElementSlide(size, lineWidth, color, sketchAction); 

		return null;
	}

	/**
	 * Keyboard shortcut: keys 1 to 6 pick Pen, Arrow, Circle, Clockwise, Counterclockwise and
	 * Text, in popup order; any other key does nothing.
	 */
	public void menuControl(int key) {
		switch (key) {
		case 1: miPen.changeSelected(); break;
		case 2: miArrow.changeSelected(); break;
		case 3: miCircle.changeSelected(); break;
		case 4: miClockwise.changeSelected(); break;
		case 5: miCounterClockwise.changeSelected(); break;
		case 6: miText.changeSelected(); break;
		default: break;
		}
	}

	public void setXPos(int x) {
		this.Xpos = x;
	}

	public void setYPos(int y) {
		this.Ypos = y;
	}

	public boolean getDisplayAll() {
		return miDispAll.isSelected();
	}

	public boolean getDisplayLast() {
		return miDispLast.isSelected();
	}

	public Dimension getMenuPreferredSize()
	{
		return d;
	}

	/**
	 * The constructor registers this single instance on every item, so each event source is a
	 * _SketchOverMenuItem and the cast at the end holds.
	 */
	private class EventHandler implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {

			if(e.getSource() == miClear) {
				sketchAction.removeAll();
			}
			else if(e.getSource() == miDelete) {
				sketchAction.removeSelected(Xpos, Ypos);
			}
			else if(e.getSource() == miExit) {
				sketchAction.stopSketchOver();
			}
			else if(e.getSource() == miDispAll) {
				// refresh runs before the selection switch at the end of this method, so a
				// synchronous read of getDisplayAll or getDisplayLast inside it still sees the
				// previous mode.
				sketchAction.refresh();
			}
			else if(e.getSource() == miDispLast) {
				sketchAction.refresh();
			}
			else if(e.getSource() == miSize1) {
				// Example: after Size 2 is clicked, lineWidth is 8 and the next element from
				// handleDrawMode is built with width 8.
				lineWidth = 4;
			}
			else if(e.getSource() == miSize2) {
				lineWidth = 8;
			}
			else if(e.getSource() == miSize3) {
				lineWidth = 12;
			}
			else if(e.getSource() == miBlack) {
				color = Color.black;
			}
			else if(e.getSource() == miRed) {
				color = Color.red;
			}
			else if(e.getSource() == miBlue) {
				color = Color.blue;
			}
			else if(e.getSource() == miGreen) {
				color = Color.green;
			}
			else if(e.getSource() == miYellow) {
				color = Color.yellow;
			}

			// Runs for every item after its action; an item with no group is left as it was.
			_SketchOverMenuItem mi = (_SketchOverMenuItem)e.getSource();
			mi.changeSelected();

		}

	}

	/**
	 * Built with empty JMenuItem text, the item keeps its label in text, and paintComponent draws
	 * it there, so getText() returns an empty string.
	 */
	private class _SketchOverMenuItem extends JMenuItem {

		String text;
		MenuType type;

		private static final long serialVersionUID = 3805975345885195588L;

		public _SketchOverMenuItem(String text, MenuType type) {
			super("");
			this.text = text;
			this.type = type;
		}

		/**
		 * Radio behaviour: deselects the whole group and then selects this item; it does nothing
		 * for an item with no group.
		 */
		public void changeSelected() {
			List<_SketchOverMenuItem> group = getGroup();
			if(group != null) {
				for(_SketchOverMenuItem mi : group) {
					mi.setSelected(false);
				}
				this.setSelected(true);
			}
		}

		/**
		 * Checks the lists in order and returns the first that contains this item, or null for
		 * Clear, Delete and Exit.
		 */
		public List<_SketchOverMenuItem> getGroup() {
			if(drawTypes.contains(this)) return drawTypes;
			if(lineWidths.contains(this)) return lineWidths;
			if(colors.contains(this)) return colors;
			if(displayModes.contains(this)) return displayModes;
			return null;
		}


		@Override
		protected final void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2=(Graphics2D)g;

			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);   

			// getText() is empty, so stringWidth is 0 and the label starts at a quarter of the
			// item width, for example 40 px for an item 160 px wide.
			int x=(this.getWidth() - g2.getFontMetrics().stringWidth(this.getText())) / 4;  
			// The baseline is the font's line height minus 4, which places the label near the top
			// of the item.
			int y=(int)g2.getFontMetrics().getLineMetrics(this.getText(),g2).getHeight() - 4;

			// A selected item gets a light rounded background inset by 2 px.
			if (this.isSelected()) {
				g2.setColor(new Color(200, 200, 220));
				g2.fillRoundRect(2, 2, this.getWidth() - 6, this.getHeight() - 4, 6, 6);
			}
			g2.setColor(Color.black);
			g2.drawString(text, x, y);

			// Icons fill a box of about 20 by 14 px at the left edge, clear of the label that
			// starts further right.
			switch (type) {
			case DELETE: 
				g2.setColor(Color.red);
				g2.drawString("X", 2, 14);
				break;
			case PEN: 
				g2.setColor(color);
				g2.fillRect(2, 8, 20, 2);
				break;
			case CIRCLE: 
				g2.setColor(color);
				g2.drawOval(2, 2, 20, 12);
				break;
			case CLOCKWISE: 
				g2.setColor(color);
				// A negative extent sweeps clockwise from the top, and the positive extent below
				// sweeps counterclockwise, each tracing three quarters of the oval.
				g2.drawArc(2, 2, 20, 12, 90, -270);
				break;
			case COUNTERCLOCKWISE: 
				g2.setColor(color);
				g2.drawArc(2, 2, 20, 12, 90, 270);
				break;
			case ARROW: 
				g2.setStroke(new BasicStroke(2));
				g2.setColor(color);
				g2.drawLine(4, 6, 18, 6);
				Polygon arrowHead = new Polygon();  
				arrowHead.addPoint( 15, 10);
				arrowHead.addPoint( 15,  2);
				arrowHead.addPoint( 20,   6);
				g2.fill(arrowHead);
				break;
			case TEXT: 
				g2.setColor(color);
				g2.drawString("abc", 2, 14);
				break;
			// Bar heights of 6, 8 and 10 px only hint at the widths of 4, 8 and 12 used for
			// drawing.
			case SIZE_1: 
				g2.setColor(color);
				g2.fillRect(2, 6, 20, 6);
				break;
			case SIZE_2: 
				g2.setColor(color);
				g2.fillRect(2, 6, 20, 8);
				break;
			case SIZE_3: 
				g2.setColor(color);
				g2.fillRect(2, 6, 20, 10);
				break;
			case COLOR_BLACK: 
				g2.setColor(Color.black);
				g2.fillRect(2, 2, 20, 14);
				break;
			case COLOR_RED: 
				g2.setColor(Color.red);
				g2.fillRect(2, 2, 20, 14);
				break;
			case COLOR_BLUE: 
				g2.setColor(Color.blue);
				g2.fillRect(2, 2, 20, 14);
				break;
			case COLOR_GREEN: 
				g2.setColor(Color.green);
				g2.fillRect(2, 2, 20, 14);
				break;
			case COLOR_YELLOW: 
				g2.setColor(Color.yellow);
				g2.fillRect(2, 2, 20, 14);
				break;
			default:
				break;
			}

		}

	}

}
