/*
 * A SlidingDrawer whose content lists the child buttons of one parent CMSButton and opens
 * whichever child is tapped. setParentButton stores the parent and calls updateContentList. That
 * method sets the handle title, fills the ListView with the parent's children taken from the
 * current JSON, and installs the item-click and open/close listeners. A tap closes the drawer and
 * goes to showChild, possibly after a secret-word dialog. showChild hands the child to a
 * CBDelegator and keeps the resulting stack id for the next call. onMeasure repeats the platform
 * drawer's measuring with the top offset and records the handle height.
 */
package com.fenrero.pfclient.module.politician2.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.politician2.CHILD_URLButtonHandler;
import com.fenrero.pfclient.module.politician2.data.ButtonManager;
import com.fenrero.pfclient.module.politician2.data.CBDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.data.JSONManager;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.module.test.data.imp.SecretWordObject;

import java.util.ArrayList;

import org.json.JSONObject;

public class PFSlidingDrawer extends SlidingDrawer {

	/**
	 * Pixels reserved at the drawer's leading edge, read from android:topOffset. onMeasure
	 * subtracts it from the space given to the content.
	 */
	private int mTopOffset = 0;
	/**
	 * True when the orientation attribute equals ORIENTATION_VERTICAL. A missing attribute
	 * defaults to 1, which is vertical.
	 */
	private boolean mVertical = false;
	/**
	 * Stack id produced by the previous showChild, passed to handleChild as the prior id. It is
	 * null before the first child is shown.
	 */
	private String cur_id = null;
	/**
	 * Handle's measured height from the latest onMeasure, or 0 until the drawer has been measured.
	 */
	private int height_handle = 0;
	
	/**
	 * Callback run at the end of every dispatchDraw pass, not only the first one.
	 */
	public static interface OnDrawFinishedListener {
		public void onFinished();
	}
	
	private OnDrawFinishedListener onFinished = null;

	/**
	 * Button whose children the list shows. showChild reads its ID, so setParentButton must run
	 * before any item can be tapped.
	 */
	private CMSButton parentSource;

