/*
 * Turns a list of directory entities into list rows, each either an entity row or a section
 * header, and can supply an A-Z fast-scroll index. The constructor settles the sort mode and calls
 * formatListItems, which fills list_entries, mapIndex and sections. getCount, getItem, isEnabled
 * and getView then read list_entries, whose pos field points back into entities. The sort mode
 * decides both how rows are built and which details each row shows: dates under
 * today/ongoing/upcoming headers, distance, or only the name and address. Row views are reused, so
 * each setup method resets every field it touches.
 */
package com.fenrero.pfclient.module.directory.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.Category;
import com.fenrero.pfclient.module.directory.data.Entity;
import com.fenrero.pfclient.module.directory.data.type.AddressValue;
import com.fenrero.pfclient.module.directory.data.type.DateValue;
import com.fenrero.pfclient.module.politician2.data.CacheImageManager;
import com.fenrero.pfclient.module.politician2.data.CacheImageViewAsyncTask;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class EntryListAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * One list row: type is one of the constants below, and pos is the index into entities for
	 * ENTRY rows or -1 for headers.
	 */
	private static class EntryListItem {
		
		static final int HEADER = 0, ENTRY = 1, TODAY_HEADER = 2, ONGOING_HEADER = 3, UPCOMING_HEADER = 4;
		
		public int type;
		public int pos;
		
		public EntryListItem(int itemType, int position) {
			type = itemType;
			pos = position;
		}
	}
	
	private int itemBackgroundColor = Color.WHITE;
	private int itemTextColor = Color.BLACK;
	
	private ArrayList<Entity> entities;
	private Context parent;
	
	private Category.Properties properties;
	
	/**
	 * Row model read by getCount, getView and getItem; its size can differ from entities, because
	 * date mode adds headers and drops entities that are undated or in none of its three states.
	 */
	private ArrayList<EntryListItem> list_entries;
	/**
	 * Maps an uppercase first letter to the row index of the first entity starting with it; filled
	 * only in name mode with az_scroller on.
	 */
	private HashMap<String, Integer> mapIndex;
	private String[] sections;
	
	private boolean markedOngoing, markedUpcoming, markedToday;
	
	// 0 = none, 1 = name, 2 = date, 3 = distance
	private int sortType;
	
	private boolean showAsMiles;
	
	public EntryListAdapter(Context context, ArrayList<Entity> ents, Category.Properties prop, int st) {
		entities = ents;
		parent = context;
		
		markedOngoing = false;
		markedUpcoming = false;
		markedToday = false;
		
		sortType = st;
		properties = prop;
		
		// With no explicit sort the flags are checked in the order date, distance, name, so a
		// later true flag overrides an earlier one. For example, date and distance both set gives
		// 3, and a set name flag always gives 1. With no flag set it stays 0 and rows get no date
		// or distance details.
		if(sortType==0) {
			if(properties.primary_sort_date) {
				sortType = 2;
			}
			if(properties.primary_sort_distance) {
				sortType = 3;
			}
			if(properties.primary_sort_name) {
				sortType = 1;
			}
		}
		
		// The distance unit is read once here, so a later change to that setting needs a new
		// adapter.
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(parent);
		showAsMiles = cio.dir_show_distance_in_miles;
		
		list_entries = new ArrayList<EntryListItem>();
		mapIndex = new HashMap<String, Integer>();
		sections = null;
		formatListItems();

	}

	public void setItemBackgroundColor(int color) {
		itemBackgroundColor = color;
	}
	public void setItemTextColor(int color) {
		itemTextColor = color;
	}
	/**
	 * Appends rows for the current sortType to list_entries and mapIndex without clearing them
	 * first, so it relies on starting from the empty collections the constructor creates.
	 */
	public void formatListItems() {
		if(entities!=null) {
			if(sortType==1) {
				for (int i = 0; i < entities.size(); i++) {
					
					Integer relPos = i;
					if(properties!=null) {
						if(properties.az_scroller) {
							//do A-Z scroller
							String ch = entities.get(i).getName(parent).substring(0, 1);
							// Upper-casing with a fixed English locale puts "a" and "A" in one
							// section whatever the device locale. Example: names "apple",
							// "Banana", "avocado" give A→0 and B→1, since only the first index for
							// each letter is kept.
							ch = ch.toUpperCase(Locale.ENGLISH);
				
							if(!mapIndex.containsKey(ch)) {
								mapIndex.put(ch, i);
							}
						}
					
					}
					
					// In name mode the row index equals the entity index, which is what lets
					// mapIndex values be used directly as list positions.
					list_entries.add(relPos, new EntryListItem(EntryListItem.ENTRY, i));
				}
			
				if(properties!=null) {
					
					if(properties.az_scroller) {
					    Set<String> sectionLetters = mapIndex.keySet();
					    ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
					    // Sorting the letters sets the order the fast scroller shows; for the
					    // example above, sections becomes ["A", "B"].
					    Collections.sort(sectionList);
					    sections = new String[sectionList.size()];
					    sectionList.toArray(sections);
					}
				
				}
			}else if(sortType==2) {
				for (int i = 0; i < entities.size(); i++) {
					
					Entity curEntity = entities.get(i);
					DateValue curVal = curEntity.getDateValue();
					
					if(curVal!=null) {
						
						// Each header is added once, the first time an entity in that state is
						// met, so it lands just before the first matching entity in the order
						// entities arrive. Example: today A, upcoming B, today C yields
						// TODAY_HEADER, A, UPCOMING_HEADER, B, C. An entity that is both today and
						// ongoing gets both headers before it.
						if(curVal.isToday() && !markedToday) {
							list_entries.add(new EntryListItem(EntryListItem.TODAY_HEADER, -1));
							markedToday = true;
						}
						
						if(curVal.isTodayMultiday() && !markedOngoing) {
							list_entries.add(new EntryListItem(EntryListItem.ONGOING_HEADER, -1));
							markedOngoing = true;
						}
						
						if(curVal.isUpcoming() && !markedUpcoming) {
							list_entries.add(new EntryListItem(EntryListItem.UPCOMING_HEADER, -1));
							markedUpcoming = true;
						}
						
						// Entities with no date, or in none of the three states, get no row at
						// all.
						if(curVal.isToday() || curVal.isTodayMultiday() || curVal.isUpcoming()) {
							list_entries.add(new EntryListItem(EntryListItem.ENTRY, i));
						}
					
					}
					
				}
			}else if(sortType==3) {
				for (int i = 0; i < entities.size(); i++) {
					
					Integer relPos = i;
					
					list_entries.add(new EntryListItem(EntryListItem.ENTRY, i));
					
				}
			}else {
				for (int i = 0; i < entities.size(); i++) {
					
					Integer relPos = i;
					list_entries.add(new EntryListItem(EntryListItem.ENTRY, i));
				}
			}
		}
		
	}
	
	@Override
	public int getCount() {
		return list_entries.size();
	}
	
	@Override
	public boolean isEnabled(int position) {
	    // Only ENTRY rows are clickable; header rows report false.
	    EntryListItem eli = list_entries.get(position);
	    boolean toReturn = false;
	    if(eli!=null) {
	    	if(eli.type==EntryListItem.ENTRY) {
	    		toReturn = true;
	    	}
	    }
	    return toReturn;
	}
	
	@Override
	public Object getItem(int position) {
		// Header rows map to a null item, so callers must handle null at header positions.
		EntryListItem eli = list_entries.get(position);
		Entity toReturn = null;
		
		if(eli.type==EntryListItem.ENTRY) {
			toReturn = entities.get(eli.pos);
		}
		
		return toReturn;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Shows only the label with the header text on a dark grey background and hides every other
	 * field, since a reused view may still carry an entity's details.
	 */
	private void setupHeaderListItem(EntryListItem curItem, View curView) {
		ImageView imageThumb = (ImageView) curView.findViewById(R.id.view_entrylistadapter_thumbnail);
		TextView labelTxt = (TextView) curView.findViewById(R.id.view_entrylistadapter_label);
		TextView labelAddress = (TextView) curView.findViewById(R.id.view_entrylistadapter_address);
		TextView labelDistance = (TextView) curView.findViewById(R.id.view_entrylistadapter_distance);
		TextView labelStart = (TextView) curView.findViewById(R.id.view_entrylistadapter_date_start);
		TextView labelEnd = (TextView) curView.findViewById(R.id.view_entrylistadapter_date_end);
		TextView labelPromoted = (TextView) curView.findViewById(R.id.view_entrylistadapter_promoted);
		
		labelTxt.setVisibility(View.VISIBLE);
		curView.setBackgroundColor(Color.DKGRAY);
		labelTxt.setTextColor(Color.WHITE);
		// Clears any promoted image that an entity row left on the label.
		labelTxt.setCompoundDrawables(null, null, null, null);
		
		String headerStr = null;
		if(curItem.type==EntryListItem.TODAY_HEADER) {
			headerStr = parent.getResources().getString(R.string.directory_header_today);
		}else if(curItem.type==EntryListItem.ONGOING_HEADER) {
			headerStr = parent.getResources().getString(R.string.directory_header_ongoing);
		}else if(curItem.type==EntryListItem.UPCOMING_HEADER) {
			headerStr = parent.getResources().getString(R.string.directory_header_upcoming);
		}
		if(headerStr!=null) {
			labelTxt.setText(headerStr);
		}
		
		labelAddress.setVisibility(View.GONE);
		labelDistance.setVisibility(View.GONE);
		labelStart.setVisibility(View.GONE);
		labelEnd.setVisibility(View.GONE);
		labelPromoted.setVisibility(View.GONE);
		imageThumb.setImageBitmap(null);
		imageThumb.setVisibility(View.GONE);
	}
	
	/**
	 * Fills one entity row. Colours, thumbnail and promoted label are reset first because the view
	 * may last have shown a header or another entity.
	 */
	private void setupEntityListItem(EntryListItem curItem, View curView) {
		ImageView imageThumb = (ImageView) curView.findViewById(R.id.view_entrylistadapter_thumbnail);
		TextView labelTxt = (TextView) curView.findViewById(R.id.view_entrylistadapter_label);
		TextView labelAddress = (TextView) curView.findViewById(R.id.view_entrylistadapter_address);
		TextView labelDistance = (TextView) curView.findViewById(R.id.view_entrylistadapter_distance);
		TextView labelStart = (TextView) curView.findViewById(R.id.view_entrylistadapter_date_start);
		TextView labelEnd = (TextView) curView.findViewById(R.id.view_entrylistadapter_date_end);
		TextView labelPromoted = (TextView) curView.findViewById(R.id.view_entrylistadapter_promoted);
		
		labelTxt.setTextColor(itemTextColor);
		labelTxt.setVisibility(View.VISIBLE);
		curView.setBackgroundColor(itemBackgroundColor);
		
		imageThumb.setImageBitmap(null);
		labelPromoted.setVisibility(View.GONE);
		
		if(entities!=null) {
			
			Entity curEntity = entities.get(curItem.pos);
			
			if(sortType==2) {
				
				DateValue dateValue = curEntity.getDateValue();
				boolean show_times = false;
				if(properties!=null) {
					show_times = properties.show_time;
				}
				
				if(dateValue!=null) {
					
					String start_Pre = "";
					// The "begin" prefix is added only when there is an end date, so a single date
					// shows without it.
					if(dateValue.getEnd()!=null) {
						start_Pre = parent.getResources().getString(R.string.dirprop_schedule_message_begin) + " ";
					}
					
					String startText = dateValue.getStartFormattedDate(parent);
					// Times are shown only when the category asks for them and the date itself
					// does not ignore time.
					if(show_times&&(!dateValue.ignore_time)) {
						startText = dateValue.getStartFormattedDateTime(parent);
					}
					
					if(startText!=null) {
						if(!startText.isEmpty()) {
							labelStart.setText(start_Pre + startText);
							labelStart.setVisibility(View.VISIBLE);
						}else {
							labelStart.setVisibility(View.GONE);
						}
					}else {
						labelStart.setVisibility(View.GONE);
					}
					
					String end_Pre = parent.getResources().getString(R.string.dirprop_schedule_message_until);
					if(dateValue.getEnd()!=null) {
						String endText = dateValue.getEndFormattedDate(parent);
						if(show_times&&(!dateValue.ignore_time)) {
							endText = dateValue.getEndFormattedDateTime(parent);
						}
						if(endText!=null) {
							if(!endText.isEmpty()) {
								labelEnd.setText(end_Pre + " " + endText);
								labelEnd.setVisibility(View.VISIBLE);
							}else {
								labelEnd.setVisibility(View.GONE);
							}
						}else {
							labelEnd.setVisibility(View.GONE);
						}
					}else {
						labelEnd.setVisibility(View.GONE);
					}
					
				}
				
			}else if(sortType==3) {
				if(curEntity.hasDistance()) {
					
					// The raw distance is divided by 1000 and labelled km, and miles multiply that
					// by 0.6214. Example: 2500 gives "2.50 km", or 2.5 × 0.6214 = 1.5535, shown as
					// "1.55 mi". String.format uses the default locale, so the decimal mark can be
					// a comma.
					float distance = curEntity.getDistance()/1000.0f;
					
					String distanceString = String.format("Distance: %.2f km", distance);
					if(showAsMiles) {
						distance = distance*0.6214f;
						distanceString = String.format("Distance: %.2f mi", distance);
					}
					
					labelDistance.setText(distanceString);
					labelDistance.setVisibility(View.VISIBLE);
				}else {
					labelDistance.setVisibility(View.GONE);
				}
				labelStart.setVisibility(View.GONE);
				labelEnd.setVisibility(View.GONE);
			}else {
				labelDistance.setVisibility(View.GONE);
				labelStart.setVisibility(View.GONE);
				labelEnd.setVisibility(View.GONE);
				
			}
			
			// A promoted value replaces the street address, shown either as an image beside the
			// name or as a text label.
			if(curEntity.getPromotedValue()!=null) {
				labelAddress.setVisibility(View.GONE);
				if(curEntity.isPromotedImage()) {
					Bitmap image = curEntity.getPromotedImage(parent);

					BitmapDrawable draw = new BitmapDrawable(parent.getResources(), image);
					// Scales the image to 45 pixels high while keeping its aspect ratio; a 200 ×
					// 100 image gets width 90.
					float width = ((float) draw.getIntrinsicWidth()/(float)draw.getIntrinsicHeight())*45;
					draw.setBounds(0, 0, (int) width, 45);
					labelTxt.setCompoundDrawables(draw, null, null, null);
					
				}else {
					labelTxt.setCompoundDrawables(null, null, null, null);
					labelPromoted.setText(curEntity.getPromotedValue());
					labelPromoted.setVisibility(View.VISIBLE);
				}
			}else {
				labelTxt.setCompoundDrawables(null, null, null, null);
				AddressValue addressValue = curEntity.getAddressValue();
				if(addressValue!=null) {
					String addressText = addressValue.getStreet1();
					if(addressText!=null) {
						if(!addressText.isEmpty()) {
							labelAddress.setText(addressText);
							labelAddress.setVisibility(View.VISIBLE);
						}else {
							labelAddress.setVisibility(View.GONE);
						}
					}else {
						labelAddress.setVisibility(View.GONE);
					}
				}else {
					labelAddress.setVisibility(View.GONE);
				}
			}
			
			if(curEntity.getThumbnailURL()!=null) {
				if(!curEntity.getThumbnailURL().isEmpty()) {
					imageThumb.setVisibility(View.VISIBLE);
					// A cached bitmap is shown at once; otherwise an async task is started to load
					// the URL into this ImageView.
					CacheImageManager cim = new CacheImageManager(parent);
					Bitmap reqBmp = cim.getBitmap(curEntity.getThumbnailURL());
					if(reqBmp==null) {
						new CacheImageViewAsyncTask(curEntity.getThumbnailURL(), imageThumb, parent).execute();
					}else {
						imageThumb.setImageBitmap(reqBmp);
					}
				}else {
					imageThumb.setVisibility(View.GONE);
				}
			}else {
				imageThumb.setVisibility(View.GONE);
			}
			
			// The name always goes in the main label, whatever the sort mode.
			labelTxt.setText(curEntity.getName(parent));
		}
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
	    View curView = convertView;
		
	    if(entities!=null) {
		    if (curView == null) {
		        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        // Inflated with a null parent, so the root's layout parameters are not taken from
		        // the list.
		        curView = inflater.inflate(R.layout.view_entrylistadapter, null);
		    }
		    
		    // Header rows exist only in date mode, so other modes send every row to
		    // setupEntityListItem.
		    EntryListItem curItem = list_entries.get(position);   
		    if(curItem!=null) {
		    	if(sortType==2) {
		    		if(curItem.type==EntryListItem.ENTRY) {
		    			setupEntityListItem(curItem, curView);
			    	}else {
			    		setupHeaderListItem(curItem, curView);
			    	}
		    	}else {
		    		setupEntityListItem(curItem, curView);
		    	}
		    }
	    }
	    
	    return curView;
	    
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Looks up the first row for the section's letter; sections and mapIndex come from the
		// same name-mode pass.
		return mapIndex.get(sections[sectionIndex]);
	}

	/**
	 * Returns the last section whose first row is at or before position, which relies on section
	 * starts rising with their letters. Example: with A→0 and B→1, position 2 gives section 1;
	 * with no sections it returns 0.
	 */
	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		if(sections!=null) {
			for (int i = 0; i < sections.length; i++) {
				if(mapIndex.get(sections[i])<=position) {
					section = i;
				}
			}
		}
		return section;
	}

}
