/*
 * Turns a free-text term into a Twitter address. A regex catches a leading @, and any other term
 * is URL-encoded into a search query. The base address set at the start is returned only if
 * encoding throws.
 */
package com.fenrero.pfclient.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Builds a Twitter user URL for "@name" terms, otherwise a Twitter search URL.
 */

public class TwitterUtil {
	private static final String USER_URL="http://www.twitter.com/%1$s";
	private static final String SEARCH_URL="https://twitter.com/search?q=%1$s";

	public static final String getTwitterURLAsString(String term){
		String toReturn="http://www.twitter.com/";
		
		// ".+" needs at least one character after @, so "@jack" matches but a lone "@" goes to
		// search. The handle is inserted without encoding.
		Pattern user_pattern=Pattern.compile("^@(.+)");
		Matcher matcher=user_pattern.matcher(term);
		
		if(matcher.find()){
			String user_account=matcher.group(1);
			toReturn=String.format(USER_URL, user_account);
		}
		else{
			try {
				String escapedTerm=URLEncoder.encode(term,"UTF-8");
				toReturn=String.format(SEARCH_URL, escapedTerm);
			} catch (UnsupportedEncodingException e) {
				//This should never get hit.
			}
		}
		
		return toReturn;
	}
}
