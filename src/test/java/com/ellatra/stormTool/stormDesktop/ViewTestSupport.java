package com.ellatra.stormTool.stormDesktop;

import static org.junit.Assert.fail;

import com.ellatra.stormTool.stormSDK.CsProperties;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shared by the view and sketch-over tests: the source registration that setup does behind the licence check,
 * property lists, a look at private state, a paint of a view into an image, and polling.
 */
public final class ViewTestSupport {

	private ViewTestSupport() {}

	static void registerSources() {
		CsView.registerViewSource("File", CsViewSourceFile.class);
		CsView.registerViewSource("VNC", CsViewSourceVnc.class);
		CsView.registerViewSource("HTTP", CsViewSourceHTTP.class);
		CsView.registerViewSource("Direct", CsViewSourceCV.class);
	}

	static CsProperties props(String... keyValues) {
		CsProperties p = new CsProperties();
		for (int i = 0; i < keyValues.length; i += 2) {
			p.setValue(keyValues[i], keyValues[i + 1]);
		}
		return p;
	}

	/** A view of the given source type and URL filling a quarter of the screen. */
	static CsView startView(String id, String type, String url, javax.swing.JFrame frame) throws Exception {
		registerSources();
		CsView v = CsView.makeFromProps(props("View." + id + ".SourceType", type, "View." + id + ".URL", url,
				"View." + id + ".W", "0.5", "View." + id + ".H", "0.5"), id, frame);
		onEdt(() -> { v.start(); return null; });
		return v;
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void setField(Object o, String name, Object value) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<T>();
		SwingUtilities.invokeAndWait(() -> {
			try { r.set(c.call()); } catch (Exception e) { throw new RuntimeException(e); }
		});
		return r.get();
	}

	/** A colour inside the view, clear of its title, texts and the remote pointer, as its panel paints it. */
	static Color colourShown(CsView v) throws Exception {
		return onEdt(() -> {
			JPanel p = field(v, "displayP");
			BufferedImage img = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB);
			p.paint(img.createGraphics());
			return new Color(img.getRGB(p.getWidth() / 3, p.getHeight() * 2 / 3));
		});
	}

	static String sourceError(CsView v) {
		return ((IsViewSource) field(v, "viewSource")).getError();
	}

	public static void waitFor(String what, Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (condition.call()) return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	static boolean isRed(Color c) { return c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60; }

	static boolean isBlue(Color c) { return c.getBlue() > 200 && c.getRed() < 60 && c.getGreen() < 60; }
}
