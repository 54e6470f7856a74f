/*
 * Tests the HTTP view source against an MJPEG stream served on the loopback address. serve answers
 * one connection with a multipart/x-mixed-replace response whose parts, written by part, are JPEG
 * frames made by jpeg. The first test sees a red frame, releases the latch for blue ones, and
 * starts a new serve thread before each restart and each stop and start, since one thread serves
 * one connection. The second test gives a view login settings and a port with no listener, and
 * expects the text "Connection failed" before and after a restart.
 */
package com.ellatra.stormTool.stormDesktop;

import static com.ellatra.stormTool.stormDesktop.ViewTestSupport.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CsViewSourceHTTPTest {

	static byte[] jpeg(Color c) throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 64, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/**
	 * Each part is the boundary line, its headers with the byte count, a blank line, the JPEG
	 * bytes and a closing CRLF; flush sends it to the view at once.
	 */
	static void part(OutputStream out, byte[] jpg) throws Exception {
		out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpg.length + "\r\n\r\n").getBytes());
		out.write(jpg);
		out.write("\r\n".getBytes());
		out.flush();
	}

	/**
	 * Serves one MJPEG stream on this machine: a red frame, then, once released, blue frames until
	 * the client goes.
	 */
	static Thread serve(ServerSocket server, CountDownLatch second) {
		Thread t = new Thread(() -> {
			try (Socket s = server.accept()) {
				InputStream in = s.getInputStream();
				int a = 0, b = 0, c = 0, d;
				// Skips the request: a, b and c trail d, so the loop ends once the last four bytes
				// read are CR LF CR LF, or at end of stream.
				while ((d = in.read()) >= 0 && !(a == '\r' && b == '\n' && c == '\r' && d == '\n')) { a = b; b = c; c = d; }
				OutputStream out = s.getOutputStream();
				out.write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n\r\n".getBytes());
				part(out, jpeg(Color.RED));
				second.await();
				while (true) {
					part(out, jpeg(Color.BLUE));
					Thread.sleep(300);
				}
			} catch (Exception e) {
				// The view closed the stream.
			}
		});
		// A daemon thread left blocked in accept or write doesn't keep the JVM from exiting.
		t.setDaemon(true);
		t.start();
		return t;
	}

	@Test
	public void httpViewShowsTheStreamsFrames() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		CountDownLatch second = new CountDownLatch(1);
		serve(server, second);
		CsView v = startView("http1", "HTTP", "http://localhost:" + server.getLocalPort() + "/stream.mjpg", new JFrame());

		waitFor("the red frame", () -> isRed(colourShown(v)), 10000);
		second.countDown();
		waitFor("the blue frame", () -> isBlue(colourShown(v)), 10000);

		// After a restart, and after a stop and start, the same stream's frames show again.
		serve(server, second);
		onEdt(() -> v.restartSource());
		waitFor("a frame after the restart", () -> isBlue(colourShown(v)), 10000);
		onEdt(() -> { v.zoomChange(1); return null; });     // zooms the reported frame size
		assertTrue(isBlue(colourShown(v)));
		serve(server, second);
		onEdt(() -> v.stopSource() && v.startSource());
		waitFor("a frame after stop and start", () -> isBlue(colourShown(v)), 10000);
		v.close();
		server.close();
	}

	@Test
	public void refusedConnectionShowsTheErrorTextAlsoAfterRestart() throws Exception {
		// Closing the socket leaves a port number with no listener, so the view's connection is
		// refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = closed.getLocalPort();
		closed.close();
		registerSources();
		CsView v = CsView.makeFromProps(props("View.http2.SourceType", "HTTP", "View.http2.URL", "http://localhost:" + port + "/",
				"View.http2.Authentication", "true", "View.http2.Username", "u", "View.http2.Password", "p"), "http2", new JFrame());
		onEdt(() -> { v.start(); return null; });
		waitFor("the refusal", () -> "Connection failed".equals(sourceError(v)), 5000);
		// The view's login goes to its own connection only, not to every connection of the program.
		assertNull(Authenticator.getDefault());

		// The view hands FPS 0 back to its source when none was set.
		onEdt(() -> v.restartSource());
		waitFor("the refusal after restart", () -> "Connection failed".equals(sourceError(v)), 10000);
		v.close();
	}
}
