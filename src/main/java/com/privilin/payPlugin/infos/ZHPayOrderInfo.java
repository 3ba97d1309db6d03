/*
 * A plain mutable holder; AlipayPayInfo reads orderNo, goodName, gameName and goodPrice from it.
 */
package com.privilin.payPlugin.infos;

/**
 * One purchase as the game describes it. orderNo is replaced by the platform's order number once
 * the order is created.
 */
public class ZHPayOrderInfo {
	public String orderNo;
	public float goodPrice;
	public String goodName;
	public String gameName;
	public String userParam;
}
