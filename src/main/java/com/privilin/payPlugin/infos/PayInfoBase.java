/*
 * A subclass returns the form its channel's pay call expects, given the server notify URL.
 */
package com.privilin.payPlugin.infos;

/**
 * The order in the form a payment channel takes it.
 */
public abstract class PayInfoBase {
	public abstract Object buildPayInfo(String notifyUrl);
}
