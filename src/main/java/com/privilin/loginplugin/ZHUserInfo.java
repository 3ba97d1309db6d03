/*
 * uid and token are public and set directly by TaskBase.readUser, while the balance and secure
 * level go through setters.
 */
package com.privilin.loginplugin;

import java.io.Serializable;

/**
 * A platform account as the SDK knows it; kept in the user record, so it is Serializable.
 */
public class ZHUserInfo implements Serializable {
	/**
	 * Fixed, so that records saved earlier still deserialize after compatible changes to this
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	public String uid;
	public String token;
	private double privilinMoney;
	private int secureLevel;

	public String getUserId() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public double getPrivilinMoney() {
		return privilinMoney;
	}

	public void setPrivilinMoney(double privilinMoney) {
		this.privilinMoney = privilinMoney;
	}

	public int getSecureLevel() {
		return secureLevel;
	}

	public void setSecureLevel(int secureLevel) {
		this.secureLevel = secureLevel;
	}
}
