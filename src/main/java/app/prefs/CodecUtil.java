/*
 * Static helpers for AES-CBC and RSA encryption, SHA256withRSA signing and verifying, HMAC-SHA256,
 * MD5, GZIP with Base64 packing, URL encoding and PKCS12 keystore lookups. Every method is static
 * synchronized, so calls from different threads run one at a time on the class lock. Most methods
 * swallow exceptions and report failure as "", null or false instead of throwing. The keystore
 * helpers return the PrivateKey, PublicKey and Certificate values that the sign, verify and RSA
 * methods take.
 */
package app.prefs;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CodecUtil {

	/**
	 * Decodes value from Base64, decrypts it with AES/CBC using the UTF-8 bytes of key and iv, and
	 * strips the PKCS7 padding. A wrong key, IV, padding or Base64 input all return "", so an
	 * empty result cannot be told apart from a failure.
	 */
	public static synchronized String aesDecrypt(String iv, String key, String value) {		
		try {
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
			SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
			
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
			
			byte[] original = cipher.doFinal(Base64.decode(value.getBytes("UTF-8"), Base64.DEFAULT));
			return new String(original, "UTF-8");
		} 
		catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Decryption must use the same iv and key strings. Base64.DEFAULT wraps long output with line
	 * breaks and ends it with a newline, and Base64.decode accepts both.
	 */
	public static synchronized String aesEncrypt(String iv, String key, String data) {		
		try {
			
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
			SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
					
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
			
			byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
			String enStr = Base64.encodeToString(encrypted, Base64.DEFAULT);
			return enStr;
		} 
		catch (Exception e) {
			return "";
		}
	}
		
	// Output: 4-byte little-endian length prefix followed by the GZIP data, Base64 encoded.
	public static synchronized String compressToBase64(String data) {
		String result = "";
		try {
			// The prefix stores data.length(), a count of chars, not of compressed bytes. For
			// example, "abc" gives the bytes 03 00 00 00.
			byte[] bLength = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length()).array();
					
			ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length());
			
			GZIPOutputStream gos = new GZIPOutputStream(bos);
			gos.write(data.getBytes());
			// Closing the GZIP stream writes its trailer, so bos must be read only after this
			// point.
			gos.close();
			bos.close();
				
			// Layout: bytes 0–3 hold the prefix and the GZIP stream follows from byte 4.
			byte[] bData = new byte[bos.toByteArray().length + 4];			
			System.arraycopy(bLength, 0, bData, 0, 4);
			System.arraycopy(bos.toByteArray(), 0, bData, 4, bos.toByteArray().length);
			
			result = Base64.encodeToString(bData, Base64.DEFAULT);
			return result;
		}
		catch (Exception e) {}
		return result;
	}
	
	/**
	 * URLEncoder turns spaces into "+", and the replace changes them to "%20". A literal "+" was
	 * already encoded as "%2B", so the replace leaves it alone. For example, "a b+c" becomes
	 * "a+b%2Bc" and then "a%20b%2Bc".
	 */
	public static synchronized String urlEncode(String uri) {
		String result = "";
		try {			
			result = URLEncoder.encode(uri, "UTF-8");
			result = result.replace("+", "%20");
		}
		catch (Exception e) {}
		return result;
	}
	
	public static synchronized String decompressFromBase64(String data) {
		String result = "";
		try {
			// Flag 0 is Base64.DEFAULT.
			byte[] inputByte = Base64.decode(data, 0);
			
			// Input of four bytes or fewer holds at most the length prefix and no GZIP body.
			if (inputByte.length <= 4) {
				return "";
			}
			
			// The four-byte prefix is skipped without being checked, and the output length comes
			// from the GZIP stream itself.
			ByteArrayInputStream bis = new ByteArrayInputStream(inputByte, 4, inputByte.length - 4);		
			GZIPInputStream gis = new GZIPInputStream(bis);
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();			
			int b = 0;
			while (b != -1) {
				b = gis.read();
				if (b != -1)
					bos.write(b);
			}
			gis.close();
			bos.close();
			
			result = new String(bos.toByteArray(), "UTF-8");
		}
		catch (Exception e) {}
		return result;
	}
	
	/**
	 * Returns 32 lowercase hex characters built from the platform-default encoding of msg. A null
	 * msg throws before the try block.
	 */
	public static synchronized String md5(String msg) {
		byte[] buf = msg.getBytes();
		String result = "";
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(buf);
			result = bytesToHex(m.digest());
		}
		catch (Exception e) {} 
		return result;
	}
	
	/**
	 * Returns the Base64 signature, or "" if the key is null, unusable or the signing fails.
	 */
	public static synchronized String sign(PrivateKey privateKey, String text) {
		try {     
			Signature signature =  Signature.getInstance("SHA256withRSA");
			signature.initSign(privateKey);
			signature.update(text.getBytes()); 
			return Base64.encodeToString(signature.sign(), Base64.DEFAULT);
        } 
		catch (Exception e) {
			e.printStackTrace();
			return "";
        }
	}
	
	/**
	 * The & 0xFF turns a negative byte into 0–255. Prefixing "0" and keeping the last two
	 * characters pads single digits, so 0x0A gives "0a" and 0xFF gives "ff". Null or empty input
	 * returns "".
	 */
	public static synchronized String bytesToHex(byte[] data)
    {
        if (data == null || data.length == 0)
            return "";

        StringBuffer sb = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++)
        {
            String s = "0" + Integer.toHexString(data[i] & 0xFF);
            sb.append(s.substring(s.length() - 2));
        }
        return sb.toString();
    }
	
	/**
	 * When there are several key entries, the last alias enumerated wins. Any exception, including
	 * a null keyStore, ends the scan and returns whatever was found so far.
	 */
	public static synchronized PublicKey findPublicKey(KeyStore keyStore) {
		PublicKey result = null;
		try {  
			Enumeration<String> e = keyStore.aliases();  
			while (e.hasMoreElements()) {  
				String alias = e.nextElement();  
				if (keyStore.isKeyEntry(alias))  
					result = keyStore.getCertificate(alias).getPublicKey();  
			}  
		}  
		catch (Exception e) {
		}
		return result;
		
	}
	
	/**
	 * Returns 64 lowercase hex characters, or "" on failure. Both strings are turned into bytes
	 * with the platform-default encoding.
	 */
	public static synchronized String hmacSha256(String data, String key) {		
		String result = "";
		try {
			SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "HmacSHA256");
			Mac mac = Mac.getInstance(spec.getAlgorithm());
			mac.reset();
			mac.init(spec);
			mac.update(data.getBytes());
			
			result = bytesToHex(mac.doFinal());						
		}
		catch (Exception ignored) {}
		return result;
	}
	
	/**
	 * Returns null when the stream cannot be loaded as PKCS12. Passing that null to the find
	 * methods gives null, because they catch the resulting exception.
	 */
	public static synchronized KeyStore loadKeyStore(InputStream instream, String password) {
		try {
			KeyStore keystore = KeyStore.getInstance("PKCS12");
			keystore.load(instream, "KEYSTORE_PASSWORD".toCharArray());
			return keystore;
		}
		catch (Exception e) {
			return null;
		}		
	}
		
	 /**
	  * Uses the same last-key-entry-wins scan as findPublicKey.
	  */
	 public static synchronized Certificate findCertificate(KeyStore keyStore) {
		Certificate result = null;
		try {  
			Enumeration<String> e = keyStore.aliases();  
			while (e.hasMoreElements()) {  
				String alias = e.nextElement();  
				if (keyStore.isKeyEntry(alias)) {					
					result = keyStore.getCertificate(alias);
				}  
			}  
		}  
		catch (Exception ignored) {}
        return result;
	}
	 
	/**
	 * Always returns a two-element array of not-before and not-after dates. Both entries stay null
	 * if the certificate is null or is not X509.
	 */
	public static synchronized Date[] getValidityPeriod(Certificate certificate) {
		Date[] period = new Date[2];
		try {
			period[0] = ((X509Certificate) certificate).getNotBefore();
			period[1] = ((X509Certificate) certificate).getNotAfter();
		}
		catch (Exception ignored) {}
		return period;	
	}
	
	/**
	 * The signature must be Base64 text. Bad Base64, a key mismatch or any other exception all
	 * give false.
	 */
	public static synchronized boolean verifySignature(Certificate cert, String data, String signature) {
		boolean success = false;
		
		try {     
			Signature sig =  Signature.getInstance("SHA256withRSA");
			sig.initVerify(cert);
			sig.update(data.getBytes());
			success = sig.verify(Base64.decode(signature.getBytes(), Base64.DEFAULT));
        } 
		catch (Exception e) {
			e.printStackTrace();
        }
		
		return success;
	}

	/**
	 * Password is used to unlock each key entry, and the last key entry wins. A wrong password
	 * throws inside the loop, which is caught, and the key found so far is returned.
	 */
	public static synchronized PrivateKey findPrivateKey(KeyStore keyStore, String password) {
		PrivateKey result = null;
		try {  
			Enumeration<String> e = keyStore.aliases();  
			while (e.hasMoreElements()) {  
				String alias = e.nextElement();  
				if (keyStore.isKeyEntry(alias)) {					
					result = (PrivateKey)keyStore.getKey(alias, password.toCharArray());
				}  
			}  
		}  
		catch (Exception e) {}

		return result;		
	}
	
	/**
	 * With PKCS1 padding, the UTF-8 plaintext can be at most the key size in bytes minus 11. A
	 * 2048-bit key allows 245 bytes, and longer input returns "".
	 */
	public static synchronized String rsaEncrypt(PublicKey publicKey, String data) {
		String result = "";
		try
		{
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);			
			byte[] encryptedBytes = cipher.doFinal(data.getBytes("UTF-8"));
			
			result = new String(Base64.encode(encryptedBytes, Base64.DEFAULT));
		}
		catch (Exception e) {}
		return result;
	}

	/**
	 * Decrypted bytes become a string in the platform-default encoding, and any failure returns
	 * "".
	 */
	public static synchronized String rsaDecrypt(PrivateKey privateKey, String data) {
		String result = "";
		try
		{
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);			    
			byte[] decryptedBytes = cipher.doFinal(Base64.decode(data.getBytes("UTF-8"), Base64.DEFAULT));
			
			result = new String(decryptedBytes);
		}
		catch (Exception e) {}
		return result;
	}
}
