/*
 * Holds the action and subaction keys that the question feature sends to analytics, together with
 * a helper that builds the label recorded with answer feedback.
 */
package com.fenrero.pfclient.module.watsonqa.data;

public class WatsonQAAnalytics {

	// actions
	public static final String WATSON_ACTION = "act_watson";

	// subactions
	public static final String SUBACTION_WAT_PHONE = "sub_was_from_phone";
	public static final String SUBACTION_WAT_WATCH = "sub_was_from_watch";

	public static final String SUBACTION_WAT_Q_AND_A = "sub_question_and_answer";
	// gets question as label
	public static final String SUBACTION_WAT_Q_AND_NO_A = "sub_question_with_no_answer";
	// gets question as label
	
	public static final String SUBACTION_WAT_Q_FAVD = "sub_question_favourited";
	

	public static final String SUBACTION_WAT_API_RESPONSE_TIME = "sub_api_response_time";
	public static final String SUBACTION_WAT_API_ERROR = "sub_api_error";
	
	public static final String SUBACTION_WAT_A_IS_GOOD = "sub_answer_is_good";
	public static final String SUBACTION_WAT_A_IS_BAD = "sub_answer_is_bad";

	public static final String SUBACTION_WAT_A_IS_BAD_W_SERVICE_REQUEST = "sub_answer_is_bad_did_service_request";
	
	public static final String SUBACTION_WAT_SERVICE_REQUEST = "sub_service_request";
	
	public static final String SUBACTION_WAT_BAD_AUTHORIZATION = "sub_bad_authorization";
	
	public static final String SUBACTION_WAT_FAQ_VIEWED = "sub_faq_viewed";
	
	
	/**
	 * The label records two things: whether a service request was made and what feedback text was
	 * given. For example, ("slow", false) gives "no service request selected, feedback: slow", and
	 * (null, true) gives "service request selected, feedback: [none]".
	 */
	public static String getFeedbackLabel(String feedback, boolean service)
	{
		String vest = "";
		
		// A null feedback value and an empty one produce the same "[none]" label.
		if(feedback == null || feedback.equals(""))
		{
			vest = "service request selected, feedback: [none]";
		}
		else
		{
			vest = "service request selected, feedback: " + feedback;
		}
		
		// The "no " prefix is added after the feedback text is built, so it appears at the start
		// of either form.
		if(!service)
		{
			vest = "no " + vest;
		}
		
		return vest;
	}
	
	
}
