package com.ellatra.stormTool.stormDesktop;

import static com.ellatra.stormTool.stormDesktop.ViewTestSupport.*;
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CsViewSourceCVTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void directViewPlaysAVideoFileAndReportsAMissingCamera() throws Exception {
		File video = new File(tmp.getRoot(), "red.avi");
		Process ff = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=red:s=160x120:r=10",
				"-t", "60", "-c:v", "mjpeg", video.getPath()).inheritIO().start();
		assertEquals(0, ff.waitFor());

		CsView v = startView("cam1", "Direct", video.getPath(), new JFrame());
		waitFor("a video frame", () -> isRed(colourShown(v)), 20000);
		// The file's end is an error that releases it for reopening; a stop and start plays it again.
		waitFor("the end of the file", () -> "Error camera grab".equals(sourceError(v)), 20000);
		onEdt(() -> v.stopSource() && v.startSource());
		waitFor("a video frame after stop and start", () -> isRed(colourShown(v)), 20000);

		// A device number takes the camera path; there is no camera here.
		CsView cam = startView("cam2", "Direct", "7", new JFrame());
		waitFor("the camera error", () -> "Camera open failed".equals(sourceError(cam)), 20000);
		v.close();
		cam.close();
	}
}
