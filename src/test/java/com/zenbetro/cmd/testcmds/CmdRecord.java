/*
 * One-parameter test command "test.record" that records its parameter in a static queue and, for
 * "espera", blocks until a test releases a permit.
 */
package com.zenbetro.cmd.testcmds;

import com.zenbetro.cmd.models.Command;

import java.net.SocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * Test command "test.record": records its parameter; with "espera" it stays running until released.
 */
public class CmdRecord extends Command {

	public static final BlockingQueue<String> ran = new LinkedBlockingQueue<>();
	/**
	 * Starts with no permits, so acquiring blocks until release is called.
	 */
	public static final Semaphore release = new Semaphore(0);
	public static CmdRecord instance;

	private CmdRecord() {
		super("test.record", 1);
		instance = this;
	}

	@Override
	protected void implementation(SocketAddress remoteIP, String[] params) {
		// Recorded before blocking, so a test sees "espera" while the run is still going.
		ran.add(params[0]);
		if (params[0].equals("espera"))
			release.acquireUninterruptibly();
	}
}
