/*
 * server is a static field read once per load, so a property changed afterwards takes effect only
 * at the next load.
 */
package com.privilin.loginplugin.config.loader;

import android.content.Context;

/**
 * The server setting: the system property privilin.server (e.g. http://127.0.0.1:8080) takes the
 * place of scheme and host in every request URL; unset, the URLs stay as they are.
 */
public final class ConfigLoader {
	private static String server;

	public static void load(Context context) {
		server = System.getProperty("privilin.server");
	}

	public static String resolve(String url) {
		if (server == null || server.length() == 0) {
			return url;
		}
		int host = url.indexOf("://") + 3;
		int path = url.indexOf('/', host);
		return server + (path < 0 ? "" : url.substring(path));
	}
}
