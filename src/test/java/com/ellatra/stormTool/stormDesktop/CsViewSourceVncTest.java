/*
 * Starts a real Xvfb display with x11vnc serving it, then checks a VNC view against it. One test
 * waits for the view to paint the black remote frame and report "Connected". It then sends a click
 * three quarters of the way across and down the shown image, and uses xdotool to check that the
 * remote pointer lands near (240,180) on the 320x240 screen. The other test gives an address with
 * no port and expects the view to stay idle. The server processes and the display number are kept
 * in fields shared by startVncServer, remotePointer and the @After method.
 */
package com.ellatra.stormTool.stormDesktop;

import static com.ellatra.stormTool.stormDesktop.ViewTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Test;

public class CsViewSourceVncTest {

	/**
	 * Both stay null when a test starts no server, which is why stopServers checks each one.
	 */
	private Process xvfb, vnc;
	/**
	 * Starts at 70 and is raised by startVncServer past any display whose socket or lock file
	 * exists. remotePointer queries this same number, so it only works after startVncServer.
	 */
	private int display = 70;

	@After
	public void stopServers() {
		// x11vnc is stopped before the display it serves.
		if (vnc != null) vnc.destroy();
		if (xvfb != null) xvfb.destroy();
	}

	/** A black 320x240 Xvfb display served by x11vnc on a free loopback port; returns the port. */
	private int startVncServer() throws Exception {
		while (new File("/tmp/.X11-unix/X" + display).exists() || new File("/tmp/.X" + display + "-lock").exists()) display++;
		// -br gives the black root window that the colour check waits for. With -nolisten tcp the
		// display is reached only through its unix socket file, which is what the wait below polls
		// for.
		xvfb = new ProcessBuilder("Xvfb", ":" + display, "-screen", "0", "320x240x24", "-br", "-nolisten", "tcp")
				.redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
		// A copy is needed because the lambda needs an effectively final variable and display was
		// changed by the loop above.
		int d = display;
		waitFor("Xvfb", () -> new File("/tmp/.X11-unix/X" + d).exists(), 10000);
		int port;
		// Binding port 0 makes the system pick a free loopback port. The socket is closed straight
		// away so that x11vnc can bind the same port.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { port = s.getLocalPort(); }
		vnc = new ProcessBuilder("x11vnc", "-display", ":" + display, "-rfbport", Integer.toString(port),
				"-localhost", "-nopw", "-forever", "-shared", "-quiet")
				.redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
		// Retries every 50 ms: a refused connection returns false, and the first accepted
		// connection shows x11vnc is listening.
		waitFor("x11vnc", () -> { try (Socket s = new Socket("localhost", port)) { return true; } catch (Exception e) { return false; } }, 15000);
		return port;
	}

	@Test
	public void vncViewShowsTheRemoteDisplayAndTakesRemoteControl() throws Exception {
		CsView v = startView("vnc1", "VNC", "localhost:" + startVncServer(), new JFrame());
		// The sampled pixel turns black only once a frame from the black remote display is
		// painted.
		waitFor("a remote frame", () -> Color.BLACK.equals(colourShown(v)), 20000);
		assertEquals("Connected", sourceError(v));
		assertTrue(v.getPanW() > 0);

		CsViewSourceVnc s = field(v, "viewSource");
		// Remote control is switched on by reflection so that the clicks below are forwarded to
		// the server.
		setField(s, "remoteControl", true);
		JPanel p = field(v, "displayP");
		// Panel coordinates of the point 3/4 into the shown image; for example, pan x 10 and width
		// 400 give 10 + 300 = 310.
		int x = v.getPanX() + v.getPanW() * 3 / 4, y = v.getPanY() + v.getPanH() * 3 / 4;
		// Press and release are both sent, on the event dispatch thread.
		onEdt(() -> {
			s.mousePressed(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
			s.mouseReleased(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		// 3/4 of the 320x240 remote screen, give or take the rounding of the shown image
		waitFor("the remote pointer", () -> {
			int[] at = remotePointer();
			// Allows 2 pixels either way, because the shown image is scaled: 3/4 of 320 is 240 and
			// 3/4 of 240 is 180.
			return Math.abs(at[0] - 240) <= 2 && Math.abs(at[1] - 180) <= 2;
		}, 10000);
		onEdt(() -> { v.close(); return null; });
	}

	/**
	 * Reads the pointer position on the test display from xdotool's --shell output.
	 */
	private int[] remotePointer() throws Exception {
		ProcessBuilder q = new ProcessBuilder("xdotool", "getmouselocation", "--shell").redirectErrorStream(true);
		q.environment().put("DISPLAY", ":" + display);
		String out = new String(q.start().getInputStream().readAllBytes());
		// (?s) lets .* run across lines, so each pattern keeps only the digits after X= or Y=.
		// Output without them would make parseInt throw.
		return new int[] { Integer.parseInt(out.replaceAll("(?s).*X=(\\d+).*", "$1")), Integer.parseInt(out.replaceAll("(?s).*Y=(\\d+).*", "$1")) };
	}

	@Test
	public void addressWithoutPortIsShownAndNotStarted() throws Exception {
		CsView v = startView("vnc2", "VNC", "localhost", new JFrame());
		assertEquals("localhost", v.getURL());
		// With no port in the URL, the source's running flag stays false.
		assertFalse((Boolean) field(field(v, "viewSource"), "running"));
		assertEquals("Idle", sourceError(v));
		v.close();
	}
}
