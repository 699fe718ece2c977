/*
 * Builds the share provider for a context: it loads client JSON and client info, then returns a
 * new PFShareProvider, whatever the social flag in the client info holds.
 */
package com.fenrero.pfclient.util.sharing;

import android.content.Context;

import com.fenrero.pfclient.module.politician2.data.JSONManager;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.util.sharing.pf.PFShareProvider;

public class ShareManager {
	
	public static ShareProvider getShareProvider(Context context) {
		JSONManager.getJSON(context);
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(context);
		ShareProvider toReturn = new PFShareProvider(context);
		if(cio.use_sli_for_social){
		}
		return toReturn;
	}

}
