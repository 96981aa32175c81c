package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.event.QWEventReader;
import com.fendalia.quakewatch.event.SignalrEventsListener;
import com.fendalia.quakewatch.guiutil.ConnectionStatus;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.UtilFns;

import io.reactivex.rxjava3.core.Single;

import java.net.URL;
import java.util.Date;

/**
 * QWEventManagerImp.  This class polls for new events from a URL and
 * receives push notifications through SignalR.  It also checks for updates
 * to the client configuration.
 */
public class QWEventManagerImp extends QWEventManagerBase {
	/** The event reader, used to download event files when updating. */
	private final QWEventReader eventReader;
	/** Time when SignalR connected, or zero if no event read is pending after connecting. */
	private final Date signalrConnected = new Date(0L);
	/** Listener for SignalR events or <code>null</code> if none. */
	private SignalrEventsListener signalrEventsListener;

	/**
	 * Create a QuakeWatch client event manager.
	 *
	 * @param clientObj
	 *            program client
	 */
	public QWEventManagerImp(QWClient clientObj) {
		super(clientObj, LoggerFactory.getLogger(QWEventManagerImp.class));
		// The reader starts with the configured events URL; runLoop later replaces it through
		// setUrl whenever the catalog is reloaded.
		eventReader = new QWEventReader(clientObj.getEventQueue(), clientObj.cfgObj.getEventsUrl());
	}

	/**
	 * Test whether there is a SignalR listener running and connected.
	 *
	 * @return <code>true</code> if there is a connected SignalR listener;
	 * 		<code>false</code> otherwise
	 */
	private boolean isSignalr() {
		// Whenever the listener is missing or disconnected, this also clears signalrConnected, so
		// a post-connect re-read is no longer waited for.
		final boolean signalr;
		if (signalrEventsListener == null) {
			signalr = false;
			signalrConnected.setTime(0L);
		} else if (!signalrEventsListener.isConnected()) {
			signalr = false;
			signalrConnected.setTime(0L);
		} else {
			signalr = true;
		}
		return signalr;
	}

	@Override
	public void run() {
		try {
			// The finally block stops the listener even if the base loop ends with an exception.
			super.run();
		} finally {
			// Stop the SignalR listener
			if (signalrEventsListener != null) {
				signalrEventsListener.stop();
				signalrEventsListener = null;
			}
		}
	}

