package com.zenbetro.cmd.models;

/**
 * Runs runCycling again and again on a new thread, waiting the run interval between cycles, until
 * stopRunning is called; onStopCycling then runs once on that thread. Unlike a Thread, it can be
 * started again after it has stopped.
 */
public abstract class CyclingThread {

	private volatile Thread thread;
	private volatile Thread started;
	private int runInterval = 0;

	protected abstract void runCycling();

	protected void onStopCycling() {
	}

	public void start() {
		Thread cycling = new Thread(this::cycle);
		// Both fields get the new thread. stopRunning clears only thread, so waitStopped can still
		// join the last started one.
		thread = started = cycling;
		cycling.start();
	}

	private void cycle() {
		Thread me = Thread.currentThread();
		// A stop followed by a quick start sets thread to the new thread. The old loop still ends,
		// because it compares against itself and not against null.
		while (thread == me) {
			runCycling();
			// No delay after a stop, so onStopCycling runs at once instead of after a full
			// interval.
			if (thread == me)
				delay(runInterval);
		}
		onStopCycling();
	}

	public void stopRunning() {
		thread = null;
	}

	public boolean isRunning() {
		return thread != null;
	}

	/**
	 * Waits until the thread of the last start has ended; from that thread it returns at once. A
	 * socket closed to end a blocked call is only released when that call has returned.
	 */
	protected void waitStopped() {
		if (started == null || started == Thread.currentThread())
			return;
		try {
			started.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	protected void setRunInterval(int runInterval) {
		this.runInterval = runInterval;
	}

	protected void delay(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
