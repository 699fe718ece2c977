/*
 * Builds one question of an issue report form from its JSON description, choosing a layout and its
 * widget wiring by the "question_type" string. The constructor reads "question_details",
 * "isrequired" and "info" before branching, then each branch inflates its layout and looks up,
 * labels and hooks up that layout's views. The date branch formats the date with the client's own
 * date format and falls back to yyyy-MM-dd when that format is empty or fails. Any missing JSON
 * key throws JSONException, which is caught once at the end, so the view keeps whatever the branch
 * had set up by then.
 */
package com.fenrero.pfclient.module.issue_reporter.data;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.util.location.GPSTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionView extends IssueReporterBaseView {

	/**
	 * Per-type settings object; each branch reads only the keys its own type needs.
	 */
	private JSONObject details;
	private String type, info;
	private boolean is_required;
	/**
	 * Kept so that listeners running after construction can build dialogs, toasts and the GPS
	 * lookup.
	 */
	private Context context;

	public QuestionView (Context c, JSONObject field) {
		super(c, field);
		this.context = c;
		try {
			// All four reads happen for every type, so a field without "info" aborts the
			// constructor even for the types that never show info.
			details = field.getJSONObject("question_details");
			type = getType(field);			
			is_required = field.getBoolean("isrequired");
			info = field.getString("info");
			if (type.equals("simple_answer")) {
				// The layout is set first so that the lookups that follow can find its views.
				setContent(R.layout.issue_reporter_question_simple);
				EditText text = (EditText) findViewById(R.id.question_simple_text);
				String hint = details.getString("placeholder");
				text.setHint(hint);
				
				boolean longanswer = details.getBoolean("longanswer");
				// Long answers stop scrolling sideways so text wraps, and get a fixed height of 10
				// lines with a vertical scrollbar.
				if (longanswer) {
					text.setHorizontallyScrolling(false);				
					text.setMaxLines(10);
					text.setLines(10);
					text.setVerticalScrollBarEnabled(true);
				}
				
				// An empty info string leaves the info icon as the layout defines it; otherwise
				// the icon opens a message dialog whose single OK button only dismisses it.
				if (!info.equals("")) {				
					ImageView info_image = (ImageView) findViewById(R.id.question_simple_issue_info_imageview);
					info_image.setVisibility(View.VISIBLE);
					info_image.setOnClickListener(new OnClickListener() {				
						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setMessage(info);
							String nrlString = getContext().getResources().getString(R.string.stock_ok);
							builder.setNeutralButton(
									nrlString, 
									new DialogInterface.OnClickListener() {							
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder.show();
						}
					});
				}
				
				// Required questions show an asterisk, enlarged to text size 25 (scaled units by
				// default).
				if (is_required) {
					TextView star = (TextView) findViewById(R.id.question_simple_asterik);
					star.setVisibility(VISIBLE);
					star.setTextSize(25);
				}
				
			}
			else if (type.equals("date_answer")) {
				setContent(R.layout.issue_reporter_date_answer);
				
				View labelView = findViewById(R.id.issue_reporter_date_answer_label);
				View dateView = findViewById(R.id.issue_reporter_date_answer_value);
			
				// If the layout lacks either view or they are other widget types, the date branch
				// sets nothing up and shows no error.
				if (labelView!=null && (labelView instanceof TextView) && dateView!=null && (dateView instanceof EditText)) {
					TextView labelTextView = (TextView) labelView;
					String labelString = details.getString("text");
					// An empty label string keeps the label text that the layout defines.
					if (labelString!=null && !labelString.isEmpty()) {
						labelTextView.setText(labelString);
					}
					
					EditText dateEditText = (EditText) dateView;
					
					//set current date
					Calendar nowCal = Calendar.getInstance();
					// The field starts with today's date; yyyy-MM-dd gives a four-digit year, a
					// two-digit month and a two-digit day joined by hyphens.
					ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getContext());
					if (cio.date_format==null || cio.date_format.isEmpty()) {
						dateEditText.setText(DateFormat.format(DEFAULT_DATE_FORMAT, nowCal));
					}
					else {
						try {
							dateEditText.setText(DateFormat.format(cio.date_format, nowCal));
						} catch (Exception e) {
							dateEditText.setText(DateFormat.format(DEFAULT_DATE_FORMAT, nowCal));
						}
					}

					// Final copy so the anonymous listeners below can refer to the date field.
					final View clickedView = dateView;
					dateEditText.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if (!(clickedView instanceof EditText))
								return;
							
							EditText clickedText = (EditText) clickedView;
							// Defaults to now, and stays now when the field is empty or its text
							// does not parse.
							final Calendar showCal = Calendar.getInstance();
							String curText = clickedText.getText().toString();
							
							// start the picker at the date currently shown, if it can be parsed
							if (curText!=null && !curText.isEmpty()) {					
								// The client info is read again on each click, so parsing uses
								// whichever format is current at that moment.
								ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getContext());
								SimpleDateFormat curFormat;
								if (cio.date_format==null || cio.date_format.isEmpty()) {
									// The display uses Android's DateFormat but parsing uses
									// SimpleDateFormat, and SimpleDateFormat throws
									// IllegalArgumentException for a pattern it rejects, which
									// falls back to the default.
									curFormat = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
								}
								else {
									try {
										curFormat = new SimpleDateFormat(cio.date_format);
									} catch (IllegalArgumentException e) {
										curFormat = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
									}
								}
								Date setDate;
								try {
									// A ParseException is swallowed, so the picker simply opens on
									// today's date.
									setDate = curFormat.parse(curText);
									if (setDate!=null)
										showCal.setTime(setDate);
								} catch (ParseException e) {}
							}
							
							// Calendar.MONTH is zero-based, which is the same form the
							// DatePickerDialog constructor expects, so no conversion is needed.
							int curYear = showCal.get(Calendar.YEAR);
							int curMonth = showCal.get(Calendar.MONTH);
							int curDayOfMonth = showCal.get(Calendar.DAY_OF_MONTH);
							DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {						
								
								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear,
										int dayOfMonth) {
									
									if (!(clickedView instanceof EditText))
										return;									
									// Starts from now with only year, month and day replaced;
									// Calendar defers recomputing until it is read, so setting the
									// month before the day does not roll an out-of-range day over.
									Calendar calObj = Calendar.getInstance();
									calObj.set(Calendar.YEAR, year);
									calObj.set(Calendar.MONTH, monthOfYear);
									calObj.set(Calendar.DATE, dayOfMonth);
									
									EditText textView = (EditText) clickedView;
									ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getContext());
									// Same format and fallback rule as the initial text, so picked
									// and default dates look alike.
									if (cio.date_format==null || cio.date_format.isEmpty()) {
										textView.setText(DateFormat.format(DEFAULT_DATE_FORMAT, calObj));										
									}
									else {
										try {
											textView.setText(DateFormat.format(cio.date_format, calObj));
										} catch (Exception e) {
											textView.setText(DateFormat.format(DEFAULT_DATE_FORMAT, calObj));
										}
									}
								}
								
							} , curYear, curMonth, curDayOfMonth);
							
							dialog.show();
						}
					});
					
				}
			}
			else if (type.equals("choice_answer")) {
				setContent(R.layout.issue_reporter_question_choice);			
				final EditText text = (EditText) findViewById(R.id.question_choice_text);
				// Free-text box for the "Other" choice, shown only when that choice is picked.
				final TextView otherField = (TextView) findViewById(R.id.question_choice_otherfield);
				
				// Shows the soft keyboard when the box gains focus and hides it when focus leaves,
				// so focusing the box is what brings up typing.
				otherField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						InputMethodManager mgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

						if (!hasFocus) {
							mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
					    }
					    else {
							mgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
						}
					}
				});
				
				String hint = details.getString("placeholder");
				text.setHint(hint);
				if (is_required) {
					TextView star = (TextView) findViewById(R.id.question_choice_asterik);
					star.setVisibility(VISIBLE);
					star.setTextSize(25);
				}
				
				// Options are the "answer_choices" in their JSON order, with the localized "Other"
				// entry appended last when "offer_other" is true.
				ArrayList<String> options = new ArrayList<String>();
				JSONArray choices = details.getJSONArray("answer_choices");
				for (int i=0;i<choices.length();i++) {
					String s = choices.getString(i);					
					options.add(s);
				}
				boolean other = details.getBoolean("offer_other");
				if (other) {
					String otrString = getContext().getString(R.string.stock_other);
					options.add(otrString);
				}
				// One builder and one adapter serve every click; each click sets the cancel button
				// and the adapter again before showing a new dialog.
				final AlertDialog.Builder builder = new AlertDialog.Builder(context);
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_list_item_1,
						options);
				// choices come from the dialog, not the keyboard
				text.setInputType(InputType.TYPE_NULL);
				final List<String> final_option = options;
				text.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String cnlString = getContext().getResources().getString(R.string.stock_cancel);
						builder.setNegativeButton(cnlString, new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						final List<String> options = final_option;
						builder.setAdapter(adapter, new DialogInterface.OnClickListener() {								
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The index chosen in the dialog indexes this same list, because
								// it also backs the adapter.
								text.setText(options.get(which));
								String otrString = getContext().getString(R.string.stock_other);
								// The match is by text against the localized "Other" string, so an
								// answer choice with that same text also reveals the free-text
								// box.
								if(options.get(which).equals(otrString)) {
									// Clears earlier input, and requesting focus triggers the
									// focus listener, which shows the keyboard.
									otherField.setText("");
									String etrString = getContext().getString(R.string.stock_enter_here);
									otherField.setHint(etrString);
									otherField.requestFocus();
									
									otherField.setVisibility(View.VISIBLE);
								}
								else {
									otherField.setVisibility(View.GONE);
								}
							}
						});
						builder.show();
					}
				});
			}
			else if (type.equals("location_answer")) {
				setContent(R.layout.issue_reporter_question_location);
				Button location = (Button) findViewById(R.id.issue_use_my_location);
				ImageView info_image = (ImageView) findViewById(R.id.issue_info_imageview);
				
				// Final so that the location button's listener can fill them.
				final EditText address = (EditText) findViewById(R.id.issue_address);
				final EditText city = (EditText) findViewById(R.id.issue_city);
				EditText text = (EditText) findViewById(R.id.issue_desc);
				
				if (!info.equals("")) {
					info_image.setVisibility(View.VISIBLE);
					info_image.setOnClickListener(new OnClickListener() {					
						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setMessage(info);
							String nrlString = getContext().getResources().getString(R.string.stock_ok);
							builder.setNeutralButton(
									nrlString, 
									new DialogInterface.OnClickListener() {							
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder.show();
						}
					});
				}				
				
				if (is_required) {
					TextView addressStar = (TextView) findViewById(R.id.issue_loc_asterik);
					addressStar.setVisibility(VISIBLE);
					addressStar.setTextSize(25);
				}
				
				// The location button takes its label from the details "text" key.
				String button_text = details.getString("text");
				location.setText(button_text);
				
				location.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A new tracker is made on each press; both lines must be non-null,
						// otherwise neither field changes and a failure toast is shown.
						GPSTracker gps = new GPSTracker(context);
						String address_text = gps.getAddressLine(context);
						String city_text = gps.getCityLine(context);
						if (address_text != null && city_text != null) {
							address.setText(address_text);
							city.setText(city_text);
						} else {
							String failure = context.getResources().getString(R.string.issue_reporter_location_failure);
							Toast.makeText(context, failure, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
			else if (type.equals("identity_answer")) {
				setContent(R.layout.issue_reporter_question_identity);
				TextView contact = (TextView) findViewById(R.id.issue_contact_textview);
				String text = details.getString("text");
				contact.setText(text);
				if (is_required) {
					// For identity questions, being required marks the name, phone and email
					// fields together.
					TextView nameStar = (TextView) findViewById(R.id.issue_contact_name_asterik);
					nameStar.setVisibility(VISIBLE);
					nameStar.setTextSize(25);
					
					TextView phoneStar = (TextView) findViewById(R.id.issue_contact_phone_asterik);
					phoneStar.setVisibility(VISIBLE);
					phoneStar.setTextSize(25);
					
					TextView emailStar = (TextView) findViewById(R.id.issue_contact_email_asterik);
					emailStar.setVisibility(VISIBLE);
					emailStar.setTextSize(25);
				}
			}
			else if (type.equals("yesno_answer")) { 
				setContent(R.layout.issue_reporter_question_yesno);
				CheckBox checkBox = (CheckBox) findViewById(R.id.issue_yesno_checkbox);
				String text = details.getString("text");
				if (is_required) {
					TextView star = (TextView) findViewById(R.id.issue_yesno_asterik);
					star.setVisibility(VISIBLE);
					star.setTextSize(25);
				}
				
				// The "text" key becomes the checkbox's own label.
				checkBox.setText(text);
			}
			else {
				// An unknown type is only logged; no layout is set, so the view stays empty.
				PLog.ft("Unknown type as %s",type );
			}
		}
		catch (JSONException e) {
			// Parse errors are printed and not rethrown, so a bad field still yields a view,
			// possibly half set up.
			e.printStackTrace();
		}
	}
	
	private String getType(JSONObject obj) throws JSONException{
		// Throws when "question_type" is absent, which sends the constructor to its catch block.
		return obj.getString("question_type");
	}

	/**
	 * Fallback pattern used whenever the client's date format is empty or unusable.
	 */
	private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
}
