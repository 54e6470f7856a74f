/*
 * Contract for creating and selecting named relays and getting each relay's data and control
 * datagram sockets, with an unbind flag.
 */
package com.ellatra.stormTool.stormSDK;

import java.net.DatagramSocket;

public interface IsStormRelayFactory {
	public int makeStormRelay(String relayName) ;
	public boolean useStormRelay(String relayName) ;
	public DatagramSocket getStormRelayDataSocket(String relayName, boolean unbind) ;
	public DatagramSocket getStormRelayControlSocket(String relayName, boolean unbind) ;
}
