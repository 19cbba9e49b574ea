/*
 * Small static helpers: query-string parsing and YouTube thumbnail links, format checks for email,
 * mobile number, Latin-1 and Chinese-or-letter text, temperature conversion, text wrapping and
 * file moving, copying and naming. buildImageFileName ties several of them together: it swaps a
 * YouTube page URL for its thumbnail URL, hashes the result with CodecUtil.md5 and optionally adds
 * a generateRandomName suffix. generateRandomName draws its characters from RandomUtil. Every
 * method except wrapText is synchronized on the class.
 */
package app.prefs;

import android.graphics.Paint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtil {
	/**
	 * Without a "?", indexOf returns -1, so the whole string is parsed as the query. Pairs lacking
	 * a value ("a" or "a=") are dropped, and "k=a=b" keeps "a". A repeated key keeps its last
	 * value, and nothing is URL-decoded.
	 */
	public static synchronized HashMap<String, String> parseQuery(String url) {
		int q = url.indexOf("?");
		String query = url.substring(q+1);
		
		HashMap<String, String> hm = new HashMap<String, String>();		
		String[] pairs = query.split("&");
		for (String pair : pairs)
		{
			String[] sPairs = pair.split("=");
			if (sPairs.length >= 2)
				hm.put(sPairs[0], sPairs[1]);
		}
		return hm;
	}
	
	public static synchronized String getYoutubeThumbnail(String url) {
		String thumbnail = "";
		try {	
			HashMap<String, String> hm = parseQuery(url); 
			String v = hm.get("v");
			if (v == null || v.equals("")) {
				v = url;
			}
			thumbnail = "http://i.ytimg.com/vi/" + v + "/0.jpg"; 
		}
		catch (Exception e) {}
		return thumbnail;
	}
	
	public static synchronized boolean isEmail(String email)
	{
		boolean isEmail = true;
		
		if (email == null) return false;
		
		email=email.trim();
		int atIndex = email.indexOf("@");
		if (email.length() < 3 || atIndex <= 0 || atIndex >= email.length() - 1) {
			isEmail = false;
		}
		return isEmail;
	}
	
	/**
	 * Characters outside ISO-8859-1 become '?' in the round trip, so "é" passes and "€" fails. A
	 * null src throws.
	 */
	public static synchronized boolean isLatin1(String src) {
		boolean isLatin1 = false;
		try {
			String dest = new String(src.getBytes("ISO-8859-1"), "ISO-8859-1");
			if (src.equals(dest)) {
				isLatin1 = true;
			}
		}
		catch (UnsupportedEncodingException e) {            		      
		}
		return isLatin1;
	}
	
	/**
	 * Only the prefix "09" and a length of exactly 10 are checked, not whether the characters are
	 * digits.
	 */
	public static synchronized boolean isMobileNumber(String number) {
		boolean isMobileNumber = false;
		if (number.startsWith("09") && number.length() == 10) {
			isMobileNumber = true;
		}
		return isMobileNumber;
	}
	
	public static synchronized boolean isChineseOrLetters(String text) {
		
		boolean isChineseOrLetters = false;
		
		if (text == null) return false;
		
	    // The whole text must be either all CJK ideographs in the U+4E00–U+9FA5 range or all ASCII
	    // letters and whitespace. Mixed text fails, and an empty string matches.
	    Pattern p = Pattern.compile("^[\u4e00-\u9fa5]*$|^[A-Za-z\\s]*$");
	    Matcher m = p.matcher(text);
	    if(m.matches()){
	    	isChineseOrLetters = true;
	    }

		return isChineseOrLetters;
	}
	
	public static synchronized boolean isYoutubeUrl(String url) {
		boolean isYoutubeUrl = false;		
		if (url.startsWith("http://www.youtube.com") || url.startsWith("https://www.youtube.com")) {
			isYoutubeUrl = true;
		}		
		return isYoutubeUrl;
	}
	
	/**
	 * An existing destination is deleted before the rename, and the boolean from renameTo is not
	 * used.
	 */
	public static synchronized void moveFile(File srFile, File dtFile) {
	    if (srFile == null || dtFile == null || !srFile.exists()) {
	    	return;
	    }
	    
	    if (dtFile.exists()) {
	    	dtFile.delete();
	    }
	    
	    try {
	    	srFile.renameTo(dtFile);
	    }
	    catch (Exception e) {}
	}
	
	/**
	 * A null src throws at trim, outside the try. The result is 32 hex characters, plus the
	 * millisecond time and three random characters when mustRandom is set, followed by ".png".
	 */
	public static synchronized String buildImageFileName(String src, boolean mustRandom) {
		String fileName;
		src = src.trim();
		try {
			if (src.startsWith("http://www.youtube.com") || src.startsWith("https://www.youtube.com")) {
				src = getYoutubeThumbnail(src);
			}
			fileName = CodecUtil.md5(src);
			if (mustRandom)
				fileName += generateRandomName(3) + ".png";
			else
				fileName += ".png";
		} 
		catch (Exception e) {
			if (mustRandom)
				fileName = generateRandomName(3) + ".png";
			else
				fileName = "image.png";
		}
		return fileName;
	}
	
	/**
	 * The result is rounded half-up to one decimal, so 36.6 gives 97.88, which becomes 97.9.
	 */
	public static synchronized float toFahrenheit(float c) {
    	BigDecimal bd = new BigDecimal(c * 1.80f + 32.0f);
    	bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
    	return bd.floatValue();
    }
    
    /**
     * 0.5555556 approximates 5/9, so 98.6 gives about 37.0.
     */
    public static synchronized float toCelsius(float f) {
    	BigDecimal bd = new BigDecimal((f - 32.0f) * 0.5555556f);
    	bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);	    		
    	return bd.floatValue();
    }
	
    private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
    'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
    
	/**
	 * Builds the output one character at a time while sb holds the current line. A character that
	 * makes the line reach or exceed maxWidth starts a new line. If "abc" fits but "abcd" does
	 * not, "abcd" becomes "abc\nd".
	 */
	public static String wrapText(String text, Paint paint, float maxWidth) {
		// 換行處理
		StringBuffer strBuff = new StringBuffer();
    	StringBuilder sb = new StringBuilder();
    	int sLen = text.length();
		for (int i = 0; i < sLen; i++) {
			float sWidth;
			char ch = text.charAt(i);
			sb.append(ch);
			if (ch != '\n')
				sWidth = paint.measureText(sb.toString());
			else {
				// A newline forces a line break. The i++ here and the i-- below cancel out, so the
				// loop moves past it.
				sWidth = maxWidth;
				i ++;
			}
			// 目前累積的字串長度小於可繪製文字長度
			if (sWidth < maxWidth) {
				strBuff.append(ch);
			} else {
				// A single character wider than maxWidth is kept alone on its line. Its i++
				// cancels the i--, so it is not reprocessed.
				if (ch != '\n' && sb.length() == 1) {
					strBuff.append(ch);
					i++;
				}
				strBuff.append('\n');
				// Steps back so the overflowing character is read again as the first one of the
				// new line.
				i--;
				sb = new StringBuilder();
			}
		}
		
		return strBuff.toString();
	}
	
	/**
	 * The result is the current epoch milliseconds followed by lengh characters. nextInt(0, 35)
	 * excludes 35, so the indexes run from 0 to 34.
	 */
	public static synchronized String generateRandomName(int lengh) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < lengh; i++)
            sb.append(DIGITS[RandomUtil.nextInt(0, DIGITS.length - 1)]);
        
        Calendar calendar = Calendar.getInstance();
        long timeInMillis = calendar.getTimeInMillis();
        return timeInMillis + sb.toString();
	}
	
	/**
	 * Any existing target is deleted, then the file is copied in 1 KB chunks and both streams are
	 * closed in finally. Returns false if src is missing or any I/O step throws, in which case a
	 * partly written target may remain.
	 */
	public static synchronized boolean copyFile(File src, File target) {
		try	{
			if (src.exists()) {
				if (target.exists())
					target.delete();
				
				InputStream in = new FileInputStream(src);
				try {
					OutputStream out = new FileOutputStream(target);
					try {
						byte[] buf = new byte[1024];
						int len;
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
				
				return true;
			}
			else {
				return false;
			}
		}
		catch (Exception e) {
			return false;
		}
	}
}
