package com.pritavex.tool;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ciphers behind CryptoFacade. Keys and IVs come Base64-encoded; cipher text goes out and comes
 * in Base64, plain text is UTF-8. For AES and 3DES, mode 0 is ECB and mode 1 CBC (PKCS#5 padding).
 * For RSA (PKCS#1 padding), mode 0 uses the public key (X.509) to encrypt and the private key
 * (PKCS#8) to decrypt, mode 1 the other way round. Any failure gives null.
 */
public class EncAndDecLib {

	private static byte[] b64(String s) {
		return Base64.decode(s, Base64.NO_WRAP);
	}

	private static String b64(byte[] b) {
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}

	private static String symmetric(String algorithm, String key, String iv, String data, int mode, boolean encrypt) {
		try {
			Cipher cipher = Cipher.getInstance(algorithm + (mode == 1 ? "/CBC/PKCS5Padding" : "/ECB/PKCS5Padding"));
			SecretKeySpec spec = new SecretKeySpec(b64(key), algorithm);
			int op = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			if (mode == 1) {
				cipher.init(op, spec, new IvParameterSpec(b64(iv)));
			} else {
				cipher.init(op, spec);
			}
			return encrypt ? b64(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)))
					: new String(cipher.doFinal(b64(data)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static String rsa(String key, String data, boolean publicKey, boolean encrypt) {
		try {
			KeyFactory factory = KeyFactory.getInstance("RSA");
			Key k = publicKey ? factory.generatePublic(new X509EncodedKeySpec(b64(key)))
					: factory.generatePrivate(new PKCS8EncodedKeySpec(b64(key)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, k);
			return encrypt ? b64(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)))
					: new String(cipher.doFinal(b64(data)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	public String encodeAES(String key, String iv, String data, int mode) {
		return symmetric("AES", key, iv, data, mode, true);
	}

	public String decodeAES(String key, String iv, String data, int mode) {
		return symmetric("AES", key, iv, data, mode, false);
	}

	public String encrypt3DES(String key, String iv, String data, int mode) {
		return symmetric("DESede", key, iv, data, mode, true);
	}

	public String decrypt3DES(String key, String iv, String data, int mode) {
		return symmetric("DESede", key, iv, data, mode, false);
	}

	public String encryptRSA(String key, String iv, String data, int mode) {
		return rsa(key, data, mode == 0, true);
	}

	public String decryptRSA(String key, String iv, String data, int mode) {
		return rsa(key, data, mode != 0, false);
	}

	public String encryptBase64(String data) {
		return b64(data.getBytes(StandardCharsets.UTF_8));
	}

	public String decryptBase64(String data) {
		try {
			return new String(b64(data), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public String MD5(String data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
