/*
 * Connects a CsViewSourceVnc to a VNC server through the vernacular client library. run opens the
 * socket with ConnectionManager, which retries until the server answers, hands it to the client
 * and then waits until close. Each frame the server sends is kept for drawImage, and the source is
 * told of a new frame size and asked to repaint. Key and mouse events from the view are forwarded
 * to the remote desktop; mouse positions arrive as fractions of the shown image times 10,000,000
 * and are scaled here to the remote screen size.
 */
package com.ellatra.stormTool.stormDesktop.vncViewer;

import com.ellatra.stormTool.stormDesktop.CsViewSourceVnc;
import com.ellatra.stormTool.stormDesktop.vncViewer.rfb.protocol.ProtocolSettings;
import com.ellatra.stormTool.stormDesktop.vncViewer.viewer.ConnectionManager;
import com.shinyhut.vernacular.client.VernacularClient;
import com.shinyhut.vernacular.client.VernacularConfig;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.net.Socket;

public class CsVncGateway implements Runnable {
	
	private static final int CONNECT_RETRY_MS = 2000;
	public static final double MOUSE_POS_SCALE = 10000000d;
	
	private final CsViewSourceVnc source;
	private final ProtocolSettings settings = new ProtocolSettings();
	
	private String host;
	private int port;
	private String password;
	private String userName;
	
	private volatile VernacularClient client;
	private volatile boolean closed;
	private volatile String state = "Idle";
	
	/**
	 * The last remote frame and its size; guarded by frameLock, since frames arrive on the
	 * client's thread while the view paints on the Swing thread.
	 */
	private Image frame;
	private int frameW;
	private int frameH;
	private final Object frameLock = new Object();
	
	public CsVncGateway(CsViewSourceVnc source) {
		this.source = source;
	}
	
	public void setHost(String host) { this.host = host; }
	public void setPort(int port) { this.port = port; }
	public void setPassword(String password) { this.password = password; }
	public void setUserName(String userName) { this.userName = userName; }
	
	public String getState() { return state; }
	
	public void run() {
		closed = false;
		state = "Connecting";
		Socket socket = new ConnectionManager().connectToHost(host, port, settings, CONNECT_RETRY_MS);
		
		VernacularConfig config = new VernacularConfig();
		config.setShared(settings.isShared());
		config.setColorDepth(settings.getColorDepth());
		config.setTargetFramesPerSecond(settings.getFramesPerSecond());
		config.setUsernameSupplier(() -> userName);
		config.setPasswordSupplier(() -> password);
		config.setErrorListener(e -> state = "VNC error: " + e.getMessage());
		config.setScreenUpdateListener(this::frameArrived);
		
		client = new VernacularClient(config);
		// Errors from the handshake inside start reach the error listener and replace this text.
		state = "Connected";
		if (!closed) {
			client.start(socket);
		}
		
		while (!closed) {
			try { Thread.sleep(100); } catch (InterruptedException e) { break; }
		}
		client.stop();
	}
	
	/**
	 * The client's own stop closes its socket; the last frame is dropped.
	 */
	public void close() {
		closed = true;
		state = "Closed";
		VernacularClient c = client;
		if (c != null) {
			c.stop();
		}
		synchronized (frameLock) {
			frame = null;
		}
	}
	
	public boolean drawImage(Graphics2D g, int ix, int iy, int iw, int ih) {
		synchronized (frameLock) {
			if (frame == null) return false;
			g.drawImage(frame, ix, iy, iw, ih, null);
		}
		return true;
	}
	
	private void frameArrived(Image image) {
		boolean resized;
		synchronized (frameLock) {
			if (closed) return;
			frame = image;
			int w = image.getWidth(null);
			int h = image.getHeight(null);
			resized = (w != frameW) || (h != frameH);
			frameW = w;
			frameH = h;
		}
		// The view refits the image on a size report, so it is told only when the size changes.
		if (resized) {
			source.updateSize(frameW, frameH);
		}
		source.refresh();
	}
	
	// === Input ===
	
	/**
	 * Press and release carry the key to the server; the typed event that follows them is not
	 * sent again.
	 */
	public void keyPressed(KeyEvent e) {
		VernacularClient c = client;
		if (c != null) c.handleKeyEvent(e);
	}
	
	public void keyReleased(KeyEvent e) {
		VernacularClient c = client;
		if (c != null) c.handleKeyEvent(e);
	}
	
	public void keyTyped(KeyEvent e) {
	}
	
	public void mouseEntered(MouseEvent e) { moveMouse(e); }
	public void mouseExited(MouseEvent e) { moveMouse(e); }
	public void mouseDragged(MouseEvent e) { moveMouse(e); }
	public void mouseMoved(MouseEvent e) { moveMouse(e); }
	
	public void mousePressed(MouseEvent e) {
		VernacularClient c = moveMouse(e);
		if (c != null) c.updateMouseButton(e.getButton(), true);
	}
	
	public void mouseReleased(MouseEvent e) {
		VernacularClient c = moveMouse(e);
		if (c != null) c.updateMouseButton(e.getButton(), false);
	}
	
	public void mouseWheelMoved(MouseWheelEvent e) {
		VernacularClient c = client;
		if (c == null) return;
		if (e.getWheelRotation() < 0) c.scrollUp(); else c.scrollDown();
	}
	
	/**
	 * Example: x 5,000,000 on a 1280-wide remote screen moves the pointer to 640. Returns the
	 * client, or null while there is none.
	 */
	private VernacularClient moveMouse(MouseEvent e) {
		VernacularClient c = client;
		if (c == null) return null;
		int x = (int) Math.round((double) e.getX() * frameW / MOUSE_POS_SCALE);
		int y = (int) Math.round((double) e.getY() * frameH / MOUSE_POS_SCALE);
		c.moveMouse(x, y);
		return c;
	}
}
