/*
 * Content to share: a link, a message, a subject and a bitmap that PFShareProvider reads only when
 * isShareableImage returns true.
 */
package com.fenrero.pfclient.util.sharing;

import android.content.Context;
import android.graphics.Bitmap;

public interface Shareable {
	
	public String getLink();
	
	public String getMessage();
	
	public String getSubject();
	
	public boolean isShareableImage();
	
	public Bitmap getImage(Context mActivity);

}
