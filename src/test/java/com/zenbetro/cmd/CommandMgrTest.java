/*
 * Tests command dispatch through CommandMgr with test.record from the testcmds package, which
 * reports each run through a static queue, and a broadcast through ServerSocketCmd to two socket
 * clients on port 5103. Messages are JSON arrays of a command name followed by its parameters. The
 * tests expect malformed text, unknown names and wrong parameter counts to run nothing, and a call
 * made while a run is still blocked to answer BUSY. CmdRecord's queue and semaphore are static and
 * shared by the tests.
 */
package com.zenbetro.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetro.cmd.models.Command.Exec_rsp;
import com.zenbetro.cmd.testcmds.CmdRecord;
import com.zenbetro.socket.ClientSocketMsg;
import com.zenbetro.socket.ClientSocketMsgListener;

import java.net.SocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommandMgrTest {

	@BeforeAll
	static void registerCallersPackageByName() {
		// Registered once before all tests so that execCommand can find test.record by name.
		CommandMgr.registryCmdPackage("com.zenbetro.cmd.testcmds");
	}

	static String ran() throws InterruptedException {
		// Takes one recorded run, or null after 500 ms; the null is how the tests show that
		// nothing ran.
		return CmdRecord.ran.poll(500, TimeUnit.MILLISECONDS);
	}

	@Test
	void onlyAValidCommandRuns() throws Exception {
		// A bare name, a JSON string, an object, an empty array, empty text, an unknown command,
		// and one parameter fewer or one more than the single parameter test.record takes.
		String[] invalid = { "test.record", "\"test.record\"", "{\"cmd\":\"test.record\"}", "[]", "",
				"[\"test.nada\",\"a\"]", "[\"test.record\"]", "[\"test.record\",\"a\",\"b\"]" };
		for (String msg : invalid)
			CommandMgr.execCommand(null, msg);
		// One null after all eight messages shows that none of them ran.
		assertNull(ran());

		CommandMgr.execCommand(null, "[\"test.record\",\"ok\"]");
		assertEquals("ok", ran());
	}

	@Test
	void aCommandStillRunningAnswersBusy() throws Exception {
		// "espera" blocks the command on the semaphore, so it stays running during the next steps.
		CommandMgr.execCommand(null, "[\"test.record\",\"espera\"]");
		assertEquals("espera", ran());
		CommandMgr.execCommand(null, "[\"test.record\",\"durante\"]");
		// Calling execute directly exposes the BUSY result, which the dispatched call does not
		// return.
		assertEquals(Exec_rsp.BUSY, CmdRecord.instance.execute(null, "durante"));
		// Neither the dispatched "durante" nor the direct call was recorded.
		assertNull(ran());

		// One permit lets the blocked run finish; the sleep gives it time to end before the next
		// run.
		CmdRecord.release.release();
		Thread.sleep(200);
		CommandMgr.execCommand(null, "[\"test.record\",\"depois\"]");
		assertEquals("depois", ran());
	}

	@Test
	void sendCommandWithNoClientNamedReachesEveryClient() throws Exception {
		ServerSocketCmd server = new ServerSocketCmd(5103, 2, "com.zenbetro.cmd.testcmds", new ServerSocketCmdListener() {
			public void onDeviceConect(SocketAddress ip) {}
			public void onDeviceDisconect(SocketAddress ip) {}
			public ServerSocketCmd getServerSocketCmd() {
				return null;
			}
		});
		server.startListen();
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		ClientSocketMsgListener listener = new ClientSocketMsgListener() {
			public void onServerConnect() {}
			public void onServerDisconnect() {}
			public void onServerMsg(SocketAddress serverIP, String msg) {
				received.add(msg);
			}
		};
		ClientSocketMsg first = new ClientSocketMsg(listener), second = new ClientSocketMsg(listener);
		assertTrue(first.connect("127.0.0.1", 5103) && second.connect("127.0.0.1", 5103));
		// Gives the server time to register both clients before broadcasting.
		Thread.sleep(300);

		server.sendCommand("test.todos", "a", "b");
		// Each poll takes one copy, so two equal lines mean both clients received the command as a
		// JSON array.
		assertEquals("[\"test.todos\",\"a\",\"b\"]", received.poll(3, TimeUnit.SECONDS));
		assertEquals("[\"test.todos\",\"a\",\"b\"]", received.poll(3, TimeUnit.SECONDS));
		first.diconnect();
		second.diconnect();
		server.stopListen();
	}
}
