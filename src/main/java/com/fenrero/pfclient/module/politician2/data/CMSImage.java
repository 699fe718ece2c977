/*
 * Pairs an image path with its update timestamp; the key is the path's last file-name segment, so
 * "media/a/logo.png" gives "logo.png", and settings timestamps are stored under it.
 */
package com.fenrero.pfclient.module.politician2.data;

import org.apache.commons.io.FilenameUtils;

public class CMSImage implements Comparable
{
	public String path;
	public int timestamp;
	
	public CMSImage(String path, int timestamp)
	{
		this.path = path;
		this.timestamp = timestamp;
	}
	
	public String getKey()
	{
		return FilenameUtils.getName(this.path);
	}
	
	public String getPath()
	{
		return this.path;
	}
	
	public int getTimestamp()
	{
		return this.timestamp;
	}

	@Override
	public int compareTo(Object another)
	{
		return 0;
	}
}
