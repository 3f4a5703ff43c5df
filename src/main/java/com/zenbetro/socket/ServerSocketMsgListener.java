/*
 * Callbacks the server gives its owner for each client connect, disconnect and received line, each
 * identified by the client's socket address.
 */
package com.zenbetro.socket;

import java.net.SocketAddress;

public interface ServerSocketMsgListener {

	public void onRemoteClientConect(SocketAddress ip);
	public void onRemoteClientDisconect(SocketAddress ip);
	public void onRemoteClientMsg(SocketAddress ip, String msg);
}
