package com.ellatra.stormTool.stormDesktop;

import static com.ellatra.stormTool.stormDesktop.ViewTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellatra.stormTool.stormDesktop.sketchOver.CsSketchOver;
import com.ellatra.stormTool.stormSDK.CsEventBus;
import com.ellatra.stormTool.stormSDK.CsFile;
import com.ellatra.stormTool.stormSDK.CsProperties;
import com.ellatra.stormTool.stormSDK.IsEvent;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CsViewManTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CsViewMan viewMan;

	@After
	public void stopViews() throws Exception {
		if (viewMan != null) onEdt(() -> viewMan.stop());
	}

	private CsViewMan start(CsProperties props) throws Exception {
		registerSources();
		viewMan = new CsViewMan(props, new JFrame());
		onEdt(() -> { viewMan.start(); return null; });
		return viewMan;
	}

	/** The bar's buttons post their action as a ViewAction event carrying the bar. */
	private static void barAction(String action) {
		IsEvent e = CsEventBus.INSTANCE.makeEvent("ViewAction", "bar");
		e.getProperties().setValue("Action", action);
		CsEventBus.INSTANCE.post(e);
	}

	/** Reads the views on the Swing thread, where an action's whole layout change runs as one task. */
	private void waitForViews(String... ids) throws Exception {
		Set<String> want = new HashSet<String>(Arrays.asList(ids));
		Map<String, CsView> views = field(viewMan, "views");
		waitFor("views " + want, () -> onEdt(() -> want.equals(new HashSet<String>(views.keySet()))), 15000);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void shippedSettingsBuildTheViewsAndLayoutsKeepTheirHistory() throws Exception {
		CsProperties props = new CsProperties();
		props.fromString(CsFile.readStringFromFile(new File("desktop/StormSessionDesktop.properties")));
		start(props);
		assertTrue(viewMan.getNavView().getVisible());
		assertFalse(viewMan.areViewsOpen());
		Field table = CsViewButton.class.getDeclaredField("buttons");
		table.setAccessible(true);
		CsViewButton toRemote = ((Map<String, CsViewButton>) table.get(null)).get("toRemote");
		waitFor("the navigation buttons painted", () -> onEdt(() -> (int) field(toRemote, "dispW") > 0), 5000);

		// The navigation view's layout buttons.
		CsViewButton.doAction("toFiles", "GotoLayout;files", "nav");
		waitForViews("file1", "http1");
		assertFalse(viewMan.getNavView().getVisible());
		// A click in another view where a navigation button was painted is not that button's:
		// going to the remote layout below then adds only one history entry.
		CsView file1 = ((Map<String, CsView>) field(viewMan, "views")).get("file1");
		onEdt(() -> {
			JPanel p = field(file1, "displayP");
			int x = (int) field(toRemote, "dispX") + (int) field(toRemote, "dispW") / 2 + p.getX();
			int y = (int) field(toRemote, "dispY") + (int) field(toRemote, "dispH") / 2 + p.getY();
			p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
			p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		CsViewButton.doAction("toRemote", "GotoLayout;remote", "nav");
		waitForViews("vnc1", "cam1");
		assertEquals(1, viewMan.getLayoutIndex());
		assertEquals(2, viewMan.getLayoutCount());

		barAction("actBack");
		waitForViews("file1", "http1");
		assertEquals(0, viewMan.getLayoutIndex());
		barAction("actForward");
		waitForViews("vnc1", "cam1");
		assertEquals(1, viewMan.getLayoutIndex());
		assertEquals(2, viewMan.getLayoutCount());
	}

	@Test
	public void navigationLayoutOpensAtStart() throws Exception {
		start(props("NavigationView", "nav", "NavigationLayout", "home", "View.nav.SourceType", "File",
				"Layout.home.Name", "Home", "Layout.home.Views", "pic", "View.pic.SourceType", "File", "View.pic.Show", "True"));
		waitForViews("pic");
		assertEquals(0, viewMan.getLayoutIndex());
	}

	@Test
	public void layoutChangeTurnsSketchOverOff() throws Exception {
		// The bar as setup leaves it, behind the licence check: its window, sketch-over and event sink.
		CsSessionDesktop2 bar = new CsSessionDesktop2();
		setField(bar, "container", TransparentWindow.make(null));
		CsSketchOver sketchOver = new CsSketchOver(new JPanel());
		setField(bar, "sketchOver", sketchOver);
		CsEventBus.INSTANCE.registerUI("ViewAction", bar);
		sketchOver.start(0, 0, 200, 200);
		try {
			start(props("NavigationView", "nav", "View.nav.SourceType", "File"));
			barAction("actBack");
			waitFor("sketch-over off", () -> !sketchOver.isActive(), 5000);
		} finally {
			CsEventBus.INSTANCE.unregisterUI("ViewAction", bar);
		}
	}

	/** Left and width of the view's window as fractions of the area. */
	private static boolean placed(CsView v, double x, double w) throws Exception {
		double[] b = onEdt(() -> v.getBoundsPerc());
		return Math.abs(b[0] - x) < 0.01 && Math.abs(b[2] - w) < 0.01;
	}

	@Test
	public void viewMenuActionsMoveZoomFillAndHideTheirView() throws Exception {
		File img = tmp.newFile("a.png");
		CsViewSourceFileTest.writeImage(img, Color.RED);
		start(props("NavigationView", "nav", "NavigationLayout", "two", "Layout.two.Name", "Two",
				"Layout.two.Views", "a;b",
				"View.a.SourceType", "File", "View.a.URL", img.getPath(), "View.a.Show", "True",
				"View.a.X", "0.25", "View.a.W", "0.25", "View.a.H", "1",
				"View.b.SourceType", "File", "View.b.URL", img.getPath(), "View.b.Show", "True",
				"View.b.X", "0.5", "View.b.W", "0.5", "View.b.H", "1"));
		waitForViews("a", "b");
		Map<String, CsView> views = field(viewMan, "views");
		CsView a = views.get("a"), b = views.get("b");
		waitFor("a fitted", () -> onEdt(() -> a.getPanW() > 0), 5000);
		int fitW = onEdt(() -> a.getPanW()), fitH = onEdt(() -> a.getPanH());

		// Zoom in grows past the fit; zoom out comes back to it and stops there. Hiding b, posted
		// after them, shows that both zoom-outs have run.
		a.doViewAction("ViewZoomIn", "viewMenu");
		waitFor("a zoomed in", () -> onEdt(() -> a.getPanW() > fitW && a.getPanH() > fitH), 5000);
		a.doViewAction("ViewZoomOut", "viewMenu");
		a.doViewAction("ViewZoomOut", "viewMenu");
		b.doViewAction("ViewHide", "viewMenu");
		waitFor("b hidden", () -> onEdt(() -> !b.getVisible()), 5000);
		assertEquals(fitW, (int) onEdt(() -> a.getPanW()));
		assertEquals(fitH, (int) onEdt(() -> a.getPanH()));

		a.doViewAction("ViewLeft", "viewMenu");
		waitFor("a in the left half", () -> placed(a, 0, 0.5), 5000);
		a.doViewAction("ViewRight", "viewMenu");
		waitFor("a in the right half", () -> placed(a, 0.5, 0.5), 5000);
		a.doViewAction("ViewFull", "viewMenu");
		waitForViews("a");
		waitFor("a over the whole area", () -> placed(a, 0, 1.0), 5000);
		assertTrue(onEdt(() -> a.getBoundsPerc()[3]) > 0.9);

		// The menu of a view that is no longer open names no view: nothing changes or is recorded.
		int count = onEdt(() -> viewMan.getLayoutCount());
		b.doViewAction("ViewFull", "viewMenu");
		a.doViewAction("ViewHide", "viewMenu");
		waitFor("a hidden", () -> onEdt(() -> !a.getVisible()), 5000);
		waitForViews("a");
		assertEquals(count + 1, (int) onEdt(() -> viewMan.getLayoutCount()));

		// A menu longer than its panel scrolls by its scroll buttons: the lower one reveals later items.
		CsMenu menu = CsMenu.makeFromProps(props("Menu.long.MenuItems", "i1;i2;i3", "Menu.long.H", "0.2",
				"MenuItem.i1.Name", "One", "MenuItem.i2.Name", "Two", "MenuItem.i3.Name", "Three"), "long", a);
		menu.setVisible(true);
		menu.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB).createGraphics(), 400, 300);
		assertTrue(menu.buttonDown(200, 50));
		menu.buttonUp();
		assertEquals(-10, (int) field(menu, "menuYPos"));
	}
}
