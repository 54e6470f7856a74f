/*
 * Opens a TCP client socket to the given host and port, blocking the caller until a connection
 * succeeds.
 */
package com.ellatra.stormTool.stormDesktop.vncViewer.viewer;

import com.ellatra.stormTool.stormDesktop.vncViewer.rfb.protocol.ProtocolSettings;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class ConnectionManager {

    public Socket connectToHost(String host,int port, ProtocolSettings settings, int sleepTime){
        Socket clientSocket = null;
        boolean socketConnected = false;
        // Keep retrying until the socket connects
        do{
            socketConnected = false;
            try {
                clientSocket = new Socket(host, port);
                socketConnected = true;
            } catch (UnknownHostException e) {
            } catch (IOException e) {
            }
            if(!socketConnected){
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }
            }
        }while(!socketConnected);
        // Only reached after a successful connect, so the socket returned is never null.
        return clientSocket;
    }
}
