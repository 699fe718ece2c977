/*
 * Leaves the current screen and opens another app by package name. If the app is installed it is
 * launched; otherwise its store listing is opened. Both paths pop the fragment back stack first.
 */
package com.fenrero.pfclient.module.watsonqa.data;

import android.content.Intent;
import android.net.Uri;

import com.fenrero.pfclient.module.watsonqa.fragment.WatsonBaseFragment;

public class WatsonQAServiceRequestHandler {

	public static void launchApp(WatsonBaseFragment frag, String androidBundle)
	{
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, so that case also goes to the store page.
		Intent i = frag.getActivity().getPackageManager().getLaunchIntentForPackage(androidBundle);
		if (i != null) {
			// means it's installed, start it
			
			frag.getFragmentManager().popBackStack();
			
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			frag.startActivity(i);
		}
		else
		{
			// not installed, open its store page
			frag.getFragmentManager().popBackStack();


			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sendIntent.setData(Uri.parse("market://details?id=" + androidBundle));
			frag.startActivity(sendIntent);
		}
		
	} 
	
}
