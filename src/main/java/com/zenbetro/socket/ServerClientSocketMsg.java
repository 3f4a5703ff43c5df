/*
 * Server-side handle for one accepted client. Its cycle reads one line at a time and reports it to
 * the listener with itself as the source. On end of stream or a read error, it stops and reports
 * the disconnect.
 */
package com.zenbetro.socket;

import com.zenbetro.cmd.models.AClientSocketMsg;

import java.io.IOException;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerClientSocketMsg extends AClientSocketMsg {

	private static final Logger LOGGER = LoggerFactory.getLogger(ServerClientSocketMsg.class);
	protected ServerClientSocketMsgListener remoteClientListener;

	public ServerClientSocketMsg(Socket socket, ServerClientSocketMsgListener remoteClientListener) {
		this.socket = socket;
		this.remoteClientListener = remoteClientListener;
		// The streams are built here because the socket arrives already connected.
		getInOutStreams();
	}

	@Override
	protected void runCycling() {
		try {
			String msg = br.readLine();
			if (msg != null) {
				LOGGER.info("Recebido: " + msg);
				remoteClientListener.onDeviceMsg(this, msg);
			} else {
				LOGGER.info("Cliente remoto desconectou.");
				stopRunning();
				remoteClientListener.onClientDisconnect(this);
			}
		} catch (IOException e) {
			// Unlike the client end, any read error here is reported as a disconnect, including
			// one caused by stopRunning closing the socket.
			LOGGER.error("Erro ao receber mensagem: {}", e.getMessage());
			stopRunning();
			remoteClientListener.onClientDisconnect(this);
		}
	}

	@Override
	public void stopRunning() {
		super.stopRunning();
		// Closing the socket ends a blocked read.
		try {
			socket.close();
		} catch (IOException e) {
			LOGGER.error("Erro ao fechar conexão do cliente remoto.");
		}
	}
}
