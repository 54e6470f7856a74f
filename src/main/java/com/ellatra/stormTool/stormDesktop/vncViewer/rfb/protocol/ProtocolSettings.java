/*
 * Settings of one remote framebuffer connection, handed to ConnectionManager with the host and
 * port and read by CsVncGateway when it sets up the VNC client: whether the desktop is shared
 * with other viewers, the colour depth asked of the server and the frame rate to request.
 */
package com.ellatra.stormTool.stormDesktop.vncViewer.rfb.protocol;

import com.shinyhut.vernacular.client.rendering.ColorDepth;

public class ProtocolSettings {

    /**
     * Shared, so viewers already on the server stay connected.
     */
    private final boolean shared = true;
    private final ColorDepth colorDepth = ColorDepth.BPP_24_TRUE;
    private final int framesPerSecond = 10;

    public boolean isShared() { return shared; }

    public ColorDepth getColorDepth() { return colorDepth; }

    public int getFramesPerSecond() { return framesPerSecond; }
}