	public PFSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads orientation as a raw int from the Android namespace.
		int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", 1);
		// topOffset is a dimension, which getAttributeIntValue does not read.
		TypedArray offsetArray = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.topOffset });
		mTopOffset = offsetArray.getDimensionPixelSize(0, 0);
		offsetArray.recycle();
		mVertical = (orientation == SlidingDrawer.ORIENTATION_VERTICAL);
	}

	/**
	 * Same setup as the two-argument constructor, with an explicit default style.
	 */
	public PFSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", 1);
		// topOffset is a dimension, which getAttributeIntValue does not read.
		TypedArray offsetArray = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.topOffset });
		mTopOffset = offsetArray.getDimensionPixelSize(0, 0);
		offsetArray.recycle();
		mVertical = (orientation == SlidingDrawer.ORIENTATION_VERTICAL);
	}
	
	protected void onDraw(Canvas c) {
		super.onDraw(c);
	}
	
	public void setOnDrawFinishedListener(OnDrawFinishedListener listener){
		onFinished=listener;
	}
	
	/**
	 * Children are drawn first, so the listener fires only after the handle and content have been
	 * painted for this pass.
	 */
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(onFinished!=null){
			onFinished.onFinished();
		}
	}

	/**
	 * Rebuilds the list at once. The handle title and list views must already be inflated as
	 * children, because the title view is used without a null check.
	 */
	public void setParentButton(CMSButton c) {
		parentSource = c;
		updateContentList();
	}

	public CMSButton getParentButton() {
		return parentSource;
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	

	private void updateContentList() {
		TextView drawerTitle = (TextView)this.findViewById(R.id.drawer_parent_drawer_handle_title);
		drawerTitle.setText(parentSource.getLabel());
		TextView titleText = (TextView)findViewById(R.id.drawer_parent_drawer_handle_title);
		if (titleText != null) {
			// The drawer starts closed, so the chevron goes above the title text.
			titleText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.up_chevron), null, null);
		}
		ListView content = (ListView)findViewById(R.id.drawer_parent_drawer_content);
		JSONObject curJSON = JSONManager.getJSON(getContext());
        // Children come from the JSON that JSONManager currently holds. The list keeps the order
        // ButtonManager returns.
        ArrayList<CMSButton> buttonList = ButtonManager.getButtonsForParent(getContext(), parentSource, curJSON);
        ArrayAdapter<CMSButton> adapter = new ArrayAdapter<CMSButton>(getContext(), R.layout.drawer_list_item, buttonList);
        content.setAdapter(adapter);
        content.setOnItemClickListener(new AdapterView.OnItemClickListener () {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// The drawer is closed before navigating, so the new screen is not covered by the
        		// open drawer.
        		close();
        		ArrayAdapter<?> curAdapter = (ArrayAdapter<?>)parent.getAdapter();
        		final CMSButton cBtn = (CMSButton)curAdapter.getItem(position);
        		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getContext());
        		CMSButton sBtn = ButtonManager.getSecretWordButton(getContext(), JSONManager.getJSON(getContext()));
        		DrawerBaseActivity root = (DrawerBaseActivity)getContext();
        		// The dialog shows only when all of these hold: the client info has a secret word,
        		// a secret-word button exists, the tapped button equals it, and the day-skip
        		// setting is off. In every other case the child opens directly.
        		if ((cio.secret_word != null && sBtn != null) && cBtn.equals(sBtn) && !SettingsManager.isSecretWordDaySkip(getContext())) {
        			SecretWordObject swo = cio.secret_word;
        			SecretWordObject.showDialogForWord(root, swo, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opening is deferred until a dialog button is clicked. The click
							// opens the child whichever button it was.
							showChild((DrawerBaseActivity)getContext(), cBtn);
						}
					});
        		}
        		else{
        			showChild(root, cBtn);
        		}
        	}
        });
        this.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			public void onDrawerOpened() {
				TextView titleText = (TextView)findViewById(R.id.drawer_parent_drawer_handle_title);
				if (titleText != null) {
					// When open, the down chevron sits below the title, pointing the way the
					// drawer closes.
					titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.down_chevron));		
				}
			}
        });
        this.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			public void onDrawerClosed() {
				TextView titleText = (TextView)findViewById(R.id.drawer_parent_drawer_handle_title);
				if (titleText != null) {
					// When closed, the up chevron returns above the title, matching the state set
					// in updateContentList.
					titleText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.up_chevron), null, null);		
				}

			}
        });
	}
	
	/**
	 * The delegator is built fresh on each call, with "url" mapped to CHILD_URLButtonHandler in
	 * addition to whatever setup registers.
	 */
	public void showChild(DrawerBaseActivity root, final CMSButton cBtn) {
		CBDelegator delegator = new CBDelegator() {
			public void setup() {
				super.setup();
				super.addHandler("url", CHILD_URLButtonHandler.class);
			}
		};
		// For example, a parent ID of 42 gives "Parent_42", so every child of one parent shares a
		// single stack id.
		String stack_id = String.format("Parent_%s", parentSource.getID());
		delegator.handleChild(root, cBtn, stack_id, cur_id);
		// The id is recorded after handling, so the next call passes this one as the previous id.
		cur_id = stack_id;
	}

	public int getHandleHeight(){
		return height_handle;
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// A drawer needs a bounded size in both directions to split between handle and content.
		if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
			throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
		}

		final View handle = getHandle();
		final View content = getContent();
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);

		if (mVertical) {
			// Vertical example: a spec of 800 px, a 60 px handle and a 20 px offset give the
			// content a 720 px spec in the same mode. The drawer's height then becomes 60 + 20 +
			// content height, and its width is the wider of content and handle.
			int height = heightSpecSize - handle.getMeasuredHeight() - mTopOffset;
			content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, heightSpecMode));
			heightSpecSize = handle.getMeasuredHeight() + mTopOffset + content.getMeasuredHeight();
			widthSpecSize = content.getMeasuredWidth();
			if (handle.getMeasuredWidth() > widthSpecSize)
				widthSpecSize = handle.getMeasuredWidth();
		} else {
			// Horizontal case mirrors the vertical one, splitting the width instead and taking the
			// taller of content and handle.
			int width = widthSpecSize - handle.getMeasuredWidth() - mTopOffset;
			getContent().measure(MeasureSpec.makeMeasureSpec(width, widthSpecMode), heightMeasureSpec);
			widthSpecSize = handle.getMeasuredWidth() + mTopOffset + content.getMeasuredWidth();
			heightSpecSize = content.getMeasuredHeight();
			if (handle.getMeasuredHeight() > heightSpecSize)
				heightSpecSize = handle.getMeasuredHeight();
		}
		// Stored so getHandleHeight can report the handle size after layout.
		height_handle = handle.getMeasuredHeight();
		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}
	
}
