/*
 * Base for the Directory2 async steps. It holds the activity and the shared HandlerObject, which
 * Directory2Delegator.handle sets before the task starts so the subclasses' forPreExecute,
 * forBackground and forPostExecute can read them. Both are null until set.
 */
package com.fenrero.pfclient.module.directory2.exec;

import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.data.AsyncTaskHandler;

public abstract class D2DHandler extends AsyncTaskHandler {
	private Directory2Delegator.HandlerObject data;
	private DrawerBaseActivity activity;

	public void setData(Directory2Delegator.HandlerObject data) {
		this.data = data;
	}

	public Directory2Delegator.HandlerObject getData() {
		return data;
	}
	
	public void setActivity(DrawerBaseActivity activity) {
		this.activity = activity;
	}
	
	public DrawerBaseActivity getActivity() {
		return activity;
	}
}
