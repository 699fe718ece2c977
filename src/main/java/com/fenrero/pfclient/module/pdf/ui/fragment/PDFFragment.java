/*
 * Shows an optional preamble, then one button per group and one per PDF, all taken from a
 * PDFTarget. Tapping a PDF button passes its PDFObject to PDFHandler for download. Tapping a group
 * button rebuilds a PDFTarget from the group's JSON and pushes a new PDFFragment for it onto the
 * host's back stack, so groups nest level by level. The target is held only in a field set by the
 * constructor and is read when the view is created.
 */
package com.fenrero.pfclient.module.pdf.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.pdf.data.GroupObject;
import com.fenrero.pfclient.module.pdf.data.PDFObject;
import com.fenrero.pfclient.module.pdf.data.PDFTarget;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.util.PDFHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains a list of group and PDF buttons. Optionally can display a preamble above the buttons
 */
public class PDFFragment extends BaseFragment {
	/**
	 * When null, as with the no-argument constructor, onCreateView returns the bare layout with no
	 * buttons.
	 */
	private PDFTarget target;

	/**
	 * The default constructor
	 */
	public PDFFragment() {
		this.target = null;
	}

	/**
	 * Constructor
	 * @param target
	 */
	public PDFFragment(PDFTarget target) {
		this.target = target;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View pLayout = inflater.inflate(R.layout.fragment_pdfs, null);
		
		if (target != null) {
			
			TextView txt_preamble = (TextView) pLayout.findViewById(R.id.fragment_pdfs_preamble);
			
			if (target.preamble != null) {
				// A null or empty preamble leaves the text view at whatever visibility the layout
				// gives it.
				if (!target.preamble.isEmpty()) {
					String preamble = target.preamble;
					txt_preamble.setText(preamble);
					txt_preamble.setVisibility(View.VISIBLE);
				}
			}
			
			LinearLayout group_list = (LinearLayout) pLayout.findViewById(R.id.fragment_pdfs_grouplist);
			GroupObject[] group_array = target.groups;
			if (group_array != null) {
				for (int i = 0; i < group_array.length; i++) {
					JSONObject cur_group = group_array[i].jObj;
					if (cur_group != null) {
						try {
							// A group without a name key throws JSONException and is skipped, so
							// no button is added for it.
							String groupTitle = cur_group.getString("name");
							Button groupBtn = new Button(getActivity());
							groupBtn.setText(groupTitle);
							// The group travels as a JSON string and is reparsed on click. A group
							// named "Budget" becomes a button titled Budget that opens a
							// PDFFragment built from that same object.
							groupBtn.setOnClickListener(new GroupClickListener(groupTitle, cur_group.toString()));
							group_list.addView(groupBtn);
						} catch (JSONException e) {}
					}
				}
			}
			LinearLayout pdf_list = (LinearLayout) pLayout.findViewById(R.id.fragment_pdfs_pdfs);
			if (target.pdfs != null && target.pdfs.length > 0) {
				for (PDFObject pObj : target.pdfs) {
					Button btn = new Button(getActivity());
					btn.setText(pObj.name);
					btn.setOnClickListener(new PDFClickListener(pObj));
					pdf_list.addView(btn);
				}
			}
			
		}
		
		return pLayout;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Method to implement when group button is clicked
	 */
	public void onClickGroup() {
		
	}
	
	/**
	 * Method to implement when PDF is clicked
	 */
	public void onClickPDF() {
		
	}
	
	/**
	 * OnClickListener for PDF objects
	 *
	 */
	public class PDFClickListener implements View.OnClickListener {
		
		private PDFObject pObj;
		
		/**
		 * The class constructor
		 * @param pObj
		 */
		public PDFClickListener(PDFObject pObj) {
			this.pObj = pObj;
		}
		
		@Override
		public void onClick(View v) {
			if (pObj != null) {
				new PDFHandler().download(pObj, getActivity());
			}
		}
	}
	
	/**
	 * OnClickListener for Group Objects
	 *
	 */
	public class GroupClickListener implements View.OnClickListener {
		
		private String groupJson;
		private String groupTitle;
		
		/**
		 * The Class Constructor
		 * @param groupTitle
		 * @param groupJson
		 */
		public GroupClickListener(String groupTitle,String groupJson) {
			this.groupTitle = groupTitle;
			this.groupJson = groupJson;
		}
		
		@Override
		public void onClick(View v) {
			try {
				// If reparsing fails, the click does nothing.
				JSONObject jObj = new JSONObject(groupJson);
				PDFTarget pTar = new PDFTarget(jObj);
				PDFFragment pFrag = new PDFFragment(pTar);
				pFrag.setActionBarTitle(groupTitle);
				// The host must be a DrawerBaseActivity for this cast to succeed; the back stack
				// lets Back return to this list.
				DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
				parentActivity.showFragmentWithBackstack(pFrag);
			} catch (JSONException e) {
				
			}
		}
	}
}
