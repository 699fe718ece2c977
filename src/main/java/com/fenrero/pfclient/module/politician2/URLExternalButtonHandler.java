/*
 * In its post-execute step, passes the button's raw target text and the activity to
 * URLHandler.handleOrExternal; a missing button or a null or empty target does nothing.
 */
package com.fenrero.pfclient.module.politician2;

import com.fenrero.pfclient.module.politician2.data.CBDelegator;
import com.fenrero.pfclient.util.URLHandler;

public class URLExternalButtonHandler extends CBDelegator.ButtonHandler
{
	@Override
	public void doPreExecute()
	{
	}
	
	@Override
	public void doBackground()
	{
		
	}
	
	@Override
	public void doPostExecute()
	{
		if(getButton() != null)
		{
			String target_data = getButton().getTarget();
			if(target_data != null && !target_data.isEmpty())
			{
				URLHandler.handleOrExternal(target_data, this.getActivity());
			}
		}
	}
}
