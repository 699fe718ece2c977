/*
 * Shows a property as a button labelled with the property label that opens a directory category.
 * The value is either a plain integer ID string or a JSON object with a "category" field; if
 * neither parses, category_id keeps its default of 0. Tapping the button opens the category
 * through Directory2Delegator, but only if DB finds it.
 */
package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.Category;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.directory2.exec.Directory2Delegator;

import org.json.JSONException;
import org.json.JSONObject;

/* Links the contents of this property to another category */
public class CategoryLinkView extends ContentPropertyView {
	private String label;
	private int category_id;
	
	public CategoryLinkView(Context context, Property property) {
		super(context, property);
		setContent(R.layout.dirprop_categorylink);
		
		try {
			//STURDY (just an ID)
			category_id = Integer.parseInt((String)property.getValue());
			
			//MODERN (JSON)
		} catch (NumberFormatException e) {
			try {
				// Reached when the value is not a plain integer; e.g. {"category": 12} gives 12,
				// and a JSON failure leaves the ID unchanged.
				category_id = new JSONObject((String)(getProperty().getValue())).getInt("category");
			} catch (JSONException e1) {
			}
		}

		label = property.getLabel();
		
		Button b = (Button)findViewById(R.id.dirprop_category_ref);
		b.setText(label);
		b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	doAction();
            }
        });
	}
	
	public void doAction() {
		DB db = new DB(getContext());
		Category curCat = db.getCategory(category_id);
		// Checking DB first means a link to a category it cannot find does nothing on tap.
		if (curCat != null) {
			Directory2Delegator.showCategoryForId(category_id, getContext());
		}
	}
}
