/*
 * buildPayInfo returns a String, which RechargeAliPayTask casts before passing it to AliPay.pay.
 * The price is always written with two decimals, so 6.0 becomes 6.00.
 */
package com.privilin.payPlugin.infos;

import java.util.Locale;

/**
 * Builds the Alipay order string: key="value" pairs joined with '&'.
 */
public class AlipayPayInfo extends PayInfoBase {
	private ZHPayOrderInfo order;

	public AlipayPayInfo(ZHPayOrderInfo order) {
		this.order = order;
	}

	@Override
	public Object buildPayInfo(String notifyUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(order.orderNo).append("\"");
		sb.append("&subject=\"").append(order.goodName).append("\"");
		sb.append("&body=\"").append(order.gameName).append("\"");
		// Locale.US keeps the decimal point, e.g. 0.01 and never 0,01.
		sb.append("&total_fee=\"").append(String.format(Locale.US, "%.2f", order.goodPrice)).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl).append("\"");
		return sb.toString();
	}
}
