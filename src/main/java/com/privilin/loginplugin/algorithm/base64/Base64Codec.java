/*
 * The MIME decoder skips line breaks and any other characters outside the alphabet instead of
 * failing on them.
 */
package com.privilin.loginplugin.algorithm.base64;

import java.util.Base64;

/**
 * The Base64 alphabet the platform's answers use: the standard one, lines allowed.
 */
public final class Base64Codec {
	static final Base64.Decoder DECODER = Base64.getMimeDecoder();
}
