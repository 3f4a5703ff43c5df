/*
 * Accepting side of the server. startListen binds a server socket on the port and starts a cycle
 * that waits for one connection per pass. Each accepted client gets its own handle thread and is
 * kept in a shared list while the list is below the client limit; extra connections are closed at
 * once. Handle events come back through this class and are passed on to the outer listener by
 * remote address, and stopListen closes every client and the server socket.
 */
package com.zenbetro.socket;

import com.zenbetro.cmd.models.CyclingThread;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerSocketMsg extends CyclingThread implements ServerClientSocketMsgListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(ServerSocketMsg.class);
	private ServerSocket server;
	/**
	 * maxClients is read on each accept, so setMaxClients takes effect for the next connection;
	 * lowering it does not drop clients already listed.
	 */
	private int port, maxClients;
	private ServerSocketMsgListener serverSocketMsgListener;
	private List<ServerClientSocketMsg> remoteClients;

	public ServerSocketMsg(int port, int nClients, ServerSocketMsgListener serverSocketMsgListener) {
		this.port = port;
		this.maxClients = nClients;
		this.serverSocketMsgListener = serverSocketMsgListener;
		// Client threads remove themselves while the server adds, stops or looks up clients.
		remoteClients = new CopyOnWriteArrayList<ServerClientSocketMsg>();
	}

	@Override
	protected void runCycling() {
		try {
			LOGGER.info("Aguardando Cliente.");
			Socket client = server.accept();
			// With maxClients 1 and one client listed, 1 >= 1, so the new socket is closed; once
			// that client disconnects and is removed, the next connection is accepted.
			if (remoteClients.size() >= maxClients) {
				client.close();
				LOGGER.info("Cliente remoto descartado.");
			} else {
				LOGGER.info("Cliente " + client.getRemoteSocketAddress() + " conectado.");
				ServerClientSocketMsg remoteClient = new ServerClientSocketMsg(client, this);
				// The client is added before its thread starts, so a disconnect that thread
				// reports finds it in the list to remove.
				remoteClients.add(remoteClient);
				remoteClient.start();
				serverSocketMsgListener.onRemoteClientConect(remoteClient.getRemoteIP());
			}
		} catch (Exception e) {
			// Any failure, including accept ending because stopListen closed the server socket, is
			// only logged here.
			LOGGER.error("Erro esperando cliente: {}", e.getMessage());
		}
	}
	
	@Override
	public void onClientDisconnect(ServerClientSocketMsg remoteClient) {
		// Runs on the client's own thread; removing from the copy-on-write list does not disturb a
		// stopListen loop running at the same time, because its iterator works on a snapshot.
		remoteClients.remove(remoteClient);
		serverSocketMsgListener.onRemoteClientDisconect(remoteClient.getRemoteIP());
	}

	@Override
	public void onDeviceMsg(ServerClientSocketMsg remoteClient, String msg) {
		serverSocketMsgListener.onRemoteClientMsg(remoteClient.getRemoteIP(), msg);
	}

	public void addServerSocketMsgListener(ServerSocketMsgListener serverSocketMsgListener) {
		this.serverSocketMsgListener = serverSocketMsgListener;
	}

	@Override
	public void start() {
		// start goes through startListen, so the thread starts only after the server socket is
		// bound.
		startListen();
	}

	public void startListen() {
		// A second call while listening is ignored.
		if (server != null) {
			LOGGER.info("Server já ouvindo a porta " + port);
			return;
		}

		try {
			// If binding fails, for example because the port is in use, server stays null and the
			// thread is not started.
			server = new ServerSocket(port);
			LOGGER.info("Server ouvindo a porta " + port);
			super.start();
		} catch (IOException e) {
			LOGGER.error("Erro ao ouvir a porta " + port);
		}
	}

	public void stopListen() {
		// Closing the server socket ends a blocked accept, and stopping a client closes its
		// connection; the accept thread is waited for, so the port is free when this returns.
		stopRunning();
		for (ServerClientSocketMsg remoteClient : remoteClients) {
			remoteClient.stopRunning();
		}
		remoteClients.clear();
		try {
			server.close();
			waitStopped();
		} catch (IOException e) {
			LOGGER.error("Erro ao parar servidor");
			// The finally block still clears server after this return, so startListen can bind
			// again.
			return;
		} finally {
			server = null;
		}
	}

	public List<ServerClientSocketMsg> getRemoteClients() {
		// Callers get a copy, so changes they make do not reach the live list.
		return new ArrayList<ServerClientSocketMsg>(remoteClients);
	}

	public ServerClientSocketMsg getRemoteClientByIP(SocketAddress ip) {
		for (ServerClientSocketMsg remoteClient : remoteClients) {
			// Compares the full socket address, host and port, so two clients from the same host
			// are told apart; returns null when none matches.
			if (remoteClient.getRemoteIP().equals(ip))
				return remoteClient;
		}
		return null;
	}

	public int getMaxClients() {
		return maxClients;
	}

	public void setMaxClients(int maxClients) {
		this.maxClients = maxClients;
	}
}
