/*
 * Looks up waste collection addresses from a street number and street name, and opens an image
 * fragment for the address the user taps. Text watchers copy the two fields into numStr and
 * nameStr and refresh the options menu. onPrepareOptionsMenu enables the search item only when
 * both fields are filled. Picking the item starts WasteCollectionAsyncTask, which runs querySearch
 * on a worker thread to fetch signed JSON into addressJson. It then runs getAddresses on the UI
 * thread to fill the list. The same menu item switches between search and clear, and its title
 * decides which action runs.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.util.HMACAuthUtil;
import com.fenrero.pfclient.util.WasteCollectionAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SignatureException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WasteCollectionFragment extends BaseFragment {

	/**
	 * Sent as the User-Agent header on every search request.
	 */
	private static String USER_AGENT = "PF JSON Fetch";
	private MenuItem searchItem;
	private EditText streetNumView;
	private EditText streetNameView;
	private TextView searchTextView;
	private ListView searchListView;
	/**
	 * Set by either text watcher and cleared when a search starts or is cleared; while true, the
	 * menu only enables or disables search rather than showing "clear".
	 */
	private boolean textChanged = false;
	private String nameStr;
	private String numStr;
	/**
	 * Raw response body, written on the worker thread by querySearch and read on the UI thread by
	 * getAddresses once the task ends; it stays null unless the server answered 200.
	 */
	private String addressJson;
	/**
	 * Read from the target JSON after "hint", so it stays 0 when "hint" is missing or the JSON
	 * fails to parse.
	 */
	private int zone;
	private String error_image_url;
	/**
	 * Null until a search returns at least one address, and reset to null by clearSearch; onResume
	 * and onPrepareOptionsMenu test it.
	 */
	private ArrayList<WasteCollectionAddress> searchList;
	private String nameHint;
	private String numHint;
	private String hint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		// Empty strings rather than null, so the length checks in onResume and
		// onPrepareOptionsMenu work before anything is typed.
		nameStr = "";
		numStr = "";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_waste_collection, null);
		
		streetNumView = (EditText) view.findViewById(R.id.waste_street_number);
		streetNameView = (EditText) view.findViewById(R.id.waste_street_name);
		searchTextView = (TextView) view.findViewById(R.id.waste_search_textview);
		searchListView = (ListView) view.findViewById(R.id.waste_search_listview);
		
		Bundle curArgs = getArguments();
		// Without arguments no watcher is attached, so numStr and nameStr stay empty and
		// textChanged stays false.
		if (curArgs != null) {
			String target = curArgs.getString("com.fenrero.pfclient.bundle.TARGET");	
			ClientInfoObject clientInfo = ClientInfoObject.initFromJSONManager(getActivity());
			nameHint = clientInfo.garbage_default_name;
			numHint = clientInfo.garbage_default_number;
			
			try {
				// getString and getInt throw on a missing key, so the fields are read in order and
				// stop at the first missing one.
				JSONObject json = new JSONObject(target);
				hint = json.getString("hint");
				zone = json.getInt("zone");
				error_image_url = json.getString("error_image_url");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// set text change listeners
			streetNumView.addTextChangedListener(new TextWatcher () {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					numStr = streetNumView.getText().toString();
					
					textChanged = true;
					// Makes onPrepareOptionsMenu run again, so the search item follows the current
					// contents of both fields.
					getActivity().invalidateOptionsMenu();
				}
				
			});
			
			streetNameView.addTextChangedListener(new TextWatcher () {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					nameStr = streetNameView.getText().toString();
					
					textChanged = true;
					getActivity().invalidateOptionsMenu();
				}
				
			});
			streetNameView.setHint(nameHint);
			streetNumView.setHint(numHint);
		}
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A non-null list means an earlier search found addresses, for example before an address
		// was opened. The stored strings are searched again so the list is filled once more.
		if (searchList != null) {
			
			if (numStr.length() > 0 && nameStr.length() > 0) {
				new WasteCollectionAsyncTask().execute();
				searchTextView.setVisibility(View.VISIBLE);
				searchListView.setVisibility(View.VISIBLE);
			}
			getActivity().invalidateOptionsMenu();
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// Clearing first keeps the items from being added again each time the menu is invalidated.
		menu.clear();
		getActivity().getMenuInflater().inflate(R.menu.menu_waste_collection, menu);
		
		searchItem = menu.findItem(R.id.waste_search);
		
		// While editing, search is enabled only when both fields have text: number "12" with an
		// empty name leaves it disabled. Otherwise, if results exist, the item is shown as
		// "clear".
		if (textChanged) {
			if (numStr.length() > 0 && nameStr.length() > 0) {
				searchItem.setEnabled(true);
			} else {
				searchItem.setEnabled(false);
			}
		} else if (searchList != null){
			if (numStr.length() > 0 && nameStr.length() > 0) {
				String clrString = getActivity().getString(R.string.stock_clear);
				searchItem.setTitle(clrString);
				searchItem.setEnabled(true);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean toReturn = true;
		
		
		int curItemId = item.getItemId();
		
		if (curItemId == R.id.waste_search) {
			// hide the keyboard from showing
			InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard through the name field's window token before the progress
			// dialog appears.
			mgr.hideSoftInputFromWindow(streetNameView.getWindowToken(), 0);
			
			String srcString = getActivity().getString(R.string.stock_search);
			// check if searchItem is set to "search"
			if (searchItem.getTitle().equals(srcString)) {
				textChanged = false;
				new WasteCollectionAsyncTask().execute();
				String clrString = getActivity().getString(R.string.stock_clear);
				item.setTitle(clrString);
			} else {
				item.setTitle(srcString);
				clearSearch();
			}
			
			
		} else {
			toReturn = super.onOptionsItemSelected(item);
		}
		
		return toReturn;
	}
	
	private void clearSearch() {
		// setText fires the watchers, which set textChanged to true and refresh the menu. For that
		// reason textChanged is reset last, after both fields are emptied.
		streetNumView.setText("");
		streetNameView.setText("");
		nameStr = "";
		numStr = "";
		searchList = null;
		searchTextView.setVisibility(View.GONE);
		searchListView.setVisibility(ListView.GONE);
		textChanged = false;
	}

	private void querySearch() {
		
		//queries the API and stores the JSON data 
		// in String addressJson; it stays null when the search fails
		addressJson = null;
		
		// Placeholders in order: client id, zone as an integer, street number for n, street name
		// for s, API key and app version.
		String url = getResources().getString(R.string.waste_api_server) + "/api/app/%s/zone/%d/search/?n=%s&s=%s&lang=en&apikey=%s&m=1&v=%s";
		String apikey = getResources().getString(R.string.hmac_key);
		String apisecret = getResources().getString(R.string.hmac_secret);
		
		String encodedName = nameStr;
		String encodedNum = numStr;
		// Encoding makes spaces and symbols in the street name safe for the query string; the raw
		// text is kept only if encoding throws.
		try {
			encodedName = URLEncoder.encode(nameStr, "UTF-8");
			encodedNum = URLEncoder.encode(numStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String clientId = getResources().getString(R.string.client_id);
		String appVer = getResources().getString(R.string.app_version);
		String finalUrl = String.format(url, clientId, zone, encodedNum, encodedName, apikey, appVer);
		
		try {
			URL requestUrl = new URL(finalUrl);
			HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
			connection.setRequestMethod("GET");
			
			
			// getFile is the path plus the query string, and that is the text that gets signed.
			// Any change to the URL parameters therefore changes the signature.
			String toEncode = requestUrl.getFile();
			
			// The HMAC uses the secret, while the key goes in plain text in App-Authorization so
			// the server can find the matching secret.
			String authed = HMACAuthUtil.calculateRFC2104HMAC(toEncode, apisecret);
			connection.setRequestProperty("User-Agent", USER_AGENT);
			connection.setRequestProperty("App-Signature", authed);
			connection.setRequestProperty("App-Authorization", apikey);
			
			// This call sends the request; any code other than 200 leaves addressJson null.
			int responseCode = connection.getResponseCode();
			
			if (responseCode == 200) {
				InputStream inputStream = connection.getInputStream();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				
				StringBuilder total = new StringBuilder();
				String line;
				// readLine drops line breaks, so the joined body is one line, which JSON parsing
				// accepts.
				while((line = reader.readLine()) != null) {
					total.append(line);
				}
				
				addressJson = total.toString();
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		}
	}
	
	private void getAddresses () {
		// A failed request ends here silently: no list and no "no results" dialog.
		if (addressJson == null) {
			return;
		}
		try {
			JSONObject root = new JSONObject(addressJson);
			
			JSONArray addresses = root.getJSONArray("addresses");

			if(addresses.length() > 0) {
			searchList = new ArrayList<WasteCollectionAddress>();
			
			for (int i = 0; i < addresses.length(); i++) {
				WasteCollectionAddress wca = new WasteCollectionAddress();
				
				JSONObject addressObj = addresses.getJSONObject(i);
				
				// Each field is required; one missing key throws, which ends the parse with the
				// list partly built and never shown.
				String zone_url = addressObj.getString("zone_image_url");
				wca.setZone_image_url(zone_url);
				
				String number = addressObj.getString("number");
				wca.setNumber(number);
				
				String street = addressObj.getString("street");
				wca.setName(street);
				
				String zone_name = addressObj.getString("zone_name");
				wca.setZone_name(zone_name);
				
				searchList.add(wca);
			}
			
			// simple_list_item_1 shows each address through its toString().
			ArrayAdapter<WasteCollectionAddress> adapter = new ArrayAdapter<WasteCollectionAddress>(getActivity(),
					android.R.layout.simple_list_item_1, searchList);
			searchListView.setAdapter(adapter);
			
			searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					WasteCollectionAddress wac = 
							(WasteCollectionAddress) parent.getItemAtPosition(position);

					String image_url = wac.getZone_image_url();
					String zone_name = wac.getZone_name();
					Bundle args = new Bundle();
					// The image fragment gets the zone image URL under TARGET, plus the zone name
					// and this fragment's zone.
					args.putString("com.fenrero.pfclient.bundle.TARGET", image_url);
					args.putString("zone_name", zone_name);
					args.putInt("zone", zone);		
					
					// Create the next fragment.
					WasteCollectionImageFragment frag = new WasteCollectionImageFragment();
					frag.setActionBarTitle(wac.toString());
					frag.setArguments(args);
					
					// Start the next fragment.
					DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
					// Using the back stack returns the user here, where onResume runs the search
					// again.
					parentActivity.showFragmentWithBackstack(frag);

				}
				
			});
			
			searchTextView.setVisibility(View.VISIBLE);
			searchListView.setVisibility(View.VISIBLE);
			} else {
				searchTextView.setVisibility(View.GONE);
				searchListView.setVisibility(ListView.GONE);
				
				String message = getActivity().getResources().getString(R.string.search_no_results_found);
				String okButton = getString(android.R.string.ok);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(message);
				builder.setNeutralButton(okButton, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();					
					}
					
				});
				
				builder.show();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Keeps the network call off the UI thread: onPreExecute and onPostExecute run on the UI
	 * thread, and doInBackground runs on a worker thread.
	 */
	public class WasteCollectionAsyncTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = new ProgressDialog(getActivity());
			// A dialog that cannot be cancelled blocks input, so a second search cannot start
			// while one is running.
			progressDialog.setCancelable(false);
			String clrString = getActivity().getResources().getString(R.string.stock_loading);
			progressDialog.setMessage(clrString);
			progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			querySearch();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The screen went (it was turned, say) while the search ran, and took its dialog's
			// window with it.
			if (getActivity() == null) return;
			
			// Runs here, not in doInBackground, because it builds views and dialogs.
			getAddresses();
			
			// change the search item title to "clear"
			String clrString = getActivity().getResources().getString(R.string.stock_clear);
			// searchItem is the item found by the latest onPrepareOptionsMenu.
			searchItem.setTitle(clrString);
			progressDialog.dismiss();
		}
		
	}
}
