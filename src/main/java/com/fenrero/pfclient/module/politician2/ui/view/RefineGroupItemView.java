/*
 * A row in a refine list that shows one Category as a checkable label, in the language set by the
 * app's server locale string. Its touch listener highlights the row on press. It reports a tap to
 * the owning RefineGroupView only when the press began inside the row. The group view decides
 * selection. setSelected adds the category to the group's filters or removes it, and updates the
 * check mark.
 */
package com.fenrero.pfclient.module.politician2.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.Category;

public class RefineGroupItemView extends LinearLayout {

	private Category category;
	private boolean selected;
	/**
	 * Category ID as a string.
	 */
	String strID;
	private CheckedTextView label;
	private RefineGroupView group_view;

	public RefineGroupItemView(Context parent, Category category, final RefineGroupView group_view) {
		super(parent);
		String lang_code = parent.getApplicationContext().getResources().getString(R.string.config_server_locale_code);
		this.category = category;
		this.group_view = group_view;
		this.selected = false;
		strID = String.valueOf(this.category.getID());
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated layout becomes this row's child.
		View curLayout = inflater.inflate(R.layout.view_directory_entrylist_refine_group_item, this, true);
		label = (CheckedTextView) curLayout.findViewById(R.id.view_directory_entrylist_refine_group_item);
		label.setText(category.getLabel(lang_code));
		this.refreshDrawable();
		this.setOnTouchListener(new OnTouchListener(){
			private boolean doAction;
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				boolean inside = false;
				// Raw screen coordinates are compared against the view's position on screen. The
				// hit rect supplies only the width and height. Strict comparisons mean that
				// touches exactly on an edge count as outside.
				int x_event = (int)event.getRawX();
				int y_event = (int)event.getRawY();
				Rect hitRect = new Rect();
				v.getHitRect(hitRect);
				int [] offsets = new int[2];
				v.getLocationOnScreen(offsets);
				int height = hitRect.bottom - hitRect.top;
				int width = hitRect.right - hitRect.left;
				if (offsets[0] < x_event && x_event < offsets[0] + width && offsets[1] < y_event && y_event < offsets[1] + height) {
					inside = true;
				}
				// Any press darkens the row, but only a press inside it arms the action for the
				// matching release.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (inside) {
						doAction = true;
					}
					v.setBackgroundColor(android.graphics.Color.DKGRAY);
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only an armed release clears the highlight and notifies the group. A release
					// that was not armed is left unhandled.
					if (doAction) {
						v.setBackgroundColor(android.graphics.Color.TRANSPARENT);
						wasPressed((RefineGroupItemView)v);
						doAction = false;
						handled = true;
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundColor(android.graphics.Color.TRANSPARENT);
					doAction = false;
					handled = true;
				}
				return handled;
			}
		});
	}

	public boolean isSelected(){
		return selected;
	}
	
	public void wasPressed(RefineGroupItemView child) {
		group_view.wasPressed(child);
	}

	/**
	 * Selecting adds this category to the group's filters, and deselecting removes it. Then the
	 * check mark is redrawn.
	 */
	public void setSelected(boolean val){
		selected = val;
		if(selected){
			 group_view.addFilter(category);
		} else {
			group_view.removeFilter(category);
		}
		this.refreshDrawable();
	}

	private void refreshDrawable(){
		label.setChecked(selected);
	}

}
