/*
 * Reads a JSON string from the fragment arguments, builds a touch-enabled SwissImageView and
 * starts a background task that fetches the background and icon image streams through
 * CacheImageManager. onCreateView inflates the layout and adds the image view only when the JSON
 * parsed, because content stays null otherwise. The task fills its stream fields on the worker
 * thread, and onPostExecute hands them to the view on the UI thread. The icon is placed only when
 * both offset keys are present; otherwise its stream, if any, is closed.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.data.CacheImageManager;
import com.fenrero.pfclient.module.politician2.ui.view.SwissImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client content can be placed in this page for display.
 * Before attaching an XYLocationFragment, a string containing the raw JSON data of the XYLocationObject must
 * be set as the target.
 *
 */
public class XYLocationFragment extends BaseFragment
{
	private String target;
	private SwissImageView content;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Needs arguments that hold this key. A value that is not valid JSON returns early with
		// content left null, so the fragment shows only the empty layout.
		target = getArguments().getString("com.fenrero.pfclient.bundle.TARGET");
		JSONObject value_json;
		try 
		{
			value_json = new JSONObject(target);
		}
		catch (JSONException e1) 
		{
			return;
		}
		
		content = new SwissImageView(getActivity(), 0, 0, 2);
		content.enableTouch();
		XYFragmentAsyncTask xyiat = new XYFragmentAsyncTask(getActivity(), content, value_json);
		// The URL array is empty and unused, because the task reads everything from the JSON given
		// to its constructor.
		xyiat.execute(new URL[] {});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with no parent; the image view is added only when onCreate got far enough to
		// create it.
		LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.fragment_xylocation, null);
		if(content != null)
		{
			contentView.addView(content);
		}
		return contentView;
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
    {
    	super.onCreateOptionsMenu(menu, inflater);
    }
    
    /**
     * Loads the background and icon images through the cache image manager and
     * passes them to the destination view.
     */
    public class XYFragmentAsyncTask extends AsyncTask<URL, Integer, View>
    {
    	private Context appContext;
    	private SwissImageView destination;
    	private JSONObject xy_json;
    	/**
    	 * Written in doInBackground and read in onPostExecute; each stays null when its JSON key
    	 * is missing.
    	 */
    	private InputStream background_stream;
    	private InputStream icon_stream;
    	
    	public XYFragmentAsyncTask(Context appContext, SwissImageView destination, JSONObject xy_json)
    	{
    		this.appContext = appContext;
    		this.destination = destination;
    		this.xy_json = xy_json;
    	}
    	
    	@Override
    	protected View doInBackground(URL... params) 
    	{
    		// One cache manager per task, built on the activity context passed in.
    		CacheImageManager cim = new CacheImageManager(appContext);
    		
    		try 
    		{
    			// A missing key is ignored here and leaves background_stream null, which
    			// onPostExecute checks before use.
    			String background_src = xy_json.getString("bigmap@2x");
    			this.background_stream = cim.getImageStream(background_src);
    		} 
    		catch (JSONException e) 
    		{
    			
    		}
    		try 
    		{
    			String icon_src = xy_json.getString("icon@2x");
    			this.icon_stream = cim.getImageStream(icon_src);
    		} 
    		catch (JSONException e) 
    		{
    			
    		}
    		
    		// The result is unused; onPostExecute reads the stream fields instead.
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(View result)
    	{ 
    	    super.onPostExecute(result);
    	    
    	    if(background_stream != null)
    	    {
    	    	destination.setInputStream(background_stream);
    	    }
    	    try
    	    {
    	    	// If either offset key is missing, the catch closes the icon stream instead of
    	    	// handing it to the view. Ownership of the stream passes to the view only on this
    	    	// path.
    	    	int icon_left_offset = xy_json.getInt("bm@2x_icon_tl_x");
    	    	int icon_top_offset = xy_json.getInt("bm@2x_icon_tl_y");
    	    	
	    	    destination.setIconFromStream(icon_stream, icon_left_offset, icon_top_offset);
    	    }
    	    catch(JSONException e)
    	    {
    	    	if(icon_stream != null)
    	    	{
    	    		try
    	    		{
    	    			icon_stream.close();
    	    		}
    	    		catch(IOException e2)
    	    		{
    	    			
    	    		}
    	    	}
    	    }
    	}
    }
}
