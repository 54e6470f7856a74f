/*
 * Tests the File view source: a PNG written to a temporary folder shows in a view, the same path
 * rewritten in another colour shows after restartSource, and a file holding text that is no image,
 * or a path with no file, gives the error text "Load failed".
 */
package com.ellatra.stormTool.stormDesktop;

import static com.ellatra.stormTool.stormDesktop.ViewTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.ellatra.stormTool.stormSDK.CsFile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CsViewSourceFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a 64 by 48 PNG filled with one colour; CsViewManTest also uses it to give its views
	 * an image.
	 */
	static void writeImage(File f, Color c) throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 64, 48);
		ImageIO.write(img, "png", f);
	}

	@Test
	public void fileViewShowsTheImageAndTheChangedOneOnRestart() throws Exception {
		File f = tmp.newFile("shown.png");
		writeImage(f, Color.RED);
		CsView v = startView("file1", "File", f.getPath(), new JFrame());
		waitFor("the red image", () -> isRed(colourShown(v)), 5000);

		// The path now holds a blue image; restartSource makes the view read the file again.
		writeImage(f, Color.BLUE);
		onEdt(() -> v.restartSource());
		waitFor("the blue image", () -> isBlue(colourShown(v)), 5000);
		assertEquals("Loaded", sourceError(v));

		// A file that no image reader understands fails to load.
		CsFile.writeStringToFile(f, "not an image", false);
		onEdt(() -> v.restartSource());
		assertEquals("Load failed", sourceError(v));
		// A null id reloads the view's own settings.
		onEdt(() -> v.fromProps(props("View.file1.W", "0.25"), null, false));
		// Element 2 of getBoundsPerc is the width fraction, so 0.25 shows that the settings for
		// file1 were read.
		assertEquals(0.25, onEdt(() -> v.getBoundsPerc())[2], 0.01);
		v.close();
	}

	@Test
	public void missingFileShowsTheErrorText() throws Exception {
		String path = new File(tmp.getRoot(), "missing.png").getPath();
		CsView v = startView("file2", "File", path, new JFrame());
		assertEquals("Load failed", sourceError(v));
		assertEquals(path, v.getURL());
		// With no image the source still answers a size request.
		((IsViewSource) field(v, "viewSource")).updateSize(64, 48);
		v.close();
	}
}
