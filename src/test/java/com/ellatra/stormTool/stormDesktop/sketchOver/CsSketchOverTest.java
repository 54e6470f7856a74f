/*
 * Drives CsSketchOver with synthetic mouse and key events on a bare panel, calling its listener
 * methods directly. The first test picks each tool from the context menu and draws one element
 * with it, checking the classes in the element list in order. It then removes elements with Delete
 * and Ctrl+Backspace, and expects Escape to post a "ViewAction" event on the shared event bus. The
 * second test checks where strokes and arrow heads paint, that painting leaves the Graphics
 * transform as it was, and that a middle click removes only one of several overlapping elements.
 * Each test calls start before sending any event.
 */
package com.ellatra.stormTool.stormDesktop.sketchOver;

import static com.ellatra.stormTool.stormDesktop.ViewTestSupport.field;
import static com.ellatra.stormTool.stormDesktop.ViewTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ellatra.stormTool.stormSDK.CsEventBus;
import com.ellatra.stormTool.stormSDK.IsEvent;
import com.ellatra.stormTool.stormSDK.IsEventUISink;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.junit.Test;

public class CsSketchOverTest {

	/**
	 * Every synthetic event uses this panel as its source, and it is the panel CsSketchOver was
	 * built with.
	 */
	private final JPanel panel = new JPanel();
	private final CsSketchOver sketchOver = new CsSketchOver(panel);

	/**
	 * Any id other than press or drag goes to mouseReleased.
	 */
	private void mouse(int id, int x, int y) {
		MouseEvent e = new MouseEvent(panel, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
		if (id == MouseEvent.MOUSE_PRESSED) sketchOver.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED) sketchOver.mouseDragged(e);
		else sketchOver.mouseReleased(e);
	}

	/**
	 * Press, two drags and a release, from (x,y) to (x+40,y+30); for example, stroke(10,10) passes
	 * (30,20) and ends at (50,40).
	 */
	private void stroke(int x, int y) {
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		mouse(MouseEvent.MOUSE_DRAGGED, x + 20, y + 10);
		mouse(MouseEvent.MOUSE_DRAGGED, x + 40, y + 30);
		mouse(MouseEvent.MOUSE_RELEASED, x + 40, y + 30);
	}

	/**
	 * Any id other than pressed or released is treated as typed.
	 */
	private void key(int id, int code, char c) {
		KeyEvent e = new KeyEvent(panel, id, 0, 0, code, c);
		if (id == KeyEvent.KEY_PRESSED) sketchOver.keyPressed(e);
		else if (id == KeyEvent.KEY_RELEASED) sketchOver.keyReleased(e);
		else sketchOver.keyTyped(e);
	}

	/**
	 * All keys are pressed in order before any is released, so the earlier keys act as held
	 * modifiers; keys(CONTROL, T) is Ctrl+T.
	 */
	private void keys(int... codes) {
		for (int c : codes) key(KeyEvent.KEY_PRESSED, c, KeyEvent.CHAR_UNDEFINED);
		for (int c : codes) key(KeyEvent.KEY_RELEASED, c, KeyEvent.CHAR_UNDEFINED);
	}

	/** Picks a tool the way the popup does: menu items 7 to 14 are the drawing tools. */
	private void tool(int item) {
		((JMenuItem) sketchOver.contextMenu.getComponent(item)).doClick();
	}

	/**
	 * Polls for up to 5 s until curElement is null, because push and slide finish through an
	 * animation and not within the call.
	 */
	private void waitDone() throws Exception {
		waitFor("the element finished", () -> field(sketchOver, "curElement") == null, 5000);
	}

