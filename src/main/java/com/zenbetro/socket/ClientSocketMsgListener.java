/*
 * Callbacks the client connection makes on connect, on disconnect and for each line received from
 * the server.
 */
package com.zenbetro.socket;

import java.net.SocketAddress;

public interface ClientSocketMsgListener {

	public void onServerConnect();
	public void onServerDisconnect();
	public void onServerMsg(SocketAddress serverIP, String msg);
}
