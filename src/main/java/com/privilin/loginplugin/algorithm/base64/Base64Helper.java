/*
 * Streams the decode through a wrapping decoder in 4 KB chunks, so the whole text never sits in
 * memory at once; neither stream is closed, since the caller owns both.
 */
package com.privilin.loginplugin.algorithm.base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Base64Helper {

	/** Decodes the Base64 text of in into out. */
	public void decode(InputStream in, OutputStream out) throws IOException {
		InputStream decoded = Base64Codec.DECODER.wrap(in);
		byte[] buffer = new byte[4096];
		for (int n; (n = decoded.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}
}
