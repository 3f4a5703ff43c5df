/*
 * Tests ServerSocketMsg and ClientSocketMsg over loopback. An echo server sends each line back to
 * its sender. A client puts every line it receives, plus a marker when it disconnects, into a
 * queue that the tests read with a three-second timeout. The tests expect reconnects to work after
 * a disconnect and after the server is stopped and started again. They also expect
 * NotConnectedException when sending without a connection, a disconnect report on a reset, and
 * that a one-client server refuses an extra connection but frees the places of clients that left.
 */
package com.zenbetro.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetro.utils.NotConnectedException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class SocketMsgTest {

	/** Echoes every line back to its sender, as MainServer does. */
	static ServerSocketMsg echoServer(int port, int nClients) {
		// A one-element array lets the anonymous listener reach the server that is still being
		// constructed; a plain local variable would not be assigned yet.
		ServerSocketMsg[] server = new ServerSocketMsg[1];
		server[0] = new ServerSocketMsg(port, nClients, new ServerSocketMsgListener() {
			public void onRemoteClientConect(SocketAddress ip) {}
			public void onRemoteClientDisconect(SocketAddress ip) {}
			public void onRemoteClientMsg(SocketAddress ip, String msg) {
				try {
					// Looks up the connection by the sender's address, so the reply goes back to
					// the same client.
					server[0].getRemoteClientByIP(ip).sendMsg(msg);
				} catch (Exception e) {
					// Wrapped because the listener method cannot throw the checked exception of
					// sendMsg.
					throw new RuntimeException(e);
				}
			}
		});
		server[0].startListen();
		return server[0];
	}

	/** Puts each line received in the queue, and "<desconectou>" when the server leaves. */
	static ClientSocketMsg client(BlockingQueue<String> received) {
		return new ClientSocketMsg(new ClientSocketMsgListener() {
			public void onServerConnect() {}
			public void onServerDisconnect() {
				received.add("<desconectou>");
			}
			public void onServerMsg(SocketAddress serverIP, String msg) {
				received.add(msg);
			}
		});
	}

	static String next(BlockingQueue<String> received) throws InterruptedException {
		// Returns null on timeout, so a missing line fails an assertion instead of hanging.
		return received.poll(3, TimeUnit.SECONDS);
	}

	@Test
	void linesAreEchoedAndTheClientConnectsAgain() throws Exception {
		ServerSocketMsg server = echoServer(5101, 1);
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		ClientSocketMsg client = client(received);

		assertTrue(client.connect("127.0.0.1", 5101));
		client.sendMsg("ola");
		client.sendMsg("mundo");
		assertEquals("ola", next(received));
		assertEquals("mundo", next(received));

		client.diconnect();
		// Gives the server time to see the disconnect and free its single place before
		// reconnecting.
		Thread.sleep(300);
		assertTrue(client.connect("127.0.0.1", 5101));
		client.sendMsg("de novo");
		assertEquals("de novo", next(received));
		client.diconnect();
		server.stopListen();

		// A fresh client that never connected.
		assertThrows(NotConnectedException.class, () -> client(received).sendMsg("sem conexão"));

		// A connection reset by the server is reported as a disconnect too.
		try (ServerSocket resetting = new ServerSocket(5104)) {
			assertTrue(client(received).connect("127.0.0.1", 5104));
			Socket accepted = resetting.accept();
			// Linger of zero makes close send a TCP reset instead of an orderly close.
			accepted.setSoLinger(true, 0);
			accepted.close();
			assertEquals("<desconectou>", next(received));
		}
	}

	@Test
	void stopListenClosesClientsAndFreesThePortAndTheLimitHolds() throws Exception {
		ServerSocketMsg server = echoServer(5102, 1);
		// A client that leaves at once gives its place back.
		new Socket("127.0.0.1", 5102).close();
		Thread.sleep(300);
		// So does a client whose connection is reset.
		Socket reset = new Socket("127.0.0.1", 5102);
		Thread.sleep(300);
		// The reset comes from the client side this time.
		reset.setSoLinger(true, 0);
		reset.close();
		Thread.sleep(300);

		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		ClientSocketMsg client = client(received);
		// With a limit of one, this succeeds only if both earlier connections were released.
		assertTrue(client.connect("127.0.0.1", 5102));
		client.sendMsg("primeiro");
		assertEquals("primeiro", next(received));

		try (Socket extra = new Socket("127.0.0.1", 5102)) {
			new PrintWriter(extra.getOutputStream(), true).println("recusado");
			extra.setSoTimeout(3000);
			// Null from readLine means the server closed the extra connection without echoing; the
			// three-second read timeout turns a hang into a failure.
			assertNull(new BufferedReader(new InputStreamReader(extra.getInputStream())).readLine());
		}

		server.stopListen();
		// Stopping the server closes its connected clients, which the client reports as a
		// disconnect.
		assertEquals("<desconectou>", next(received));
		assertTrue(server.getRemoteClients().isEmpty());

		// Starting the same object again on port 5102 shows the port was freed.
		server.startListen();
		assertTrue(client.connect("127.0.0.1", 5102));
		client.sendMsg("outra vez");
		assertEquals("outra vez", next(received));
		client.diconnect();
		server.stopListen();
	}
}
