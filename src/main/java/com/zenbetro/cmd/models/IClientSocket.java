/*
 * Defines the two operations a connection end offers: send one text message, and report the peer's
 * address.
 */
package com.zenbetro.cmd.models;

import com.zenbetro.utils.NotConnectedException;

import java.io.IOException;
import java.net.SocketAddress;

public interface IClientSocket {

	void sendMsg(String msg) throws NotConnectedException, IOException;
	SocketAddress getRemoteIP();
}
