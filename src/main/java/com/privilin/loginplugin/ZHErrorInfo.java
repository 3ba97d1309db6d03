/*
 * A plain holder for a failure's code and description, as the listeners' failure callbacks receive
 * it.
 */
package com.privilin.loginplugin;

public class ZHErrorInfo {
	public int code;
	public String desc;
}
