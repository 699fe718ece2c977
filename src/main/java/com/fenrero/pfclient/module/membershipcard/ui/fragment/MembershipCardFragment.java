/*
 * Shows a membership card. The button target JSON is kept in the fragment arguments and parsed in
 * onCreate into a MembershipTargetObject. onCreateView then uses that object to style two
 * single-line name labels and to load the card image into a MembershipCardView, which places the
 * labels on the card by converting their positions from image pixels to screen pixels. If the
 * target is not valid JSON, an empty object is loaded instead, so the later steps see the
 * defaults.
 */
package com.fenrero.pfclient.module.membershipcard.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.authentication.AuthenticationPreferences;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.membershipcard.data.MembershipTargetObject;
import com.fenrero.pfclient.module.membershipcard.ui.view.MembershipCardView;
import com.fenrero.pfclient.module.moodtracker.data.ImageObject;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.test.data.imp.ImageManager;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MembershipCardFragment extends BaseFragment {
	public MembershipTargetObject buttonData;
	
	/** Used by the system to rebuild the fragment, which then reads its target from the arguments. */
	public MembershipCardFragment() {
	}
	
	/**
	 * Putting the target in the arguments bundle rather than in a field lets onCreate read it the
	 * same way after the system rebuilds the fragment with the no-argument constructor.
	 */
	public MembershipCardFragment(String target) {
		Bundle args = new Bundle();
		args.putString(ButtonDelegator.TARGET, target);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts empty so that a target that fails to parse still yields a MembershipTargetObject,
		// since onCreateView reads buttonData without a null check.
		JSONObject jObj = new JSONObject();
		
		try {
			jObj = new JSONObject(getArguments().getString(ButtonDelegator.TARGET));
		} catch (JSONException e) {
			// Default values will be loaded, continue...	
		}
		
		buttonData = new MembershipTargetObject(jObj);
	}
	
	/**
	 * Turns a colour array into a colour int. Four entries are read as red, green, blue, alpha and
	 * reordered to #AARRGGBB, so [255, 0, 0, 128] becomes #80FF0000, while three entries give an
	 * opaque colour. A null array, any other length, a non-numeric entry, or a value outside
	 * 0..255 (which prints too many hex digits for parseColor) all give white.
	 */
	public int parseColorArray(JSONArray colArray) {
		int toReturn = Color.WHITE;
		
		try {
			if ((colArray != null) && colArray.length() == 4) {
				String rawString = String.format("#%02X%02X%02X%02X", colArray.getInt(3), colArray.getInt(0), colArray.getInt(1), colArray.getInt(2));
				
				try {
					toReturn = Color.parseColor(rawString);
				} catch (IllegalArgumentException ex) {}
				
				return toReturn;
			}
			
			if ((colArray != null) && (colArray.length() == 3)) {
				String rawString = String.format("#ff%02X%02X%02X", colArray.getInt(0), colArray.getInt(1), colArray.getInt(2));
				
				try {
					toReturn = Color.parseColor(rawString);
				} catch (IllegalArgumentException ex) {}
			}
		} catch (JSONException e) {
			// Return default value defined at start of method.
		}
		
		return toReturn;
	}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View toReturn = inflater.inflate(R.layout.fragment_membershipcard, null);
        
        int colour1 = this.parseColorArray(buttonData.field_1_font_color);
        int colour2 = this.parseColorArray(buttonData.field_2_font_color);
        // Positions stay 0,0 unless the array has exactly four entries, and only the first two of
        // those are used. Both arrays are read in one try block, so a non-numeric entry in the
        // first array also leaves the second position at 0,0.
        int x1 = 0;
        int y1 = 0;
        int x2 = 0;
        int y2 = 0;
        
        try {
        	JSONArray posArray = buttonData.field_1_android_position;
        	
            if ((posArray != null) && posArray.length() == 4) {
            	x1 = posArray.getInt(0);
            	y1 = posArray.getInt(1);
            }
            
            posArray = buttonData.field_2_android_position;
            
            if ((posArray != null) && posArray.length() == 4) {
            	x2 = posArray.getInt(0);
            	y2 = posArray.getInt(1);
            }
        } catch (JSONException ex) {}
        
        String name1 = AuthenticationPreferences.getDisplayNameOne(getActivity());
        
        TextView title1 = (TextView) toReturn.findViewById(R.id.fragment_membershipcard_title1);
        title1.setText(name1);
        title1.setTextColor(colour1);
        title1.setTextSize(buttonData.field_1_font_size);
        title1.setSingleLine();
        
        String name2 = AuthenticationPreferences.getDisplayNameTwo(getActivity());
        
        TextView title2 = (TextView) toReturn.findViewById(R.id.fragment_membershipcard_title2);
        title2.setText(name2);
        title2.setTextColor(colour2);
        title2.setTextSize(buttonData.field_2_font_size);
        title2.setSingleLine();
        
        MembershipCardView cardView = (MembershipCardView) toReturn.findViewById(R.id.fragment_membershipcard_view);
        
        if (cardView != null) {
        	ImageObject background_iObj = buttonData.card;

        	if (background_iObj != null) {
        		String background_url = background_iObj.android$at$normal;

        		if (background_url != null) {
        			// The finally block closes the stream even if decoding throws.
        			try {
        				InputStream stream = ImageManager.getImageInputStream(getActivity(), background_url);
        				Bitmap bmp;
        				try {
        					bmp = BitmapFactory.decodeStream(stream);
        				} finally {
        					if (stream != null) {
        						try {
        							stream.close();
        						} catch (IOException closeEx) {}
        					}
        				}
        				// The labels are handed to the card view only after the image is opened.
        				// If decodeStream returns null, onDraw does nothing and the labels keep
        				// the positions from the layout.
        				cardView.setCardBitmap(bmp);
        				cardView.setDisplayNameOne(x1, y1, title1);
        				cardView.setDisplayNameTwo(x2, y2, title2);
        			} catch (IOException e) {
        				PLog.t("test");
        			}
        		}
        	}
        }
        
        return toReturn;
    }
}
