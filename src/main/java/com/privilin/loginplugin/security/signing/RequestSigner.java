/*
 * sign copies the caller's list and appends the signature under the given key, so the signed
 * fields are exactly the ones sent before it, and the caller's list stays as it was. The text is
 * built in list order, so the same fields in another order give another signature.
 */
package com.privilin.loginplugin.security.signing;

import com.privilin.loginplugin.algorithm.DesedeCrypto;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Signs a request's fields and opens the platform's encrypted answers. The signature is the MD5
 * hex of every "name=value&" in order followed by the app secret, sent as the last field.
 */
public final class RequestSigner {
	public static final String APP_SECRET = "privilin-sdk-signature";
	public static final String DESEDE_KEY = "privilin3desAnswerKey024";

	private final List list;

	private RequestSigner(List list) {
		this.list = list;
	}

	@SuppressWarnings("unchecked")
	public static RequestSigner sign(List params, String key) {
		List signed = new ArrayList(params);
		signed.add(new BasicNameValuePair(key, signature(params)));
		return new RequestSigner(signed);
	}

	public static String signature(List params) {
		StringBuilder text = new StringBuilder();
		for (Object o : params) {
			NameValuePair pair = (NameValuePair) o;
			text.append(pair.getName()).append('=').append(pair.getValue()).append('&');
		}
		text.append(APP_SECRET);
		try {
			StringBuilder hex = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits, so the signature is always 32
			// characters long.
			for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are available on every Java platform, so their checked exceptions are
			// rethrown as an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	public List toList() {
		return list;
	}

	/**
	 * Opens an answer with DESEDE_KEY through DesedeCrypto; TaskBase calls it before any JSON
	 * parsing.
	 */
	public static String decrypt(String response) {
		return DesedeCrypto.decryptDesede(DESEDE_KEY, response);
	}
}
