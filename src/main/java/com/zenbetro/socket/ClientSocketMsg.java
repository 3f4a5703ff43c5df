/*
 * Client end of the connection. connect opens a socket to a host and port, builds the streams,
 * starts the reading cycle and tells the listener it connected. Each cycle reads one line and
 * passes it to the listener. End of stream or a read error stops the cycle and reports a
 * disconnect. The public start only logs, so reading begins through connect.
 */
package com.zenbetro.socket;

import com.zenbetro.cmd.models.AClientSocketMsg;

import java.io.IOException;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientSocketMsg extends AClientSocketMsg {

	private static final Logger LOGGER = LoggerFactory.getLogger(ClientSocketMsg.class);
	protected ClientSocketMsgListener clientSocketMsgListener;

	public ClientSocketMsg(ClientSocketMsgListener clientSocketMsgListener) {
		super();
		this.clientSocketMsgListener = clientSocketMsgListener;
	}

	@Override
	protected void runCycling() {
		// Returns without reading when no socket is set, as happens after onStopCycling clears it.
		if (this.socket == null) {
			LOGGER.error("Cliente não conectado.");
			return;
		}
		try {
			String msg = br.readLine();
			// readLine returns null when the server closes its side cleanly.
			if (msg != null) {
				LOGGER.info("Recebido: " + msg);
				clientSocketMsgListener.onServerMsg(getRemoteIP(), msg);
			} else {
				LOGGER.info("Cliente remoto desconectou.");
				stopRunning();
				clientSocketMsgListener.onServerDisconnect();
			}
		} catch (IOException e) {
			// A read error is reported only while the cycle is still marked running, so an error
			// caused by diconnect closing the socket after stopping is not reported again.
			if(isRunning()) {
				LOGGER.error("Erro ao receber mensagem: {}", e.getMessage());
				stopRunning();
				clientSocketMsgListener.onServerDisconnect();
			}
		}
	}

	@Override
	protected void onStopCycling() {
		super.onStopCycling();
		// Clearing the socket makes later sendMsg calls throw NotConnectedException and later
		// cycles return early.
		this.socket = null;
	}

	public void addClientSocketMsgListener(ClientSocketMsgListener clientSocketMsgListener) {
		this.clientSocketMsgListener = clientSocketMsgListener;
	}

	@Override
	public synchronized void start() {
		if(socket == null) {
			LOGGER.error("Servidor não informado.");
		}else {
			LOGGER.error("Servidor já conectado.");
		}
	}

	public boolean connect(String ip, int port) {
		try {
			// The Socket constructor connects at once; an unknown host or a port with no listener
			// throws into the catch, and connect returns false.
			socket = new Socket(ip, port);
			getInOutStreams();
			super.start();
			clientSocketMsgListener.onServerConnect();
			return true;
		} catch (IOException e) {
			LOGGER.error("Servidor não encontrado.");
			return false;
		}
	}

	public boolean diconnect() {
		// Stopping before closing the socket means the read error that the close causes is not
		// reported as a disconnect.
		stopRunning();
		try {
			socket.close();
		} catch (IOException e) {
			LOGGER.error("Cliente já desconectado.");
		}
		return true;
	}
}
