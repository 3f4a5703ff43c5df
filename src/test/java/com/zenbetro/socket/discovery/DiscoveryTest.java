/*
 * Tests UDP discovery on loopback. A DiscoveryService listens on one port for its search string
 * and answers on a second port with a JSON object holding its ID and a port. A SearchService
 * reports a server as found when such an answer arrives and as lost after a timeout with no
 * answer. Events turns the listener callbacks into strings in a queue, read with a five-second
 * timeout. Each test uses its own pair of ports.
 */
package com.zenbetro.socket.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DiscoveryTest {

	/** Records "encontrado <ID> <ip>" and "perdido <ID> <ip>". */
	static class Events implements SearchServiceListener {
		final BlockingQueue<String> events = new LinkedBlockingQueue<>();

		public void onServerFound(ServerRemote serverRemote) {
			events.add("encontrado " + serverRemote.getID() + " " + serverRemote.getIP());
		}

		public void onServerLost(ServerRemote serverRemote) {
			events.add("perdido " + serverRemote.getID() + " " + serverRemote.getIP());
		}

		String next() throws InterruptedException {
			// Null after five seconds, so a missing event fails the assertion.
			return events.poll(5, TimeUnit.SECONDS);
		}
	}

	static void send(String text, int port) throws Exception {
		try (DatagramSocket socket = new DatagramSocket()) {
			byte[] data = text.getBytes();
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), port));
		}
	}

	@Test
	void aSearchFindsTheServerAndLosesItWhenItStops() throws Exception {
		DiscoveryService discovery = new DiscoveryService("busca", 5201, 5202, 7, 9000);
		discovery.start();
		Events listener = new Events();
		SearchService search = new SearchService("busca", 5201, 5202, 300, listener, "127.0.0.1");
		// Loss is reported one second after the last answer, well within the five-second wait.
		search.setServerAliveTimeout(1000);
		search.start();

		// The ID is the fourth constructor argument, and the IP is the loopback sender.
		assertEquals("encontrado 7 127.0.0.1", listener.next());
		discovery.stopRunning();
		assertEquals("perdido 7 127.0.0.1", listener.next());
		search.stopRunning();
	}

	@Test
	void onlyAnAnswerWithAnIdRegistersAServer() throws Exception {
		Events listener = new Events();
		SearchService search = new SearchService("busca", 5211, 5212, 60000, listener, "127.0.0.1");
		search.start();
		// Sent straight to the answer port: text that is not JSON, no ID, an ID of 0, and an ID
		// with no Port.
		for (String answer : new String[] { "nao json", "{\"Port\":5001}", "{\"ID\":0,\"Port\":5001}", "{\"ID\":3}" })
			send(answer, 5212);

		// The first event must be for ID 3, so the three answers before it raised nothing.
		assertEquals("encontrado 3 127.0.0.1", listener.next());
		search.stopRunning();
	}

	@Test
	void theServiceAnswersOnlyItsStringAndNothingOnceStopped() throws Exception {
		DiscoveryService discovery = new DiscoveryService("busca", 5221, 5222, 4, 5001);
		discovery.start();
		// The test binds the answer port itself so it can read the raw reply.
		try (DatagramSocket answers = new DatagramSocket(5222)) {
			answers.setSoTimeout(1000);
			DatagramPacket answer = new DatagramPacket(new byte[100], 100);

			send("outra", 5221);
			// A different string gets no reply within one second.
			assertThrows(SocketTimeoutException.class, () -> answers.receive(answer));
			send("busca", 5221);
			answers.receive(answer);
			// The reply carries the fourth and fifth constructor arguments as ID and Port.
			assertEquals("{\"ID\":4,\"Port\":5001}", new String(answer.getData(), 0, answer.getLength()));

			discovery.stopRunning();
			// Binding 5221 throws if the stopped service still holds the port, failing the test.
			new DatagramSocket(5221).close();
			send("busca", 5221);
			assertThrows(SocketTimeoutException.class, () -> answers.receive(answer));
		}
	}
}
