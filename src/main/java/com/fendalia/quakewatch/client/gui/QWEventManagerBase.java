package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.event.QWEventQueue;
import com.fendalia.quakewatch.guiutil.ConnectionStatus;
import com.fendalia.util.gui.IstiDialogPopup;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;

/**
 * The event manager's thread: runs the subclass's loop, waits between its rounds, moves queued
 * events into the window and passes the connection status to the status bar. A "Loading events"
 * popup shows until the first read is done.
 */
public abstract class QWEventManagerBase implements Runnable {
	/** Time between rounds of the loop, in milliseconds. */
	private static final long LOOP_DELAY = 1000L;

	protected final QWClient clientObj;
	protected final Logger logger;
	protected final Thread thread;
	private volatile boolean running = true;
	private IstiDialogPopup loadingPopup;

	protected QWEventManagerBase(QWClient clientObj, Logger logger) {
		this.clientObj = clientObj;
		this.logger = logger;
		thread = new Thread(this, "QWEventManager");
		thread.setDaemon(true);
	}

	/** Starts the thread. */
	public void start() {
		thread.start();
	}

	@Override
	public void run() {
		SwingUtilities.invokeLater(() -> {
			loadingPopup = new IstiDialogPopup(QWClient.programFrameObj, new JLabel("Loading events..."), "QuakeWatch", new Object[0], 0);
			loadingPopup.show();
			loadingPopup.setLocationRelativeTo(QWClient.programFrameObj);
		});
		runLoop();
	}

	protected abstract void runLoop();

	boolean shouldRun() {
		return running && !thread.isInterrupted();
	}

	/** Shows the queued events, then waits for the next round; false when the thread should end. */
	boolean runDelay() {
		updateEvents();
		try {
			Thread.sleep(LOOP_DELAY);
		} catch (InterruptedException e) {
			return false;
		}
		return shouldRun();
	}

	/** Ends the loop. */
	protected void stopUpdates() {
		running = false;
		thread.interrupt();
	}

	void updateEvents() {
		List<QWEventQueue.Item> items = clientObj.getEventQueue().drain();
		if (!items.isEmpty()) {
			SwingUtilities.invokeLater(() -> clientObj.showEvents(items));
		}
	}

	void closePopup() {
		SwingUtilities.invokeLater(() -> {
			if (loadingPopup != null) {
				loadingPopup.close();
			}
		});
	}

	void setConnStatus(ConnectionStatus status) {
		clientObj.getConnectionStatusDisplay().setConnStatus(status);
	}
}
