package com.fenrero.pfclient.module.test.data.imp;

import org.apache.commons.io.FilenameUtils;

/**
 * Description of a CMS image. Contains its path, updated timestamp, etc. used to get the image from the server.
 * 
 */
public class CMSImage implements Comparable<Object>{
	public String path;
	public int timestamp;
	
	public CMSImage(String path, int timestamp){
		this.path = path;
		this.timestamp = timestamp;
	}
	
	/**
	 * The key is the last path segment, e.g. "img/2/logo.png" gives "logo.png".
	 */
	public String getKey(){
		return FilenameUtils.getName(path);
	}
	
	public String getPath(){
		return path;
	}
	
	public int getTimestamp(){
		return timestamp;
	}

	@Override
	public int compareTo(Object another) {
		return 0;
	}
}
