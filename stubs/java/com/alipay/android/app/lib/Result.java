/*
 * Stand-in for the Alipay client's result parser (com.alipay.android.app.lib.Result), which is not
 * available here. parseResult() reads "resultStatus={S};memo={M};result={R}" into p (status) and
 * q (memo).
 */
package com.alipay.android.app.lib;

public class Result {
	private String text;
	public int p;
	public String q;

	public Result(String text) {
		this.text = text;
	}

	public void parseResult() {
		p = Integer.parseInt(part("resultStatus={", "}"));
		q = part("memo={", "};result={");
	}

	private String part(String start, String end) {
		int from = text.indexOf(start) + start.length();
		return text.substring(from, text.indexOf(end, from));
	}
}
