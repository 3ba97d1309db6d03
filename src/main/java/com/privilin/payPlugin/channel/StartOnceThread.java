/*
 * Subclasses put their work in run and launch it with tryStart instead of start.
 */
package com.privilin.payPlugin.channel;

/**
 * A thread that tryStart starts at most once; later calls do nothing.
 */
public abstract class StartOnceThread extends Thread {
	public synchronized void tryStart() {
		// Thread.start throws IllegalThreadStateException on a second call, so this NEW check,
		// made under the lock, turns repeated or concurrent calls into no-ops.
		if (getState() == Thread.State.NEW) {
			start();
		}
	}
}
