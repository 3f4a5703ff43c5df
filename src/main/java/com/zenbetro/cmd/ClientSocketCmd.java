/*
 * Turns a message client into a command client. Each constructor registers the command classes
 * found in a package into the shared CommandMgr table, subscribes the object to its own socket
 * events, and keeps the caller's listener. Incoming server messages go to CommandMgr for parsing
 * and dispatch. Connect and disconnect events are forwarded to the listener, and sendCommand
 * encodes a command for this same socket.
 */
package com.zenbetro.cmd;

import com.zenbetro.socket.ClientSocketMsg;
import com.zenbetro.socket.ClientSocketMsgListener;
import com.zenbetro.utils.NotConnectedException;

import java.io.IOException;
import java.net.SocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientSocketCmd extends ClientSocketMsg implements
		ClientSocketMsgListener {
	private static final Logger LOGGER = LoggerFactory.getLogger(ClientSocketCmd.class);
	
	private ClientSocketCmdListener clientSocketCmdListener;
	private boolean connected;
	
	public ClientSocketCmd(ClientSocketCmdListener clientSocketCmdListener, Package cmdPackage) {
		this(clientSocketCmdListener, cmdPackage.getName());
	}
	
	public ClientSocketCmd(ClientSocketCmdListener clientSocketCmdListener, Package cmdPackage,Object androidContext) {
		this(clientSocketCmdListener, cmdPackage.getName(),androidContext);
	}
	
	public ClientSocketCmd(ClientSocketCmdListener clientSocketCmdListener, String cmdPackage) {
		super(null);
		CommandMgr.registryCmdPackage(cmdPackage);
		this.addClientSocketMsgListener(this);
		
		this.clientSocketCmdListener = clientSocketCmdListener;		
	}
	
	public ClientSocketCmd(ClientSocketCmdListener clientSocketCmdListener, String cmdPackage,Object androidContext) {
		super(null);
		CommandMgr.registryCmdPackage(cmdPackage, androidContext);
		this.addClientSocketMsgListener(this);
		
		this.clientSocketCmdListener = clientSocketCmdListener;		
	}
	
	@Override
	public void onServerConnect() {
		this.clientSocketCmdListener.onServerConnect();
		// The flag is set only after the listener returns, so isConnected still reports false
		// inside the listener's onServerConnect.
		this.connected = true;
	}
	
	@Override
	public void onServerDisconnect() {
		this.clientSocketCmdListener.onServerDisconnect();
		this.connected = false;
	}
	
	@Override
	public void onServerMsg(SocketAddress serverIP, String msg) {
		LOGGER.info("Recebido commando {} do servidor.", msg);		
		// Malformed messages and unknown command names are logged and dropped inside CommandMgr.
		CommandMgr.execCommand(serverIP, msg);
	}
	
	public boolean isConnected() {
		return connected;
	}
	
	public void sendCommand(String commandName, String... params) throws NotConnectedException, IOException {
		// This object is passed as the socket, so the JSON array goes out over this client's own
		// connection.
		CommandMgr.sendCommand(commandName, params, this);		
	}

}
