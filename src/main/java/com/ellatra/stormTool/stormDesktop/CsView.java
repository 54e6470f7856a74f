/*
 * Shows one image source in a borderless always-on-top window owned by a parent frame, with mouse
 * and keyboard panning, wheel zooming, pop-up menus and a fade overlay. Settings are read from and
 * written back to a CsProperties set under keys of the form "View.<id>.<Field>". The usual order
 * is makeFromProps (window, settings, menus), then start, which builds the source from its
 * registered type and starts it. The source may call updateImage from any thread; the work is
 * deferred to the Swing event thread. The inner panel holds pan and zoom state, and a 500 ms Swing
 * timer shows the menus after a long press.
 */
package com.ellatra.stormTool.stormDesktop;

import com.ellatra.stormTool.stormSDK.CsEventBus;
import com.ellatra.stormTool.stormSDK.CsFormat;
import com.ellatra.stormTool.stormSDK.CsProperties;
import com.ellatra.stormTool.stormSDK.IsEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class CsView {
	/**
	 * Owner of the display window; toFront, toBack and makeFocus act on it together with the
	 * window.
	 */
	private JFrame parent;
	private String id;
	private String name;
	private String descr;
	private String sourceType;
	private String url;
	/**
	 * Stored and persisted only; the shown code does not use it to pace drawing.
	 */
	private int fps;
	/**
	 * Opacity of the white overlay painted over the image, from 0 (none) to 1 (solid white).
	 */
	private double fade;
	/**
	 * Scale change per wheel notch or I/O key press, added to the current scale in zoom.
	 */
	private double zoomRate;
	/**
	 * Semicolon-separated menu ids, for example "main;tools", which makeMenus turns into CsMenu
	 * instances.
	 */
	private String menuIDs;
	private JWindow display;
	private _DisplayPanel displayP;
	private IsViewSource viewSource;
	/**
	 * Only this view's "View.<id>." entries; passed to the source and refreshed from live state by
	 * toProps before restarts.
	 */
	private CsProperties viewProps;
	private boolean infoOn;
	private Timer timer;
	/**
	 * Long-press deadline in epoch milliseconds; 0 means no press is pending, and the timer opens
	 * the menus once the deadline passes.
	 */
	private long mDownLong;
	private Map<String, CsMenu> menus;
	private boolean option_RightClickMenu = true;
	/**
	 * Hold time in milliseconds before a still press opens the menus.
	 */
	private static final int MENUDOWN_INTERVAL =2000;
	private static final double DEFAULT_ZOOMRATE=0.2;
	/**
	 * Screen margins are static, so they apply to every view; they take vertical space away from
	 * the area that the bounds percentages map onto.
	 */
	private static int screenMarginTop = 32;
	private static int screenMarginBottom=0;

	/**
	 * Affects only bounds set or read after the call; windows already placed are not moved.
	 */
	public static void setScreenMargins(int mTop, int mBottom) {
		screenMarginTop = mTop;
		screenMarginBottom = mBottom;
	}

	/**
	 * Passes useShow false, so the new window stays hidden until setVisible or a later fromProps
	 * with useShow true. Returns null when fromProps reports failure.
	 */
	public static CsView makeFromProps(CsProperties props, String id, JFrame parent) {
		CsView v = new CsView(id, parent);
		// Extract properties and set basic variables
		if (v.fromProps(props, id, false) == false) {
			return null;
		}
		// Make Menus
		v.makeMenus(props);
		return v;
	}

	// === ViewSource handling ===
	private static Hashtable<String, Class<?>> viewSourceCatalog = new Hashtable<String, Class<?>>();

	// ===========================
	public static void registerViewSource(String name, Class<?> cls) {
		// A name that is registered again replaces the earlier class; Hashtable throws
		// NullPointerException on a null name or class.
		viewSourceCatalog.put(name, cls);
	}
	/**
	 * Returns null for a null or unregistered type, and also when the no-argument constructor is
	 * missing, inaccessible or throws; the cause is then printed. Each call returns a new
	 * instance.
	 */
	public static IsViewSource makeViewSource(String sourceType) {
		if (sourceType == null) {
			return null;
		}
		Class<?> cls = viewSourceCatalog.get(sourceType);
		if (cls == null) {
			return null;
		}
		IsViewSource i = null;
		try {
			i = (IsViewSource) cls.getDeclaredConstructor().newInstance();
		} catch (IllegalArgumentException | NoSuchMethodException | SecurityException | InstantiationException
				| IllegalAccessException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return i;
	}
	// ===========================
	// === CsView ===
	public CsView(String id, JFrame parent) {
		this.id = id;
		this.parent = parent;
		this.menus = new Hashtable<String, CsMenu>();
		// Setup form
		setup(parent);
		infoOn = false;
		mDownLong = 0;
		zoomRate = DEFAULT_ZOOMRATE;
		// Fires on the Swing event thread every 500 ms, so a long-press menu appears between 2000
		// and 2500 ms after the press.
		timer = new Timer(500, new _TimerAction());
		timer.setRepeats(true);
		timer.setDelay(500);
		timer.start();
	}

	/**
	 * Needs fromProps to have run first, since the source type and viewProps come from it. The
	 * source is built and set up only once; later calls just refresh viewProps and start it again.
	 */
	public void start() {
		// Make ViewSource if necessary
		if (viewSource == null) {
			viewSource = makeViewSource(sourceType);
			if (viewSource != null) {
				viewSource.setup(this, viewProps);
			}
		}
		// Update properties and start source
		updateSource();
		startSource();
	}
	public void close() {
		timer.stop();
		stopSource();
		if (display!=null) {
			display.dispose();
		}
		// Clearing display makes getVisible return false and lets a pending updateImage runnable
		// return early.
		display = null;
	}

	public String getID() {
		return id;
	}

	public double getScale() {
		return displayP.getScale();
	}
	public int getPanX() {
		return displayP.getPanX();
	}

	public int getPanY() {
		return displayP.getPanY();
	}

	/**
	 * The scaled image size on screen, not the source image size.
	 */
	public int getPanW() {
		return displayP.imWidth;
	}

	public int getPanH() {
		return displayP.imHeight;
	}
	
	public String getURL() {
		return url;
	}

	public void setURL(String v) {
		url = v;
	}

	public boolean getVisible() {
		if (display == null) {
			return false;
		}
		return display.isVisible();
	}

	public void scaleToFit() {
		if (displayP != null) {
			displayP.adjustFit();
		}
	}

	public String getDescription() {
		return descr;
	}

	public void setDescription(String d) {
		descr = d;
		displayP.repaint();
	}

	public void setFade(double f) {
		fade = f;
		displayP.repaint();
	}

	public void setVisible(boolean v) {
		display.setVisible(v);
	}

	/**
	 * Rebuilds viewProps from only the keys with the "View.<id>." prefix, for example
	 * "View.cam1.X" when id is "cam1". Missing bounds default to 0, FPS and Fade to 0, ZoomRate to
	 * 0.2, and Show and Info to false. Boolean.parseBoolean accepts "true" in any case and treats
	 * any other text as false.
	 */
	public boolean fromProps(CsProperties props, String id, boolean useShow) {
		if ( id !=null ) {
			this.id = id;
		}
		// A null id reloads the settings of the current id.
		id = this.id;
		viewProps = new CsProperties();
		for (Map.Entry<Object, Object> e : props.getEntries()) {
			if (((String) e.getKey()).startsWith("View." + id + ".")) {
				viewProps.setValue((String) e.getKey(), (String) e.getValue());
			}
		}
		String pName = viewProps.getValue("View." + id + "." + "Name", null);
		String pSourceType = viewProps.getValue("View." + id + "." + "SourceType", null);
		String pDescr = viewProps.getValue("View." + id + "." + "Descr", null);
		String pURL = viewProps.getValue("View." + id + "." + "URL", null);
		String pShow = viewProps.getValue("View." + id + "." + "Show", "False");
		String pInfo = viewProps.getValue("View." + id + "." + "Info", "False");
		String pXperc = viewProps.getValue("View." + id + "." + "X", null);
		String pYperc = viewProps.getValue("View." + id + "." + "Y", null);
		String pWperc = viewProps.getValue("View." + id + "." + "W", null);
		String pHperc = viewProps.getValue("View." + id + "." + "H", null);
		String pFPS = viewProps.getValue("View." + id + "." + "FPS", null);
		String pZoomRate = viewProps.getValue("View." + id + "." + "ZoomRate", null);
		String pFade = viewProps.getValue("View." + id + "." + "Fade", null);
		String pMenus = viewProps.getValue("View." + id + "." + "Menus", null);
		String pAuthentication = viewProps.getValue("View." + id + "." + "Authentication", null);
		String pUserName = viewProps.getValue("View." + id + "." + "Username", null);
		String pPassword = viewProps.getValue("View." + id + "." + "Password", null);
		name = pName;
		sourceType = pSourceType;
		descr = pDescr;
		url = pURL;
		authentication = pAuthentication;
		userName = pUserName;
		password = pPassword;
		infoOn = Boolean.parseBoolean(pInfo);
		setBoundsPerc(CsFormat.doubleFromString(pXperc, 0), CsFormat.doubleFromString(pYperc, 0),
				CsFormat.doubleFromString(pWperc, 0), CsFormat.doubleFromString(pHperc, 0));
		fps = CsFormat.intFromString(pFPS, 0);
		zoomRate = CsFormat.doubleFromString(pZoomRate, DEFAULT_ZOOMRATE);
		fade = CsFormat.doubleFromString(pFade,0);
		menuIDs = pMenus;
		// Reset and change visibility
		resetView();
		if (useShow == true ) {
			setVisible(Boolean.parseBoolean(pShow));
		}
		// Writes the values just loaded back into viewProps, so the source sees normalized numbers
		// such as the actual bounds percentages.
		updateSource();
		return true;
	}

	/**
	 * Returns false when none of Scale, PanX or PanY is stored. A stored Scale of 0 fits the image
	 * to the panel and returns false. When Scale is absent but a pan is stored, nothing is
	 * applied. Any other scale is applied with missing pans taken as 0. A malformed Scale throws
	 * NumberFormatException.
	 */
	public boolean resetView() {
		String pScale = viewProps.getValue("View." + id + "." + "Scale", null);
		String pPanX = viewProps.getValue("View." + id + "." + "PanX", null);
		String pPanY = viewProps.getValue("View." + id + "." + "PanY", null);
		if (pPanX == null && pPanY == null && pScale == null) {
			return false;
		}
		double sc = 0;
		if (pScale != null) {
			sc = Double.parseDouble(pScale);
			if (sc == 0) {
				displayP.adjustFit();
			}
		}
		if (sc == 0) {
			return false;
		}
		int ix = CsFormat.intFromString(pPanX, 0);
		int iy = CsFormat.intFromString(pPanY, 0);
		setView(ix, iy, sc);
		return true;
	}

	/**
	 * Copies every viewProps entry first and then overwrites the standard keys with live values.
	 * Extra keys, such as source-specific ones or the login fields, survive a round trip this way.
	 * Needs an open window, because display is dereferenced.
	 */
	public boolean toProps(CsProperties props) {
		double[] b = getBoundsPerc();
			if ( viewProps != null) {
				for (Map.Entry<Object, Object> e : viewProps.getEntries()) {
					props.setValue((String) e.getKey(), (String) e.getValue());
				}
			}
			props.setValue("View." + id + "." + "Name", name);
			props.setValue("View." + id + "." + "SourceType", sourceType);
			props.setValue("View." + id + "." + "Descr", descr);
			props.setValue("View." + id + "." + "URL", url);
			props.setValue("View." + id + "." + "Show", Boolean.toString(display.isVisible()));
			props.setValue("View." + id + "." + "Info", Boolean.toString(infoOn));
			props.setValue("View." + id + "." + "X", Double.toString(b[0]));
			props.setValue("View." + id + "." + "Y", Double.toString(b[1]));
			props.setValue("View." + id + "." + "W", Double.toString(b[2]));
			props.setValue("View." + id + "." + "H", Double.toString(b[3]));
			props.setValue("View." + id + "." + "Scale", Double.toString(getScale()));
			props.setValue("View." + id + "." + "PanX", Integer.toString(getPanX()));
			props.setValue("View." + id + "." + "PanY", Integer.toString(getPanY()));
			props.setValue("View." + id + "." + "FPS", Integer.toString(fps));
			props.setValue("View." + id + "." + "ZoomRate", Double.toString(zoomRate));
			props.setValue("View." + id + "." + "Fade",Double.toString(fade));
			props.setValue("View." + id + "." + "Menus", menuIDs);
		return true;
	}
	
	public boolean startSource() {
		if (viewSource == null ) {
			return false;
		}
		return viewSource.start();
	}
	public boolean stopSource() {
		if (viewSource == null ) {
			return false;
		}
		return viewSource.stop();
	}
	public boolean restartSource() {
		if (viewSource == null ) {
			return false;
		}
		// The source restarts with settings that match the current window position, zoom and pan.
		toProps(viewProps);
		return viewSource.restart(viewProps);
	}
	/**
	 * Without a source it returns false and leaves viewProps unrefreshed.
	 */
	public boolean updateSource() {
		if (viewSource == null ) {
			return false;
		}
		toProps(viewProps);
		return true;
	}
	
	// === private ===
	private boolean setup(JFrame parent) {
		try {
			// Owned by the parent frame. It starts hidden and is made focusable so that key events
			// can reach the panel's key listener.
			display = new JWindow(parent);
			displayP = new _DisplayPanel();
			display.setContentPane(displayP);
			display.setVisible(false);
			display.setFocusableWindowState(true);
			display.setAlwaysOnTop(true);
			display.setFocusable(true);
			return true;
		} catch (Exception e) {
			// On failure display may stay null, and later calls that use the window would throw.
			return false;
		}
	}

	public void repaint() {
		if (displayP != null) {
			displayP.repaint();
		}
	}

	public void toBack() {
		parent.toBack();
		display.toBack();
	}

	public void toFront() {
		parent.toFront();
		display.toFront();
	}

	public void zoomChange(int rotations) {
		displayP.zoom(rotations);
	}

	/**
	 * Fractions map to pixels over the full screen width and over the height left after both
	 * margins. Example: on a 1920x1080 screen with margins 32 and 0, the usable height is 1048, so
	 * (0.5, 0.25, 0.5, 0.5) gives x=960, y=262, w=960, h=524.
	 */
	public void setBoundsPerc(double x, double y, double w, double h) {
		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
		int cH = sd.height-(screenMarginTop+screenMarginBottom);
		int px = (int) Math.round(sd.width * x);
		int py = (int) Math.round(cH * y);
		int pw = (int) Math.round(sd.width * w);
		int ph = (int) Math.round(cH * h);
		setBounds(px, py, pw, ph);
	}

	public double[] getBoundsPerc() {
		double[] b = new double[4];
		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
		int cH = sd.height-(screenMarginTop+screenMarginBottom);
		// The inverse of setBoundsPerc: y=262 with a usable height of 1048 gives back 0.25.
		b[0] = (double) display.getX() / (double) sd.getWidth();
		b[1] = (double) display.getY() / (double) cH;
		b[2] = (double) display.getWidth() / (double) sd.getWidth();
		b[3] = (double) display.getHeight() / (double) cH;
		return b;
	}

	public void setBounds(int x, int y, int w, int h) {
		// === FIX BOUNDS ===
		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
		// The bottom limit for the window's lower edge.
		int maxY = sd.height-screenMarginBottom;
		
		// Moving the window below the top margin shrinks the height by the whole margin, not just
		// by the overlap. Example: y=10, h=500 with a margin of 32 becomes y=32, h=468.
		if (y<screenMarginTop) {
			y=screenMarginTop;
			h-=screenMarginTop;
		}
		// Trims the height so the lower edge stops at maxY. Width and x are not clamped.
		if ((y+h) > maxY) {
			h = maxY-y;
		}
		display.setBounds(x, y, w, h);
		// Pinning preferred, minimum and maximum size to the bounds keeps pack from resizing the
		// window to its content.
		display.setPreferredSize(new Dimension(w, h));
		display.setMaximumSize(new Dimension(w, h));
		display.setMinimumSize(new Dimension(w, h));
		display.pack();
	}

	public void setView(int vx, int vy, double zm) {
		displayP.setView(vx, vy, zm);
	}

	/**
	 * Called when the mouse enters the panel. It requests focus for the frame, the window and then
	 * the panel, so keystrokes reach the panel's listener.
	 */
	protected void makeFocus() {
		parent.setFocusable(true);
		displayP.setFocusable(true);
		display.setFocusable(true);
		parent.requestFocusInWindow();
		display.requestFocusInWindow();
		displayP.requestFocusInWindow();
	}
	
	/**
	 * A null action posts nothing. Otherwise it posts a "ViewAction" event carrying the action,
	 * the button id and this view's id.
	 */
	public void doViewAction(String action, String buttonID) {
		if (action != null ) {
			IsEvent e = CsEventBus.INSTANCE.makeEvent("ViewAction", null);
			e.getProperties().setValue("Action", action);
			e.getProperties().setValue("ButtonID", buttonID);
			e.getProperties().setValue("FromViewID", id );
			CsEventBus.INSTANCE.post(e);
		}
	}
	
	/**
	 * Safe to call from a source's worker thread because the body runs later on the Swing event
	 * thread. With reset, the image is first fitted and then any saved view from the properties
	 * overrides the fit.
	 */
	public void updateImage(final int iW, final int iH, final boolean reset) {
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			// The view may have been closed between the call and this runnable running.
			if ( display == null ) {
				return;
			}
			// Update image size
			displayP.imageData(iW, iH);
			if ( reset == true ) {
				displayP.adjustFit();
				resetView();
			}
			if ( display != null ) {
				display.repaint();
			}
		}});
		
	}

	// === Menu Management ===
	public void makeMenus(CsProperties props) {
		// Clearing first means a repeated call replaces the menus. A menu id whose CsMenu cannot
		// be built is skipped, and a duplicate id keeps only the last menu.
		menus.clear();
		if ( menuIDs == null || props == null  ) {
			return;
		}
		List<String> menuIDL = CsFormat.listFromStr(menuIDs, ";", false);
		for ( String mid : menuIDL ) {
			CsMenu m= CsMenu.makeFromProps(props, mid, this);
			if ( m != null ) {
				menus.put(mid, m);
			}
		}
	}
	/**
	 * Shows or hides every menu and cancels any pending long press, so the timer does not reopen
	 * the menus.
	 */
	public void setMenuOn(boolean v ) {
		for ( CsMenu m : menus.values() ) {
			m.setVisible(v);
		}
		mDownLong = 0;
	}
	
	
	/**
	 * _DisplayPanel is where we handle the view, drag and zoom, but also display other data like title or pan/zoom info.
	 */
	private class _DisplayPanel extends JPanel implements ComponentListener {
		private static final long serialVersionUID = 5093071870042896040L;
		/**
		 * Last pointer position, used as the start point for the next drag step.
		 */
		private int oldX, oldY;
		/**
		 * Top-left corner of the scaled image in panel coordinates. It is at or below 0 while the
		 * image is larger than the panel and positive when the image is centered.
		 */
		private int imX = 0;
		private int imY = 0;
		/**
		 * imWidth and imHeight are the scaled size; imOrigW and imOrigH are the source size set
		 * through imageData.
		 */
		private int imWidth, imHeight, imOrigW, imOrigH;
		private double scale;
		private double scaleMax;
		private double scaleMin;

		public _DisplayPanel() {
			super();
			oldX = 0;
			oldY = 0;
			scale = 0;
			// Zoom limits. zoom also stops at the size that fits the panel, so the image does not
			// shrink further.
			scaleMin = 0.1;
			scaleMax = 100.0;
			// Keyboard control
			this.setBackground(new Color(255, 255, 255));
			this.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
					// The source sees each key first; if it consumes the key, no panning or
					// zooming happens.
					if ( viewSource != null ) {
						viewSource.keyPressed(e);
						if ( e.isConsumed() ) {
							return;
						}
					}
					if (e.getKeyCode() == KeyEvent.VK_UP) {
						// Up moves the image down, showing more of its top edge. Each key moves
						// the image 20 pixels.
						imY += 20;
					} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
						imY -= 20;
					} else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
						imX += 20;
					} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
						imX -= 20;
					} else if (e.getKeyCode() == KeyEvent.VK_I) {
						zoom(1);
					} else if (e.getKeyCode() == KeyEvent.VK_O) {
						zoom(-1);
					}
					// Keeps the image covering the panel: with an image width of 1000 in an
					// 800-wide panel, imX stays within -200..0. autoCenter then overrides this on
					// any axis where the image is smaller than the panel.
					if (imX > 0) {
						imX = 0;
					}
					if (imY > 0) {
						imY = 0;
					}
					if (imX + imWidth < getWidth()) {
						imX = -1 * (imWidth - getWidth());
					}
					if (imY + imHeight < getHeight()) {
						imY = -1 * (imHeight - getHeight());
					}
					autoCenter();
					repaint();
				}
				public void keyReleased(KeyEvent e) {
					if ( viewSource != null ) {
						viewSource.keyReleased(e);
					}
				}
				public void keyTyped(KeyEvent e) {
					if ( viewSource != null ) {
						viewSource.keyTyped(e);
					}
				}
			});

			this.addMouseListener(new MouseListener() {
				public void mouseClicked(MouseEvent e) {
				}
				public void mouseEntered(MouseEvent e) {
					mDownLong=0;
					// Taking focus on entry lets arrow and I/O keys work without a click.
					makeFocus();
					if (CsViewButton.mouseEnter()) {
						repaint();
					}
					if ( viewSource != null ) {
						viewSource.mouseEntered(e);
					}
				}
				public void mouseExited(MouseEvent e) {
					mDownLong=0;
					for ( CsMenu m : menus.values() ) {
						m.buttonOut();
					}
					if (CsViewButton.mouseExit()) {
						repaint();
					}
					if ( viewSource != null ) {
						viewSource.mouseExited(e);
					}
				}
				public void mouseReleased(MouseEvent e) {
					mDownLong=0;
					for ( CsMenu m : menus.values() ) {
						m.buttonUp();
					}
					if (CsViewButton.mouseUp()) {
						repaint();
					}
					if ( viewSource != null ) {
						viewSource.mouseReleased(e);
					}
				}
				public void mousePressed(MouseEvent e) {
					if ( viewSource != null ) {
						viewSource.mousePressed(e);
						if ( e.isConsumed() ) {
							return;
						}
					}
					// Subtracts the panel's own offset, as the other handlers do, so stored
					// positions share one origin.
					int x = e.getX(), y = e.getY();
					x -= getX();
					y -= getY();
					oldX = x;
					oldY = y;
					if (Math.abs(x - oldX) <= 2 && Math.abs(y - oldY) <= 2) {
						// Arms the long-press deadline 2000 ms ahead. Release, exit or a drag step
						// over 2 pixels clears it.
						mDownLong = System.currentTimeMillis()+MENUDOWN_INTERVAL;
					} else {
						mDownLong = 0;
					}
					// With the option on, a right press opens the menus at once and skips button
					// handling.
					if ( option_RightClickMenu == true && e.getButton() == MouseEvent.BUTTON3) {
						setMenuOn(true);
						return;
					}
					int d=0;
					int v=0;
					// buttonDown runs on every menu. A press that hits no menu button while a menu
					// is visible dismisses all the menus.
					for ( CsMenu m : menus.values() ) {
						if ( m.getVisible() == true ) {
							v++;
						}
						if ( m.buttonDown(x,y) == true ) {
							d++;
						}
					}
					if ( d== 0 && v>0) {
						setMenuOn(false);
					}
					if (CsViewButton.mouseDown(id, x, y)) {
						repaint();
					}
				}
			});

			this.addMouseMotionListener(new MouseMotionListener() {
				public void mouseDragged(MouseEvent e) {
					if ( viewSource != null ) {
						viewSource.mouseDragged(e);
						if ( e.isConsumed() ) {
							return;
						}
					}
					int x = e.getX(), y = e.getY();
					x -= getX();
					y -= getY();
					// Pans by the pointer movement since the last event: oldX 100 and x 130 moves
					// the image 30 pixels right before the edges are clamped.
					imX += x - oldX;
					imY += y - oldY;
					if (imX > 0) {
						imX = 0;
					}
					if (imY > 0) {
						imY = 0;
					}
					if (imX + imWidth < getWidth()) {
						imX = -1 * (imWidth - getWidth());
					}
					if (imY + imHeight < getHeight()) {
						imY = -1 * (imHeight - getHeight());
					}
					if (Math.abs(x - oldX) > 2 || Math.abs(y - oldY) > 2) {
						mDownLong = 0;
					}
					oldX = x;
					oldY = y;
					autoCenter();
					repaint();
				}
				public void mouseMoved(MouseEvent e) {
					if ( viewSource != null ) {
						viewSource.mouseMoved(e);
						if ( e.isConsumed() ) {
							return;
						}
					}
					int x = e.getX(), y = e.getY();
					x -= getX();
					y -= getY();
					// Updating the last point here keeps the first drag step from jumping.
					oldX = x;
					oldY = y;
					for ( CsMenu m : menus.values() ) {
						m.buttonOver(x,y);
					}
					if (CsViewButton.mouseOver(id, x, y)) {
						repaint();
					}
				}
			});
			this.addMouseWheelListener(new MouseWheelListener() {
				public void mouseWheelMoved(MouseWheelEvent e) {
					if ( viewSource != null ) {
						viewSource.mouseWheelMoved(e);
						if ( e.isConsumed() ) {
							return;
						}
					}
					int x = e.getX(), y = e.getY();
					// change x, y into relative to local
					x -= getX();
					y -= getY();
					// Make sure we are in image's rectangle
					boolean isOutsideImage = ((y < imY || y > imY + imHeight)
							|| (x < imX || x > imX + imWidth));
					if (isOutsideImage == false) {
						// We are in bound
						int rotations = -1 * e.getWheelRotation();
						zoom(rotations);
					}
					oldX = e.getX();
					oldY = e.getY();
					repaint();
				}
			});
			this.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent arg0) {
				}
				public void focusLost(FocusEvent arg0) {
				}
			});
		}
		
		protected double getScale() {
			return scale;
		}

		protected int getPanX() {
			return imX;
		}
		
		protected int getPanY() {
			return imY;
		}
		
		protected void imageData(int w, int h) {
			imOrigW = w;
			imOrigH = h;
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(
					RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Draw Image
			if ( viewSource == null || viewSource.drawImage(g2d,imX,imY,imWidth,imHeight) == false) {
				paintNoImage(g2d);
			}
			// Draw Fade
			if ( fade > 0 ) {
				// Fade maps to alpha in 0..255; for example 0.5 gives round(127.5) = 128.
				int av = (int) Math.round(fade*255);
				if ( av > 255 ) {
					av = 255;
				}
				if (av<0 ) {
					av = 0;
				}
				g2d.setColor(new Color(255,255,255,av));
				g2d.fillRect(0,0,getWidth(),getHeight());
			}
			// Round Rectange
			g2d.setColor(new Color(200, 100, 0, 200));
			g2d.drawRoundRect(2, 2, getWidth() - 4, getHeight() - 4, 8, 8);
			g2d.setColor(new Color(255, 255, 255, 200));
			g2d.drawRoundRect(3, 3, getWidth() - 6, getHeight() - 6, 8, 8);
			// --IMAGE CONTROL PALETTE--
			CsViewButton.paintByViewID(g2d, id, imX,imY,scale, false);
			// Paint Title
			paintTitle(g2d, descr);
			// Paint Info
			if (infoOn) {
				paintInfo(g2d);
			}
			// === Menus ===
			for ( CsMenu m : menus.values() ) {
				m.paint(g2d,displayP.getWidth(),displayP.getHeight());
			}
		}

		private void paintTitle(Graphics2D g, String title) {
			if (title == null) {
				title = "Unknown View";
			}
			Font f1 = new Font("SansSerif", Font.BOLD, 16);
			g.setFont(f1);
			FontMetrics fm1 = g.getFontMetrics();
			Rectangle r = fm1.getStringBounds(title, g).getBounds();
			// The title is centered horizontally with its baseline at y=20. The six offset copies
			// drawn first form a halo around the text.
			int y = 20, x = (getWidth() - r.width) / 2;
			// Background
			g.setColor(new Color(250, 250, 250, 100));
			g.fillRoundRect(x - 6, y - 14, r.width + 10, r.height - 4, 8, 8);
			g.setColor(new Color(120, 60, 0, 100));
			// Shadow
			g.drawString(title, x + 1, y);
			g.drawString(title, x, y + 1);
			g.drawString(title, x + 1, y + 1);
			g.drawString(title, x - 1, y);
			g.drawString(title, x, y - 1);
			g.drawString(title, x - 1, y - 1);
			// Text
			g.setColor(new Color(250, 230, 200, 220));
			g.drawString(title, x, y);
		}

		private void paintNoImage(Graphics2D g) {
			String issue = "No Source";
			Font f1 = new Font("SansSerif", Font.BOLD, 22);
			g.setFont(f1);
			FontMetrics fm1 = g.getFontMetrics();
			Rectangle r = fm1.getStringBounds(issue, g).getBounds();
			int y = getHeight() / 2, x = (getWidth() - r.width) / 2;
			// Set color
			g.setColor(new Color(200, 100, 0, 220));
			g.drawString(issue, x, y);
			// Make shadow
			g.setColor(new Color(0, 0, 0, 50));
			g.drawString(issue, x + 3, y + 3);
			// Lines stack downward: "No Source", the URL, the source's error text and the
			// bracketed source type. Each later line first moves up a quarter of its own height.
			y += r.height;
			if (url != null) {
				Font f2 = new Font("SansSerif", Font.ITALIC, 16);
				g.setFont(f2);
				FontMetrics fm2 = g.getFontMetrics();
				Rectangle r2 = fm2.getStringBounds(url, g).getBounds();
				x = (getWidth() - r2.width) / 2;
				g.setColor(new Color(100, 50, 0, 220));
				y -= r2.height / 4;
				g.drawString(url, x, y);
				y += r2.height;
			}
			String err=null;
			if ( viewSource != null ) {
				err = viewSource.getError();
			}
			if ( err != null) {
				Font f2 = new Font("SansSerif", Font.ITALIC, 16);
				g.setFont(f2);
				FontMetrics fm2 = g.getFontMetrics();
				Rectangle r2 = fm2.getStringBounds(err, g).getBounds();
				x = (getWidth() - r2.width) / 2;
				g.setColor(new Color(100, 50, 0, 220));
				y -= r2.height / 4;
				g.drawString(err, x, y);
				y += r2.height;
			}
			if (sourceType != null) {
				String txt = "[" + sourceType +"]";
				Font f2 = new Font("SansSerif", Font.ITALIC, 16);
				g.setFont(f2);
				FontMetrics fm2 = g.getFontMetrics();
				Rectangle r2 = fm2.getStringBounds(txt, g).getBounds();
				x = (getWidth() - r2.width) / 2;
				g.setColor(new Color(100, 50, 0, 220));
				y -= r2.height / 4;
				g.drawString(txt, x, y);
			}
		}

		private void paintInfo(Graphics2D g) {
			Font f1 = new Font("SansSerif", Font.BOLD, 12);
			g.setFont(f1);
			FontMetrics fm1 = g.getFontMetrics();
			String xyS = Integer.toString(imX) + "," + Integer.toString(imY);
			// Scale is shown with two decimals, for example "1.50X"; the box at (8,8) is as wide
			// as the wider of the two lines.
			String zmS = String.format("%.2f", scale) + "X";
			Rectangle r = fm1.getStringBounds(xyS, g).getBounds();
			Rectangle r2 = fm1.getStringBounds(zmS, g).getBounds();
			int rw = r.width;
			if (r.width < r2.width) {
				rw = r2.width;
			} else {
				rw = r.width;
			}
			int rh = r.height + r2.height + 2;
			// Generate box
			int y=8,x=8;
			g.setColor(new Color(180, 180, 250, 150));
			g.fillRoundRect(x, y, rw + 8, rh, 8, 8);
			g.setColor(new Color(0, 0, 80, 210));
			x += 4;
			y += 10;
			g.drawString(xyS , x , y );
			y += r.height;
			g.drawString(zmS, x,y);
		}

		/**
		 * Centers only an axis on which the image is smaller than the panel, and leaves the other
		 * axis as it is.
		 */
		private void autoCenter() {
			// If smaller than display panel, then center
			if (imWidth < getWidth()) {
				imX = (getWidth() - imWidth) / 2;
			}
			if (imHeight < getHeight()) {
				imY = (getHeight() - imHeight) / 2;
			}
		}

		/**
		 * A tiny scale is clamped to scaleMin and then snapped to the fit size by zoom's fit step.
		 * If the image still overflows the panel at 0.1, it stays at 0.1.
		 */
		public void adjustFit() {
			scale = 0.001;
			zoom(0);
		}

		public void adjustCenter() {
			imX = (getWidth() - imWidth) / 2;
			imY = (getHeight() - imHeight) / 2;
		}

		public void zoom(int rotations) {
			boolean zDebug = false;
			// ===========================
			// *** CALCULATE NEW SCALE/SIZE 
			// ===========================
			// Calculate from old scale
			if ( zDebug) System.out.println("wanting "+scale+"+("+rotations+"*"+zoomRate+")");
			// Example with zoomRate 0.2: a scale of 0.8 plus one notch gives 1.0; from 0.9 it
			// would reach 1.1 but stops at 1.
			double newScale = scale + (rotations * zoomRate);
			if ( zDebug) System.out.println("having "+newScale);
			if (scale < 1 && newScale > 1) {
				// Stop at 1X when zooming in past it from below
				newScale = 1;
			}
			if (newScale > scaleMax) {
				newScale = scaleMax;
			}
			if (newScale < scaleMin ) {
				newScale = scaleMin;
			}
			// ===========================
			// CALCULATE SIZE ... AND FIX IT
			// ===========================
			// Calculate new size from the scale
			int newW = (int) Math.round(imOrigW * newScale);
			int newH = (int) Math.round(imOrigH * newScale);
			int calcWW = 0;
			int calcWH = 0;
			double calcWS = 0;
			int calcHW = 0;
			int calcHH = 0;
			double calcHS = 0;
			if (zDebug) System.out.println("=================");
			if ( zDebug) System.out.println("newW="+newW+" newH="+newH+" oW="+imOrigW+" oH="+imOrigH+" newS="+newScale+" getW="+getWidth()+" getH="+getHeight());
			// If the new size is smaller than the panel on both axes, the code computes the scale
			// that fills the width and the scale that fills the height. It keeps the smaller of
			// the two, so the whole image fits. Example: a 1600x1200 image in an 800x400 panel
			// gives 0.5 (800x600) and 0.333 (533x400), and 533x400 is chosen.
			if ((newW < getWidth()) && (newH < getHeight())) {
				if ((newW < getWidth())) {
					calcWW = getWidth();
					calcWS = (double) calcWW / imOrigW;
					calcWH = (int) Math.round(imOrigH * calcWS);
				}
				if ((newH < getHeight()) ) {
					calcHH = getHeight();
					calcHS = (double) calcHH / imOrigH;
					calcHW = (int) Math.round(imOrigW * calcHS);
				}
			}
			// Is there a fix?
			if (calcHS!=0 || calcWS!=0) {
				if ( calcHS == 0 ) {
					if (zDebug) System.out.println("choose case 1 "+calcWS+" "+calcHS);
					newW = calcWW;
					newH = calcWH;
					newScale = calcWS;
				} else if ( calcWS == 0  ) {
					if (zDebug) System.out.println("choose case 2 "+calcWS+" "+calcHS);
					newW = calcHW;
					newH = calcHH;
					newScale = calcHS;
				} else
				// Both are available, get the smaller
				if (calcWS<=calcHS) {
					if (zDebug) System.out.println("choose case 3 "+calcWS+" "+calcHS);
					newW = calcWW;
					newH = calcWH;
					newScale = calcWS;
				} else {
					if (zDebug) System.out.println("choose case 4 "+calcWS+" "+calcHS);
					newW = calcHW;
					newH = calcHH;
					newScale = calcHS;
				};
				if (zDebug) System.out.println("newW="+newW+" newH="+newH+" newS="+newScale);
			}
			if (zDebug) System.out.println("=================");
			// ===========================
			// *** SCALE POSITION ***
			// ===========================
			// find % x,y relative to the panel center based on current scale
			double percX = ((double) imX - (getWidth() / 2.0)) / (double) imWidth;
			double percY = ((double) imY - (getHeight() / 2.0)) / (double) imHeight;
			int newX = (int) Math.round((double) newW * percX + (getWidth() / 2.0));
			int newY = (int) Math.round((double) newH * percY + (getHeight() / 2.0));
			// Now adjust scaled positions to be relative to new size
			imX = newX;
			imY = newY;
			imWidth = newW;
			imHeight = newH;
			scale = newScale;
			// ===========================
			// *** RECHECK ALL POSITIONS ***
			// ===========================
			if (imX > 0) {
				imX = 0;
			}
			if (imY > 0) {
				imY = 0;
			}
			if (imX + imWidth < getWidth()) {
				imX = -1 * (imWidth - getWidth());
			}
			if (imY + imHeight < getHeight()) {
				imY = -1 * (imHeight - getHeight());
			}
			scale = newScale;
			autoCenter();
		}

		/**
		 * Applies a saved scale and pan as given, without limits, fitting or centering, so
		 * restored values show exactly.
		 */
		public void setView(int vx, int vy, double scale) {
			this.scale = scale;
			imWidth = (int) Math.round(imOrigW * scale);
			imHeight = (int) Math.round(imOrigH * scale);
			imX = vx;
			imY = vy;
			repaint();
		}

		@Override
		public void componentHidden(ComponentEvent arg0) {
		}
		@Override
		public void componentMoved(ComponentEvent arg0) {
		}
		@Override
		public void componentResized(ComponentEvent arg0) {
			// Recenters on both axes, even when the image is larger than the panel.
			adjustCenter();
		}
		@Override
		public void componentShown(ComponentEvent arg0) {
			adjustCenter();
		}
	}

	// ------------------------
	private class _TimerAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent arg0) {
			// Runs on the Swing event thread, so opening the menus here needs no extra
			// synchronization.
			if ( mDownLong > 0 && System.currentTimeMillis() > mDownLong) {
				setMenuOn(true);
			}
		}
		
	}
	// === Authentication===
	private String authentication;
	/**
	 * These fields are loaded by fromProps but written back by toProps only through the viewProps
	 * copy.
	 */
	private String userName;
	private String password;

	public String getAuthentication() {
		return authentication;
	}
	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