	@Test
	public void eachToolDrawsItsElementAndKeysEditAndClose() throws Exception {
		sketchOver.start(0, 0, 800, 600);
		// The same list reference is read again after each edit, which assumes the field keeps one
		// list object.
		List<IsSketchElement> elements = field(sketchOver, "elements");

		stroke(10, 10);                                   // pen is picked at first
		tool(8); stroke(100, 10);                         // arrow
		tool(9); stroke(200, 10);                         // circle
		// The two rotate tools need only a press.
		tool(10); mouse(MouseEvent.MOUSE_PRESSED, 300, 10); // clockwise
		tool(11); mouse(MouseEvent.MOUSE_PRESSED, 350, 10); // counterclockwise
		tool(13); mouse(MouseEvent.MOUSE_PRESSED, 400, 10); // push, finished by its animation
		waitDone();
		tool(14); stroke(450, 10);                        // slide, finished by its animation
		waitDone();
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_T);         // Ctrl+T picks text
		mouse(MouseEvent.MOUSE_PRESSED, 100, 300);
		key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'h');
		key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'i');
		// A second press at the text's spot ends the typing.
		mouse(MouseEvent.MOUSE_PRESSED, 100, 300);
		waitDone();

		Class<?>[] kinds = { CsSketchElementPen.class, CsSketchElementArrow.class, CsSketchElementCircle.class,
				CsSketchElementRotate.class, CsSketchElementRotate.class, CsSketchElementPush.class,
				CsSketchElementSlide.class, CsSketchElementText.class };
		// One element per action, eight in all; both rotate tools make CsSketchElementRotate.
		assertEquals(kinds.length, elements.size());
		for (int i = 0; i < kinds.length; i++) assertSame(kinds[i], elements.get(i).getClass());
		// The whole sketch is painted into an 800x600 image before the text's extent is read.
		sketchOver.paint(new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB).createGraphics());
		IsSketchElement text = elements.get(7);
		assertTrue("typed text has width", text.getEndX() > text.getStartX());

		// Delete removes one element (8 to 7), and Ctrl+Backspace one more (7 to 6).
		keys(KeyEvent.VK_DELETE);
		assertEquals(7, elements.size());
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_BACK_SPACE);
		assertEquals(6, elements.size());

		// Escape asks the bar, through the event bus, to close sketch-over.
		BlockingQueue<IsEvent> posted = new ArrayBlockingQueue<IsEvent>(4);
		// Each posted event goes into a queue that holds at most 4.
		IsEventUISink sink = posted::add;
		CsEventBus.INSTANCE.registerUI("ViewAction", sink);
		keys(KeyEvent.VK_ESCAPE);
		// Waits up to 5 s; a null result would fail at the getProperties call below.
		IsEvent e = posted.poll(5, TimeUnit.SECONDS);
		// The sink is removed before the assertions, so a failure does not leave it registered on
		// the shared bus.
		CsEventBus.INSTANCE.unregisterUI("ViewAction", sink);
		assertEquals("actSketchOver", e.getProperties().getValue("Action", null));
		assertSame(sketchOver, e.getData());
	}

	/**
	 * The image starts fully transparent, so a non-zero alpha byte means something was drawn at
	 * that pixel.
	 */
	private static boolean painted(BufferedImage img, int x, int y) {
		return (img.getRGB(x, y) >>> 24) != 0;
	}

	@Test
	public void strokesPaintToTheirEndAndMiddleClickDeletesOneElement() throws Exception {
		sketchOver.start(0, 0, 800, 600);
		List<IsSketchElement> elements = field(sketchOver, "elements");
		stroke(10, 10);                                   // pen through (30,20) and (50,40)
		BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);
		elements.get(0).paint(img.createGraphics());
		assertTrue("the pen's last point", painted(img, 50, 40));

		// Arrow heads go where g's transform puts them, and g keeps it.
		for (IsSketchElement arrow : new IsSketchElement[] { new CsSketchElementArrow(0, 4, Color.RED),
				new CsSketchElementSlide(0, 4, Color.RED, null) }) {
			// Both elements are dragged to (140,130), which is where the head should end.
			arrow.mouseDragged(120, 110);
			arrow.mouseDragged(140, 130);
			img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			// Shifted 200 down, the head at (140,130) should appear at (140,330) and nothing
			// should appear at the unshifted spot.
			g.translate(0, 200);
			arrow.paint(g);
			assertEquals(AffineTransform.getTranslateInstance(0, 200), g.getTransform());
			assertTrue(painted(img, 140, 330) && !painted(img, 140, 130));
		}

		// Of three arrows under the pointer, one middle click deletes one.
		tool(8); stroke(100, 100); stroke(100, 100); stroke(100, 100);
		// (130,120) lies on all three arrows; the count dropping from 4 to 3 shows that only one
		// was deleted.
		sketchOver.mouseClicked(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 130, 120, 1, false, MouseEvent.BUTTON2));
		assertEquals(3, elements.size());

		// A text's second line lies inside its box: Enter starts it, and a middle click on it deletes the text.
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_T);
		mouse(MouseEvent.MOUSE_PRESSED, 300, 300);
		key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'a');
		// Enter is both pressed and typed as '\n', as a keyboard would send it, before 'b' starts
		// the second line.
		keys(KeyEvent.VK_ENTER);
		key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '\n');
		key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'b');
		mouse(MouseEvent.MOUSE_PRESSED, 300, 300);
		// The paint comes before the click, so the text's box includes the second line.
		sketchOver.paint(img.createGraphics());
		// (302,330) is 30 pixels below the press, on the second line; deleting the text brings the
		// count back from 4 to 3.
		sketchOver.mouseClicked(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 302, 330, 1, false, MouseEvent.BUTTON2));
		assertEquals(3, elements.size());
	}
}
