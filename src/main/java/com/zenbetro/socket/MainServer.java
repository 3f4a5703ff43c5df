/*
 * Echo server for testing. It listens on port 5000 and accepts one client at a time, prints each
 * connect and disconnect, and sends each received line back to the client that sent it, found by
 * its address.
 */
package com.zenbetro.socket;

import com.zenbetro.utils.NotConnectedException;

import java.io.IOException;
import java.net.SocketAddress;

public class MainServer implements ServerSocketMsgListener {

	/**
	 * With a limit of 1, any second client that connects while one is listed is closed straight
	 * away.
	 */
	private ServerSocketMsg serverSocketMsg = new ServerSocketMsg(5000, 1, this);

	public static void main(String[] args) {
		new MainServer();
	}

	public MainServer() {
		// startListen returns after starting the accept thread, and the loop below keeps the
		// constructor from returning.
		serverSocketMsg.startListen();
		while (true);
	}

	@Override
	public void onRemoteClientConect(SocketAddress ip) {
		System.out.println(ip);
	}

	@Override
	public void onRemoteClientDisconect(SocketAddress ip) {
		System.out.println(ip + " disconect");
	}

	@Override
	public void onRemoteClientMsg(SocketAddress ip, String msg) {
		try {
			serverSocketMsg.getRemoteClientByIP(ip).sendMsg(msg);
		} catch (NotConnectedException e) {
			System.out.println(e.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}
}
