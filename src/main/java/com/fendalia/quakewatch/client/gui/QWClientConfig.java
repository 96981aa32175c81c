package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.common.QWConstants;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.weblogin.WebLoginProcess;
import com.fendalia.weblogin.WebLoginResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * The client's configuration: the user's settings (the property items, kept in a file) and the
 * default configuration the server gives (events and SignalR addresses, login, update times).
 */
public class QWClientConfig {
	public final CfgProperties properties = new CfgProperties();
	public final CfgPropItem eventsReadTimeoutProp = properties.add(new CfgPropItem("eventsReadTimeout", 30000, "Connection",
			"Events read timeout (ms)"));
	public final CfgPropItem serverLoginWarningPopupProp = properties.add(new CfgPropItem("serverLoginWarningPopup", true, "Login",
			"Show server login warnings"));
	public final CfgPropItem loginUsernameProp = properties.add(new CfgPropItem("loginUsername", "", "Login", "User name"));
	public final CfgPropItem loginWaitSecondsProp = properties.add(new CfgPropItem("loginWaitSeconds", 30, "Login",
			"Seconds the sign-in page may take to show an error"));
	public final CfgPropItem cisnLinkstrProp = properties.add(new CfgPropItem("cisnLinkstr", "https://www.cisn.org", "About",
			"CISN web site"));

	private volatile Properties defaults = new Properties();

	/** Takes the server's default configuration. */
	void setDefaults(Properties defaults) {
		this.defaults = defaults;
	}

	String getDefault(String key, String value) {
		return defaults.getProperty(key, value);
	}

	/** The events URL, or null if the configuration names none. */
	public URL getEventsUrl() {
		try {
			String url = defaults.getProperty("eventsUrl");
			return url == null ? null : new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/** "required": no SignalR without a login; "disabled": the hub takes no token. */
	public boolean isLoginRequired() {
		return "required".equals(defaults.getProperty("login"));
	}

	public boolean isLoginDisabled() {
		return "disabled".equals(defaults.getProperty("login"));
	}

	public WebLoginResult getLoginResult() {
		return WebLoginProcess.getInstance(true).getLoginResult();
	}

	public void clearLogin() {
		WebLoginProcess.getInstance(true).clearLoginResult();
	}

	/** The SignalR hub URL (the SIGNALR_URL setting first), or "" for no push notifications. */
	public String getSignalrUrl() {
		return System.getProperty(QWConstants.SYS_PROP_KEY_SIGNALR_URL, defaults.getProperty("signalrUrl", ""));
	}

	public String getSignalrTarget() {
		return defaults.getProperty("signalrTarget", "event");
	}

	/** Milliseconds between event reads while polling; 0 or less: never. */
	public long getEventsUpdateTime() {
		return Long.parseLong(defaults.getProperty("eventsUpdateTime", "60000"));
	}

	/** Milliseconds between loads of the default configuration; 0 or less: never. */
	public long getLoadDefaultPropertiesUpdateTime() {
		return Long.parseLong(defaults.getProperty("loadDefaultPropertiesUpdateTime", "600000"));
	}
}
