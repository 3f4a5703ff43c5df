package com.zenbetro.socket;

import com.zenbetro.cmd.models.CyclingThread;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerSocketMsg extends CyclingThread implements ServerClientSocketMsgListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(ServerSocketMsg.class);
	private ServerSocket server;
	private int port, maxClients;
	private ServerSocketMsgListener serverSocketMsgListener;
	private List<ServerClientSocketMsg> remoteClients;

	public ServerSocketMsg(int port, int nClients, ServerSocketMsgListener serverSocketMsgListener) {
		this.port = port;
		this.maxClients = nClients;
		this.serverSocketMsgListener = serverSocketMsgListener;
		remoteClients = new ArrayList<ServerClientSocketMsg>();
	}

	@Override
	protected void runCycling() {
		try {
			LOGGER.info("Aguardando Cliente.");
			Socket client = server.accept();
			// Clients over the limit are still accepted, then closed at once, so the connection is
			// refused only after the handshake.
			if (remoteClients.size() >= maxClients) {
				client.close();
				LOGGER.info("Cliente remoto descartado.");
			} else {
				LOGGER.info("Cliente " + client.getRemoteSocketAddress() + " conectado.");
				ServerClientSocketMsg remoteClient = new ServerClientSocketMsg(client, this);
				// The client is started before it is added to the list, so a very quick disconnect
				// can try to remove it before it is in the list.
				remoteClient.start();
				remoteClients.add(remoteClient);
				serverSocketMsgListener.onRemoteClientConect(remoteClient.getRemoteIP());
			}
		} catch (Exception e) {
			LOGGER.error("Erro esperando cliente: {}", e.getMessage());
		}
	}
	
	@Override
	protected void onStopCycling() {
		stopListen();
	}

	@Override
	public void onClientDisconnect(ServerClientSocketMsg remoteClient) {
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
		startListen();
	}

	public void startListen() {
		if (server != null) {
			LOGGER.info("Server já ouvindo a porta " + port);
			return;
		}

		try {
			server = new ServerSocket(port);
			LOGGER.info("Server ouvindo a porta " + port);
			super.start();
		} catch (IOException e) {
			LOGGER.error("Erro ao ouvir a porta " + port);
		}
	}

	public void stopListen() {
		// While the server is running, this only asks the loop to stop; onStopCycling calls
		// stopListen again and the clients and the socket are closed then.
		if (isRunning()) {
			stopRunning();
			return;
		}
		for (ServerClientSocketMsg remoteClient : remoteClients) {
			remoteClient.stopRunning();
		}
		try {
			server.close();
		} catch (IOException e) {
			LOGGER.error("Erro ao parar servidor");
			return;
		} finally {
			// server is cleared even if close fails, so a later startListen will try to bind
			// again.
			server = null;
		}
	}

	public List<ServerClientSocketMsg> getRemoteClients() {
		// A copy is returned so callers cannot change the internal list.
		return new ArrayList<ServerClientSocketMsg>(remoteClients);
	}

	/**
	 * Returns null when no client matches, so callers must check the result before using it.
	 */
	public ServerClientSocketMsg getRemoteClientByIP(SocketAddress ip) {
		for (ServerClientSocketMsg remoteClient : remoteClients) {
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
