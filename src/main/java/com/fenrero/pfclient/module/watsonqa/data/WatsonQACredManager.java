/*
 * Keeps question-service credentials and the service ID in a private SharedPreferences file. Each
 * value is encrypted with AES/CBC using a fixed key and IV, then Base64 encoded. setValues writes
 * the user, password, URL and filters together with a timestamp. hasSavedValues reports them as
 * present only when the user entry exists and is less than a day old. getValue decrypts any single
 * entry, and the public constants are the preference keys passed to it.
 */
package com.fenrero.pfclient.module.watsonqa.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WatsonQACredManager {

	public static final String WATSON_QAAPI_ID = "cnd320y4b2de";
	public static final String WATSON_QAAPI_PASS = "fj43nf834jmg";
	public static final String WATSON_QAAPI_URL = "fg8ejnf30nf0";
	public static final String WATSON_QAAPI_FILTERS = "jer34r0b2fb";
	public static final String WATSON_QAAPI_USER = "4935nfjdsfbn83";		
	public static final String WATSON_QAAPI_TIME = "dn38dfn43rtn";
	/**
	 * This is the name of the preferences file that every method here reads or writes.
	 */
	private static final String WATSON_QAAPI_CRED = "sdf48fnwuio8";
	
	private static final String srcPass = "PLACEHOLDER_KEY1";
	private static final String IV = "SFNAHGFDVBNMIUYT";
	
	/**
	 * All four encrypt calls run before the editor is opened. If any of them throws, for example
	 * on a null argument, nothing is staged, so the four values and the timestamp are only ever
	 * written together.
	 */
	public static void setValues(Context appContext, String user, String pass, String url, String filters)
	{
		try {
			String user_enc = encrypt(user);
			String pass_enc = encrypt(pass);
			String url_enc = encrypt(url);
			String filters_enc = encrypt(filters);
			
			SharedPreferences cred = appContext.getSharedPreferences(WATSON_QAAPI_CRED, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = cred.edit();
			editor.putString(WATSON_QAAPI_USER, user_enc);
			editor.putString(WATSON_QAAPI_PASS, pass_enc);
			editor.putString(WATSON_QAAPI_URL, url_enc);
			editor.putString(WATSON_QAAPI_FILTERS, filters_enc);
			
			long curTime = System.currentTimeMillis();
			editor.putLong(WATSON_QAAPI_TIME, curTime);
			
			// commit writes synchronously; its boolean result is ignored, and a failed write is
			// not reported.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The ID is written without touching the timestamp, so it is not subject to the one-day expiry
	 * in hasSavedValues.
	 */
	public static void setWatsonID(Context appContext, String id)
	{
		try {
			String id_enc = encrypt(id);
			
			SharedPreferences cred = appContext.getSharedPreferences(WATSON_QAAPI_CRED, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = cred.edit();
			
			editor.putString(WATSON_QAAPI_ID, id_enc);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	// saved credentials are only valid for one day
	public static boolean hasSavedValues(Context appContext)
	{
		boolean ret = false;
		
		SharedPreferences cred = appContext.getSharedPreferences(WATSON_QAAPI_CRED, Context.MODE_PRIVATE);
		
		String user_s = cred.getString(WATSON_QAAPI_USER, null);
		
		if(user_s != null)
		{
			// A missing timestamp defaults to 0, so a stored user without a time counts as
			// expired.
			long old = cred.getLong(WATSON_QAAPI_TIME, 0);
			long now = System.currentTimeMillis(); 
			
			
			// 86400000 ms is 24 × 60 × 60 × 1000. A set saved at t and checked at t + 86400000
			// gives a difference that is not below the limit, so the result is false. If the clock
			// has moved backwards, the difference is negative and the set still counts as valid.
			if((now - old) < 86400000)
			{
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns null when decryption fails or the entry is absent, because Base64.decode throws on
	 * null; every exception is swallowed.
	 */
	public static String getValue(Context appContext, String type)
	{
		String ret = null;
		
		SharedPreferences sharedPreferences = appContext.getSharedPreferences(WATSON_QAAPI_CRED, Context.MODE_PRIVATE);
		try {
			ret = decrypt(sharedPreferences.getString(type, null));
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	/**
	 * The key and IV are the UTF-8 bytes of the constants. AES requires a 16, 24 or 32 byte key
	 * and CBC a 16 byte IV, otherwise init throws. NO_WRAP keeps the Base64 output on one line.
	 */
	private static String encrypt(String string) throws Exception	
	{
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");		
		SecretKeySpec key = new SecretKeySpec(srcPass.getBytes("UTF-8"), "AES");		
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV.getBytes("UTF-8")));		
		byte [] wat = cipher.doFinal(string.getBytes("UTF-8"));		
		String eir = Base64.encodeToString(wat, Base64.NO_WRAP);	
		return eir;	
	}	
		
	/**
	 * Reverses encrypt with the same key and IV; altered or truncated input makes doFinal throw,
	 * which callers either catch or pass on.
	 */
	private static String decrypt(String string) throws Exception	
	{	
		byte[] byte_data = Base64.decode(string, Base64.NO_WRAP);	
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");		
		SecretKeySpec key = new SecretKeySpec(srcPass.getBytes("UTF-8"), "AES");		
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV.getBytes("UTF-8")));		
		String lug = new String(cipher.doFinal(byte_data), "UTF-8");		
		return lug;		
	}	
	
}
