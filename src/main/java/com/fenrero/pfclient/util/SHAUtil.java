package com.fenrero.pfclient.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.FilenameUtils;

public class SHAUtil {

	/**
	 * Hashes the bytes in the platform default charset. With Base64.DEFAULT, the 20-byte digest
	 * becomes 28 characters followed by a line break.
	 */
	public static String convertToBase64SHA1(String data) throws NoSuchAlgorithmException{
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		
		byte[] sha1hash = md.digest(data.getBytes());
		
		String converted = Base64.encodeToString(sha1hash, android.util.Base64.DEFAULT);

		
		String toReturn=converted;
		
		return toReturn;
	}
	
	/*
	 * This method takes in a URL as a String, and returns the filename for that URL (Base64 SHA1 of URL
	 * as filename "prefix" and the actual filename as second part) Ex:
	 * 
	 * http://files.example/pie.png -> <Base64 SHA1 of URL>_pie.png
	 */
	/*
	 * Returns null if the filename cannot be calculated
	 */
	public static String getSHA1FilenameFromURL(String url){
		String toReturn=null;
		
		try {
			String filename_prefix=convertToBase64SHA1(url).trim().replace('/', '_');
			
			// Takes the text after the last slash, including any query string.
			String filename_actual=FilenameUtils.getName(url);
			
			toReturn=filename_prefix+"_"+filename_actual;
		} catch (NoSuchAlgorithmException e) {
			toReturn=null;
		}
		return toReturn;
	}
	
	/**
	 * Two lowercase hex digits per byte, high nibble first. For example, 0x3A gives "3a".
	 */
	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
						: (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		
		// The hash names the body as sent, which is UTF-8 bytes.
		byte[] bytes = text.getBytes("UTF-8");
		md.update(bytes, 0, bytes.length);
		byte[] sha1hash = md.digest();
		return convertToHex(sha1hash);
	}

}
