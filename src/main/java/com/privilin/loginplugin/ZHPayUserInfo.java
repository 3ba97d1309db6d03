/*
 * Holds only a uid, unlike ZHUserInfo, which also keeps the token, balance and secure level.
 */
package com.privilin.loginplugin;

/**
 * What a game learns of a logged-in user.
 */
public class ZHPayUserInfo {
	public String uid;

	public void setUid(String uid) {
		this.uid = uid;
	}
}
