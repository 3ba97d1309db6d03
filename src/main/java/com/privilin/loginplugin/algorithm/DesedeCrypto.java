/*
 * Decrypts a Base64 response body with Triple DES. The text is Base64-decoded through the shared
 * Base64Helper, the key string's bytes build a DESede key, and the data is decrypted in ECB mode
 * with PKCS5 padding and read as UTF-8. Any failure is printed and yields null.
 */
package com.privilin.loginplugin.algorithm;

import com.privilin.loginplugin.algorithm.base64.Base64Codec;
import com.privilin.loginplugin.algorithm.base64.Base64Helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public final class DesedeCrypto {
	private static Base64Helper base64Helper;
	
	static {
		base64Helper = new Base64Helper();
		new Base64Codec();
	}
	
    public static String decryptDesede(String key, String responseBody)
    {
        try
        {
        	// Base64-decode the response body
        	byte[] encoded = new byte[responseBody.length()];
        	// This getBytes overload copies the low 8 bits of each char, which loses nothing for
        	// Base64's ASCII alphabet.
        	responseBody.getBytes(0, responseBody.length(), encoded, 0);
        	ByteArrayInputStream in = new ByteArrayInputStream(encoded);
        	ByteArrayOutputStream out = new ByteArrayOutputStream();
        	base64Helper.decode(in, out);
        	byte[] decoded = out.toByteArray();
            // DESedeKeySpec uses the first 24 key bytes and throws if there are fewer; the catch
            // below then makes the method return null.
            DESedeKeySpec keySpec = new DESedeKeySpec(key.getBytes());
            SecretKeyFactory keyFact = SecretKeyFactory.getInstance("desede");
            SecretKey secretKey = keyFact.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte plainTextBytes[] = cipher.doFinal(decoded);
            return new String(plainTextBytes, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
}
