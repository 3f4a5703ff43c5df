/*
 * Shared base for both ends of a line-based text connection. It holds a socket plus a buffered
 * reader and writer built over the socket's streams, and subclasses read lines in their cycling
 * loop. A subclass must set the socket and then call getInOutStreams before it reads or sends.
 * sendMsg writes one message per line, and stopping the cycle closes the streams and then the
 * socket.
 */
package com.zenbetro.cmd.models;

import com.zenbetro.utils.NotConnectedException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AClientSocketMsg extends CyclingThread implements IClientSocket {

	private static final Logger LOGGER = LoggerFactory.getLogger(AClientSocketMsg.class);

	protected Socket socket;
	protected BufferedReader br;
	protected BufferedWriter bw;

	protected AClientSocketMsg() {
	}

	@Override
	protected void onStopCycling() {
		// The streams and the socket are closed in separate try blocks, so a failure while closing
		// the streams still lets the socket close.
		try {
			bw.close();
			br.close();
		} catch (IOException e) {
			LOGGER.error("Erro ao fechar comunicação do cliente remoto.");
		}
		try {
			socket.close();
		} catch (IOException e) {
			LOGGER.error("Erro ao fechar conexão do cliente remoto.");
		}
	}

	protected void getInOutStreams() {
		// With no socket there is nothing to wrap, so the reader and writer stay null.
		if (socket == null)
			return;
		try {
			br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		} catch (IOException e) {
			LOGGER.error("Erro ao obter conexão de entrada com o cliente remoto.");
		}
		try {
			// The writer is obtained in its own try block, so a failure getting the input stream
			// does not stop the output side from being set up.
			bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
		} catch (IOException e) {
			LOGGER.error("Erro ao obter conexão de saída com o cliente remoto.");
		}
	}

	@Override
	public SocketAddress getRemoteIP() {
		if (socket == null) {
			LOGGER.error("Cliente não conectado.");
			return null;
		}
		return socket.getRemoteSocketAddress();
	}

	@Override
	public void sendMsg(String msg) throws NotConnectedException, IOException {
		if (socket == null) {
			LOGGER.error("Cliente não conectado.");
			throw new NotConnectedException();
		}
		// Each message ends with a line break so the peer's readLine returns it whole, and the
		// flush sends it at once instead of waiting for the buffer to fill.
		try {
			bw.write(msg);
			bw.newLine();
			bw.flush();
		} catch (IOException e) {
			LOGGER.error("Erro enviando msg para servidor.");
			// Callers get a new IOException carrying only this fixed text, not the caught
			// exception's detail.
			throw new IOException("Erro enviando msg para servidor.");
		}
	}
}
