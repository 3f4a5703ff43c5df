/*
 * The server-side counterpart of ClientSocketCmd. Each constructor registers a package's command
 * classes into the shared CommandMgr table and subscribes the object to its own socket events.
 * Client connect and disconnect events reach the listener as device events, and each client
 * message is parsed and dispatched by CommandMgr along with that client's address. The sendCommand
 * overloads narrow the target down to one IClientSocket: all remote clients, the client with a
 * given address, or a given socket.
 */
package com.zenbetro.cmd;

import com.zenbetro.cmd.models.IClientSocket;
import com.zenbetro.socket.ServerClientSocketMsg;
import com.zenbetro.socket.ServerSocketMsg;
import com.zenbetro.socket.ServerSocketMsgListener;
import com.zenbetro.utils.NotConnectedException;

import java.io.IOException;
import java.net.SocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerSocketCmd extends ServerSocketMsg implements
		ServerSocketMsgListener {
	private static final Logger LOGGER = LoggerFactory.getLogger(ServerSocketCmd.class);

	private ServerSocketCmdListener serverSocketCmdListener;
	
	public ServerSocketCmd(int port, int nClients, Package cmdPackage, ServerSocketCmdListener serverSocketCmdListener) {
		this(port, nClients, cmdPackage.getName(), serverSocketCmdListener);
	}
	
	public ServerSocketCmd(int port, int nClients, Package cmdPackage, ServerSocketCmdListener serverSocketCmdListener, Object androidContext) {
		this(port, nClients, cmdPackage.getName(), serverSocketCmdListener, androidContext);
	}
	
	public ServerSocketCmd(int port, int nClients, String cmdPackage, ServerSocketCmdListener serverSocketCmdListener) {
		super(port, nClients, null);
		CommandMgr.registryCmdPackage(cmdPackage);
		this.addServerSocketMsgListener(this);
		
		this.serverSocketCmdListener = serverSocketCmdListener;
	}

	public ServerSocketCmd(int port, int nClients, String cmdPackage, ServerSocketCmdListener serverSocketCmdListener, Object androidContext) {
		super(port, nClients, null);
		CommandMgr.registryCmdPackage(cmdPackage, androidContext);
		this.addServerSocketMsgListener(this);
		
		this.serverSocketCmdListener = serverSocketCmdListener;
	}
	
	@Override
	public void onRemoteClientConect(SocketAddress remoteIP) {
		this.serverSocketCmdListener.onDeviceConect(remoteIP);
	}

	@Override
	public void onRemoteClientDisconect(SocketAddress remoteIP) {
		this.serverSocketCmdListener.onDeviceDisconect(remoteIP);
	}

	@Override
	public void onRemoteClientMsg(SocketAddress remoteIP, String msg) {
		LOGGER.info("Recebido commando {} de {}", msg, remoteIP);		
		// The sender's address is passed to the command's execute along with the parameters.
		CommandMgr.execCommand(remoteIP, msg);
	}
	
	public void sendCommand(String commandName, String... params) throws NotConnectedException, IOException {
		// Clients are sent to in turn. An exception from one stops the loop, so later clients do
		// not receive the command.
		for (ServerClientSocketMsg remoteClient : this.getRemoteClients()) {
			sendCommand(remoteClient, commandName, params);	
		}
	}
	
	public void sendCommand(SocketAddress remoteIP, String commandName, String... params) throws NotConnectedException, IOException {
		sendCommand(this.getRemoteClientByIP(remoteIP), commandName, params);
	}
	
	public void sendCommand(IClientSocket clientSocket, String commandName, String... params) throws NotConnectedException, IOException {
		CommandMgr.sendCommand(commandName, params, clientSocket);
		// Logged only after sendMsg returns, so a failed send leaves no log entry.
		LOGGER.info("Enviado commando {} com parametros {} para {}", commandName, params, clientSocket.getRemoteIP());
	}
}
