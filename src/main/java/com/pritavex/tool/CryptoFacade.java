/*
 * Wraps one EncAndDecLib in a lazily created shared instance and exposes one method per algorithm
 * and mode that checks its arguments before delegating. Each cipher method turns a null key or IV
 * into an empty string, returns null at once for a null or empty pwd, and otherwise passes a
 * trailing mode flag of 0 or 1 to encrypt3DES, decrypt3DES, encodeAES, decodeAES, encryptRSA or
 * decryptRSA. The Base64 and MD5 methods apply the same null-or-empty check to their single
 * argument.
 */
package com.pritavex.tool;

public class CryptoFacade {
	/**
	 * Created on the first getInstance call and reused for every later call.
	 */
	private static CryptoFacade instance;
	/**
	 * Every method delegates to this one library object, so all callers share it through the
	 * singleton.
	 */
	private EncAndDecLib encLib = new EncAndDecLib();

	/**
	 * Private, so getInstance is the only way to obtain an object.
	 */
	private CryptoFacade() {}

	public static CryptoFacade getInstance() {
		if (instance == null) {
			instance = new CryptoFacade();
		}
		return instance;
	}
	
	/**
	 * For example, decrypt3DESMode0(null, null, "abc") calls decrypt3DES("", "", "abc", 0), while
	 * a pwd of "" returns null without reaching the library.
	 */
	public String decrypt3DESMode0(String encodedKey, String encodedIV, String pwd) {
		if (encodedKey == null) {
			encodedKey = "";
		}
		if (encodedIV == null) {
			encodedIV = "";
		}
		// An empty pwd gives null whatever the key and IV hold.
		if (pwd == null || "".equals(pwd)) {
			return null;
		}
		return encLib.decrypt3DES(encodedKey, encodedIV, pwd, 0);
	}
	
	public String decodeAESMode1(String encodedKey, String encodedIV, String pwd) {
		if (encodedKey == null) {
			encodedKey = "";
		}
		if (encodedIV == null) {
			encodedIV = "";
		}
		if (pwd == null || "".equals(pwd)) {
			return null;
		}
		return encLib.decodeAES(encodedKey, encodedIV, pwd, 1);
	}
	
	public String decodeAESMode0(String encodedKey, String encodedIV, String pwd) {
		if (encodedKey == null) {
			encodedKey = "";
		}
		if (encodedIV == null) {
			encodedIV = "";
		}
		if (pwd == null || "".equals(pwd)) {
			return null;
		}
		return encLib.decodeAES(encodedKey, encodedIV, pwd, 0);
	}
	
	public String decryptRSAMode1(String encodedKey, String encodedIV, String pwd) {
		if (encodedKey == null) {
			encodedKey = "";
		}
		if (encodedIV == null) {
			encodedIV = "";
		}
		if (pwd == null || "".equals(pwd)) {
			return null;
		}
		return encLib.decryptRSA(encodedKey, encodedIV, pwd, 1);
	}
	
	public String decryptRSAMode0(String encodedKey, String encodedIV, String pwd) {
		if (encodedKey == null) {
			encodedKey = "";
		}
		if (encodedIV == null) {
			encodedIV = "";
		}
		if (pwd == null || "".equals(pwd)) {
			return null;
		}
		return encLib.decryptRSA(encodedKey, encodedIV, pwd, 0);
	}
	
	/**
	 * The Mode0 and Mode1 variants differ only in the int passed last.
	 */
	public String encrypt3DESMode1(String encodedKey, String encodedIV, String pwd) {
		if (encodedKey == null) {
			encodedKey = "";
		}
		if (encodedIV == null) {
			encodedIV = "";
		}
		if (pwd == null || "".equals(pwd)) {
			return null;
		}
		return encLib.encrypt3DES(encodedKey, encodedIV, pwd, 1);
	}
	
	public String encrypt3DESMode0(String encodedKey, String encodedIV, String pwd) {
		if (encodedKey == null) {
			encodedKey = "";
		}
		if (encodedIV == null) {
			encodedIV = "";
		}
		if (pwd == null || "".equals(pwd)) {
			return null;
		}
		return encLib.encrypt3DES(encodedKey, encodedIV, pwd, 0);
	}
	
	public String encodeAESMode1(String encodedKey, String encodedIV, String pwd) {
		if (encodedKey == null) {
			encodedKey = "";
		}
		if (encodedIV == null) {
			encodedIV = "";
		}
		if (pwd == null || "".equals(pwd)) {
			return null;
		}
		return encLib.encodeAES(encodedKey, encodedIV, pwd, 1);
	}
	
	public String encodeAESMode0(String encodedKey, String encodedIV, String pwd) {
		if (encodedKey == null) {
			encodedKey = "";
		}
		if (encodedIV == null) {
			encodedIV = "";
		}
		if (pwd == null || "".equals(pwd)) {
			return null;
		}
		return encLib.encodeAES(encodedKey, encodedIV, pwd, 0);
	}
	
	public String encryptRSAMode1(String encodedKey, String encodedIV, String pwd) {
		if (encodedKey == null) {
			encodedKey = "";
		}
		if (encodedIV == null) {
			encodedIV = "";
		}
		if (pwd == null || "".equals(pwd)) {
			return null;
		}
		return encLib.encryptRSA(encodedKey, encodedIV, pwd, 1);
	}
	
	public String encryptRSAMode0(String encodedKey, String encodedIV, String pwd) {
		if (encodedKey == null) {
			encodedKey = "";
		}
		if (encodedIV == null) {
			encodedIV = "";
		}
		if (pwd == null || "".equals(pwd)) {
			return null;
		}
		return encLib.encryptRSA(encodedKey, encodedIV, pwd, 0);
	}
	
	public String decrypt3DESMode1(String encodedKey, String encodedIV, String pwd) {
		if (encodedKey == null) {
			encodedKey = "";
		}
		if (encodedIV == null) {
			encodedIV = "";
		}
		if (pwd == null || "".equals(pwd)) {
			return null;
		}
		return encLib.decrypt3DES(encodedKey, encodedIV, pwd, 1);
	}
	
	/**
	 * There is no key or IV here, so only the single input is checked, and null or empty gives
	 * null.
	 */
	public String decryptBase64(String encodedPassword) {
		if (encodedPassword == null || "".equals(encodedPassword)) {
			return null;
		}
		return encLib.decryptBase64(encodedPassword);
	}
	
	public String encryptBase64(String encodedPassword) {
		if (encodedPassword == null || "".equals(encodedPassword)) {
			return null;
		}
		return encLib.encryptBase64(encodedPassword);
	}
	
	/**
	 * A null or empty pwd yields null rather than a digest of the empty string.
	 */
	public String digestMD5(String pwd) {
		if (pwd == null || "".equals(pwd)) {
			return null;
		}
		return encLib.MD5(pwd);
	}
}
