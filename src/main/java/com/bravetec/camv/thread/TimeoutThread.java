package com.bravetec.camv.thread;

import android.content.Context;
import android.os.Message;

/**
 * Waits a number of seconds, then hands the listener a message with the given what, unless it was
 * cancelled first. The listener runs on this thread, so callers forward the message to a Handler.
 */
public class TimeoutThread extends Thread {

	public interface MessageListener {
		void onMessage(Message msg);
	}

	private final int what;
	private final int seconds;
	private volatile boolean running = true;
	private volatile MessageListener listener;

	public TimeoutThread(Context context, int what, int seconds) {
		this.what = what;
		this.seconds = seconds;
	}

	public void setMessageListener(MessageListener listener) {
		this.listener = listener;
	}

	public void cancel() {
		running = false;
		interrupt();
	}

	@Override
	public void run() {
		try {
			Thread.sleep(seconds * 1000L);
		} catch (InterruptedException e) {
			return;
		}
		MessageListener l = listener;
		if (running && l != null) {
			Message msg = new Message();
			msg.what = what;
			l.onMessage(msg);
		}
	}
}