	@Override
	protected void runLoop() {
		/* true if this is startup, i.e., the event reader has never been run */
		boolean startup = true;

		/* true to load default properties immediately */
		boolean loadDefaultProperties = true;

		/* true if we need to connect to SignalR */
		boolean connectToSignalR = false;

		/* last time (milliseconds) default properties were loaded */
		long loadDefaultTime = 0L;
		/* last time (milliseconds) events were read, or zero if not read */
		long eventReadTime = 0L;

		/* URL of server providing events.  Does not have a trailing slash. */
		URL eventsUrl = UtilFns.EMPTY_URL;
		/* URL of server providing push notifications, or an empty string. */
		String signalrEventsListenerUrl = "";

		while (shouldRun()) {			
			final long currTime = System.currentTimeMillis();

			// Disconnected since last loop?
			if (signalrEventsListener != null && !signalrEventsListener.isConnected()) {
				// Set flag so connection is re-established below
				if (!connectToSignalR) {
					// The connectToSignalR guard makes the status update happen once per
					// disconnect, not on every loop.
					updateConnStatus(eventReadTime);
					connectToSignalR = true;
				}
				// If we were receiving push notifications, start polling now
				if (!loadDefaultProperties) {
					// A lost push connection means the catalog is reloaded and polling resumes.
					loadDefaultProperties = true;
				}
			}

			// Get event source URL from the catalog (if not loaded yet or if update time has passed)
			if (loadDefaultProperties) {
				// Clear event reader URL since it's possible the new catalog won't
				//  have events from the old URL (but may also have that URL set)
				eventsUrl = UtilFns.EMPTY_URL;

				// Do this now, or the update test below may cause loadDefaultProperties to run too often
				// (along with reading events) if we get an exception from loadDefaultProperties()
				loadDefaultTime = currTime;

				/* Update configuration information */
				clientObj.loadDefaultProperties();
				logger.trace("{}: loaded default properties", thread.getName());

				// Only value 1 clears loadDefaultProperties. Any other value keeps it set, so the
				// catalog is reloaded again on the next loop. The status then shows either an
				// update prompt or a download failure.
				switch (clientObj.getVersionValid()) {
				/* Software version is ok, proceed with configuration */
				case 1:
					loadDefaultProperties = false;
					/* Events URL may have changed */
					final URL newEventsUrl = clientObj.cfgObj.getEventsUrl();
					if (newEventsUrl != null) {
						// A null events URL leaves eventsUrl at the EMPTY_URL sentinel, so the
						// reader and SignalR setup below are skipped.
						eventsUrl = newEventsUrl;
					}
					break;

				default:
					updateConnStatus(eventReadTime);
				}
			}

			// If login is required but hasn't been successful, don't listen for SignalR events
			if (clientObj.cfgObj.isLoginRequired() && clientObj.cfgObj.getLoginResult().getToken().isEmpty()) {
				// An empty URL means no new listener is created. A running listener is stopped
				// below because its URL no longer matches.
				signalrEventsListenerUrl = "";
			} else {
				signalrEventsListenerUrl = clientObj.cfgObj.getSignalrUrl();
			}

			// If event URL has been set, configure SignalR and QWEventReader
			if (eventsUrl != UtilFns.EMPTY_URL) {
				// If SignalR URL has changed while listener is running, stop it so a new one is created below
				if (signalrEventsListener != null && !signalrEventsListenerUrl.equals(signalrEventsListener.getUrl())) {
					signalrEventsListener.stop();
					signalrEventsListener = null;

					// Switch to polling for events until the new URL (if any) is connected
					setConnStatus(ConnectionStatus.POLLING_EVENTS);

					// Flag is set again when a new listener is created below
					connectToSignalR = false;
				}

				// Set event reader URL, clearing the time so events will be read below
				if (eventReader.setUrl(eventsUrl) && eventReadTime != 0L) {
					// A read time that is already zero needs no reset, because a read is pending
					// anyway.
					logger.debug("{}: event reader URL changed: {}", thread.getName(), eventReader.getUrl());
					eventReadTime = 0L;
				}
			}

			// If no listener yet and SignalR is now configured, create one
			if (signalrEventsListener == null && !signalrEventsListenerUrl.isEmpty()) {
				try {
					// Does SignalR endpoint require an auth token?
					final Single<String> accessTokenProvider;
					if (clientObj.cfgObj.isLoginDisabled()) {
						// There is no auth token
						accessTokenProvider = null;
					} else {
						// Get auth token from the current login result
						accessTokenProvider = Single.defer(() -> {
							final String loginToken = clientObj.cfgObj.getLoginResult().getToken();
							return Single.just(loginToken);
						});
					}

					// Create listener for receiving push notifications and connect below
					final String target = clientObj.cfgObj.getSignalrTarget();
					signalrEventsListener = new SignalrEventsListener(
							signalrEventsListenerUrl, target, accessTokenProvider, clientObj.getEventQueue());
					// If creation throws, the listener stays null and creation is tried again on a
					// later loop.
					connectToSignalR = true;
				} catch (final Exception ex) {
					// Listener creation failed, clear the login
					clientObj.cfgObj.clearLogin();
				}
			}

			// Update time has passed?
			if (eventReadTime != 0L && !isSignalr()) {
				// Events read and SignalR not connected, i.e., polling
				final long updateTime = clientObj.cfgObj.getEventsUpdateTime();
				// Polling: once updateTime ms have passed since the last read, e.g. 60000 after a
				// read at 1000000, the catalog and events are reloaded at 1060000 or later. The
				// continue skips runDelay. A zero or negative updateTime disables this.
				if (updateTime > 0L && currTime - eventReadTime >= updateTime) {
					// Time to update events
					eventReadTime = 0L;
					//Set load default to run next time
					loadDefaultProperties = true;
					continue;
				}
			} else {
				// Events not read yet or SignalR connected
				final long updateTime = clientObj.cfgObj.getLoadDefaultPropertiesUpdateTime();
				// While not polling, only the catalog is refreshed, timed from loadDefaultTime.
				if (updateTime > 0L && currTime - loadDefaultTime >= updateTime) {
					// Time to load default properties
					loadDefaultProperties = true;
					continue;
				}
			}

			// No event input has been read or input for update has been set?
			if (eventReadTime == 0L) {
				if (eventReader.getUrl() != UtilFns.EMPTY_URL) {
					// Events reader URL has been set, so read events
					setConnStatus(ConnectionStatus.LOADED_EVENTS);

					// Set timeout
					QWEventReader.setTimeout(clientObj.cfgObj.eventsReadTimeoutProp.intValue());

					// The first read passes no creation date to the reader.
					if (!startup) {
						// After startup, pass the current time to the reader
						eventReader.setCreationDate(currTime);
					}

					// Download events
					eventReader.run();

					if (eventReader.getError() == null) {
						/* no errors, reset retry time */
						logger.debug("{}: events read: {} (generated={})",
								thread.getName(), eventReader.getUrl(),
								toString(eventReader.getGeneratedDate()));
						// The read time is set only on success. A failed read leaves it zero, so
						// the read is retried after each delay and the SignalR connect below stays
						// blocked.
						eventReadTime = currTime;
						updateEvents();
						if (startup) {
							startup = false;
						}
					} else {
						/* error reading read events, log it */
						logger.error("{}: {}", thread.getName(), eventReader.getError());
					}
				} else if (clientObj.getVersionValid() == 1) {
					// No URL to fetch events from
					logger.error("{}: {}", thread.getName(), "No Events URL");
				}

				updateConnStatus(eventReadTime);

				closePopup();

				// After connecting, a file generated at or before the connect time may lack events
				// from the gap before the subscription. The time is cleared so the read repeats
				// until a newer file arrives.
				if (signalrConnected.getTime() != 0L) {
					if (eventReader.getGeneratedDate().after(signalrConnected)) {
						logger.info("{}: event read done (generated={}, signalrConnected={})",
								thread.getName(), toString(eventReader.getGeneratedDate()), toString(signalrConnected));
						signalrConnected.setTime(0L);
					} else {
						logger.info("{}: event read not done (generated={}, signalrConnected={})",
								thread.getName(), toString(eventReader.getGeneratedDate()), toString(signalrConnected));
						eventReadTime = 0L;
					}
				}
			}

			// Connect to SignalR after reading events
			if (eventReadTime != 0L && connectToSignalR) {
				// Attempt to connect to SignalR
				signalrEventsListener.connect();

				if (signalrEventsListener.isConnected()) {
					// Connection succeeded but no notifications have been received yet
					signalrConnected.setTime(System.currentTimeMillis());
					logger.info("{}: SignalR is connected (signalrConnected={})", thread.getName(), toString(signalrConnected));

					// Connected, no need to connect again
					connectToSignalR = false;

					// Read events again after connecting
					eventReadTime = 0L;
				}
			}

			// A false result from runDelay ends the loop.
			if (!runDelay()) {
				break;
			}
		}
	}

