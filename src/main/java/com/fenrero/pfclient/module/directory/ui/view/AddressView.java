/*
 * Shows an entity's postal address, one TextView per part, and opens it in a maps app when tapped.
 * The constructor fills each part through setTextViewValue, which hides empty parts and appends
 * non-empty ones to addressURLArgs. The query therefore follows the order street1, street2, city,
 * province, country, postal code. doTouchAction sends that text as a geo query, except on devices
 * whose manufacturer is RIM, where it uses the coordinates of the entity location found in DB.
 */
package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory.data.EntityLocation;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.directory.data.type.AddressValue;

import java.util.Locale;

/* An Address for an Entity. Must return a Property Containing an AddressValue object. */
public class AddressView extends ContentPropertyView {
	/**
	 * Comma-joined non-empty address parts; starts empty and grows only while the constructor
	 * runs.
	 */
	private String addressURLArgs;
	
	public AddressView(Context context, final Property property) {
		super(context, property);
		setContent(R.layout.dirprop_address);
		
		addressURLArgs = "";
		
		AddressValue value = (AddressValue) getProperty().getValue();
		
		// With a null value no text view is set or hidden, and the query stays empty.
		if (value != null) {
			setTextViewValue(R.id.dirprop_address_street1, value.getStreet1());
			setTextViewValue(R.id.dirprop_address_street2, value.getStreet2());
			setTextViewValue(R.id.dirprop_address_city, value.getCity());
			setTextViewValue(R.id.dirprop_address_province, value.getProvince());
			setTextViewValue(R.id.dirprop_address_country, value.getCountry());
			setTextViewValue(R.id.dirprop_address_postalcode, value.getPostalcode());
		}

		//TRY TO OPEN THE ADDRESS IN A MAPS APP.
		this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	doTouchAction();
            }
        });
	}
	
	/**
	 * E.g. "1 Main St" then "Springfield" gives "1 Main St,Springfield"; null or empty parts are
	 * skipped, so no doubled commas appear.
	 */
	protected void buildURLArg(String arg) {
		if (arg != null && ! arg.isEmpty()) {
			if (addressURLArgs.isEmpty()) {
				addressURLArgs = arg;
			}
			else {
				addressURLArgs += ",";
				addressURLArgs += arg;
			}
		}
	}
	
	protected void setTextViewValue(Integer id, String value) {
		TextView target = (TextView) findViewById(id);
		if (value != null && value.length() > 0) {
			target.setText(value);
			buildURLArg(value);
		}
		else {
			target.setVisibility(View.GONE);
		}
	}
	
	public void doTouchAction() {
		//GET THE COOR PAIR
		DB db = new DB(getContext());
		
		EntityLocation eLocation = db.getEntityLocationForProperty(getProperty());
		
        String manu = Build.MANUFACTURER;
        // Commas and spaces are on Uri.encode's allowed list and stay as they are; other special
        // characters, such as an ampersand, are percent-encoded.
        String uri = String.format("geo:0,0?q=%s", Uri.encode(addressURLArgs, ", "));
        
        //HANDLE WEIRDNESS ON BLACKBERRY. THUS FAR, LAT/LON IS THE ONLY METHOD OF LINKING FOR MAPS
        if (manu.toLowerCase(Locale.ENGLISH).equals(
                "RIM".toLowerCase(Locale.ENGLISH))) {
        	// Locale.US forces a dot as decimal separator whatever the device locale; eLocation
        	// must be non-null on this path.
        	uri = String.format(Locale.US, "geo:%f,%f", eLocation.latitude, eLocation.longitude);
        }
        
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
        		Uri.parse(uri));
        getContext().startActivity(intent);
	}
}