	@Override
	protected void stopUpdates() {
		// The reader is shut down before the base class stops its updates.
		QWEventReader.shutdown();
		super.stopUpdates();
	}

	/**
	 * Convert date/time to string, e.g., for logging.
	 *
	 * @param date
	 *            date/time
	 * @return string
	 */
	private static String toString(Date date) {
		return QWUtils.toString(date);
	}

	/**
	 * Update connection status display.
	 *
	 * @param eventReadTime
	 *            time of last successful event read in milliseconds or zero if
	 *            not read
	 */
	private void updateConnStatus(long eventReadTime) {
		final int versionValid = clientObj.getVersionValid();
		// 0 means the program must be updated, 1 means the version is valid, and any other value
		// means the configuration was not downloaded.
		switch (versionValid) {
		case 0:
			setConnStatus(ConnectionStatus.UPDATE_PROGRAM);
			return;
		case 1:
			if (eventReadTime == 0L) {
				setConnStatus(ConnectionStatus.COULD_NOT_READ_EVENTS);
				return;
			}
			if (signalrEventsListener != null && signalrEventsListener.isConnected()) {
				setConnStatus(ConnectionStatus.RECEIVING_PUSH_NOTIFICATIONS);
			} else {
				setConnStatus(ConnectionStatus.POLLING_EVENTS);
			}
			return;
		default:
			setConnStatus(ConnectionStatus.COULD_NOT_DOWNLOAD_DEFAULT_CONFIGURATION);
			return;
		}
	}
}
