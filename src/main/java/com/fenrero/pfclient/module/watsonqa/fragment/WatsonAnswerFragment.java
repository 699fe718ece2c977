/*
 * Renders one answer passed in through the fragment arguments. It shows the question, loads the
 * answer HTML into a web view, and wires a favourite toggle and a feedback prompt. When the
 * answer's confidence is below a threshold read from the target data, a fallback text replaces the
 * answer. The favourite checkbox mirrors stored favourite state, which is keyed by the question
 * text. Feedback runs through up to two dialogs: "yes" sends positive feedback, and "no" opens a
 * text dialog whose buttons either submit negative feedback or submit it and then launch another
 * app.
 */
package com.fenrero.pfclient.module.watsonqa.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.ui.PFWebView;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.politician2.ui.view.CustomTouchListener;
import com.fenrero.pfclient.module.watsonqa.data.WatsonQAAnalytics;
import com.fenrero.pfclient.module.watsonqa.data.WatsonQAFavouritesManager;
import com.fenrero.pfclient.module.watsonqa.data.WatsonQAFeedbackAsyncTask;
import com.fenrero.pfclient.module.watsonqa.data.WatsonQAServiceRequestHandler;
import com.fenrero.pfclient.util.analytic.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class WatsonAnswerFragment extends WatsonBaseFragment {

    /**
     * Root view inflated in onCreateView; it is the view this fragment returns.
     */
    private LinearLayout layout;
    /**
     * question_id and answer come from the arguments and are sent again with every feedback task;
     * low_confidence_text comes from the target data JSON.
     */
    private String question_id, answer, low_confidence_text;
    /**
     * Threshold read from the target data; it keeps its default of 0.0 if that JSON cannot be
     * parsed.
     */
    private double confidence;
    private Bundle curArguments;
    private CheckedTextView favView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout = (LinearLayout) inflater.inflate(R.layout.fragment_watson_answer, null);

        // Arguments must be set before the view is built, as giveAnswer in the base class does;
        // the keys read below match the ones it writes.
        curArguments = this.getArguments();

        String question = curArguments.getString("question");
        // Stored in the base class so that getQuestion can serve the favourite toggle and the
        // feedback tasks later.
        setQuestion(question);
        question_id = curArguments.getString("question_id");
        answer = curArguments.getString("answer");
        double answerConfidence = curArguments.getDouble("answerConfidence");
        String androidBundle = curArguments.getString("androidBundle");
        setAndroidBundle(androidBundle);

        String appLaunchText = curArguments.getString("appLaunchText");
        setLaunchText(appLaunchText);

        String targetData = curArguments.getString("targetData");
        setTargetData(targetData);

        PLog.t(String.format("Current target data is %s", targetData));
        // optString and optDouble do not throw on missing keys: a missing text gives an empty
        // string and a missing confidence gives NaN. A string that is not valid JSON is swallowed
        // here, leaving the text null and the threshold at 0.0.
        try {
            JSONObject targetObject = new JSONObject(getTargetData());
            low_confidence_text = targetObject.optString("low_confidence_text");
            confidence = targetObject.optDouble("confidence");
        } catch (JSONException ex) {}

        String buttonCss = curArguments.getString("answer_css");
        setAnswerCSS(buttonCss);

        TextView questionView = (TextView) layout
                .findViewById(R.id.fragment_watson_question_posed_text);
        questionView.setText(question);

        PFWebView answerView = (PFWebView) layout.findViewById(R.id.fragment_watson_answer_text);
        String content = answer;
        // Example: an answer confidence of 0.32 against a threshold of 0.5 shows the fallback
        // text. A NaN threshold makes the comparison false, so the real answer is shown.
        if (answerConfidence < confidence) {
            content = low_confidence_text;
        }
        // The CSS string is placed inside the head and the chosen content inside the body; the
        // viewport meta lets the user zoom.
        String finalHtml = String
                .format("<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" />%s</head><body>%s</body></html>",
                        buttonCss, content);
        answerView.loadData(finalHtml, "text/html", null);
        answerView.setGotoMode(1);


        // Initial state comes from the favourites store keyed by the question text, not from the
        // arguments.
        favView = (CheckedTextView) layout.findViewById(R.id.fragment_watson_answer_btn_favourite);
        favView.setChecked(WatsonQAFavouritesManager.isFavourite(getActivity(), question));

        LinearLayout favLayout = (LinearLayout) layout
                .findViewById(R.id.fragment_watson_answer_favourite);
        // Touches on the whole favourite row go through CustomTouchListener, which calls FavAction
        // when it fires.
        favLayout.setOnTouchListener(new CustomTouchListener(new FavAction()));

        LinearLayout feedbackLayout = (LinearLayout) layout
                .findViewById(R.id.fragment_watson_question_rated);
        feedbackLayout.setOnTouchListener(new CustomTouchListener(new FeedbackAction()));
        return layout;
    }

    /**
     * Adapter that lets CustomTouchListener call doFavourite on this fragment.
     */
    private class FavAction implements CustomTouchListener.TouchCaller {

        @Override
        public void doAction() {
            doFavourite();
        }

    }

    /**
     * Adapter that lets CustomTouchListener open the feedback dialog.
     */
    private class FeedbackAction implements CustomTouchListener.TouchCaller {

        @Override
        public void doAction() {
            doFeedback();
        }

    }

    /**
     * Toggles the stored state, then reads it back, so the checkbox always shows what storage
     * holds rather than being flipped locally.
     */
    public void doFavourite() {
        WatsonQAFavouritesManager.toggleFavourite(getActivity(), getQuestion());
        favView.setChecked(WatsonQAFavouritesManager.isFavourite(getActivity(), getQuestion()));
    }

    /**
     * Asks whether the answer was good. "Yes" records an analytics event and sends a feedback task
     * with the positive flag and an empty comment. "No" defers to doNegativeFeedback.
     */
    public void doFeedback() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.watson_is_good);
        builder.setPositiveButton(R.string.watson_rate_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PLog.t("doFeedback::postiive");

                Analytics.googleAndServerAnalytic(getActivity(),
                        "act_watson",
                        "sub_answer_is_good",
                        null);


                new WatsonQAFeedbackAsyncTask(WatsonAnswerFragment.this, getQuestion(),
                        question_id, answer, true, "").execute();
            }
        });
        builder.setNegativeButton(R.string.watson_rate_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PLog.t("doFeedback::negative");
                doNegativeFeedback();
            }
        });
        builder.show();
    }

    /**
     * Dialog with a free-text box. Both buttons record analytics and send negative feedback
     * carrying the typed text; they differ in the label flag and in whether another app is
     * launched.
     */
    public void doNegativeFeedback() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.watson_feedback_service);
        final EditText input = new EditText(getActivity());
        builder.setView(input);
        builder.setPositiveButton(R.string.watson_submit_feedback,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The false flag marks this label as feedback without a service request.
                        String label =
                                WatsonQAAnalytics.getFeedbackLabel(input.getText().toString(), false);
                        Analytics.googleAndServerAnalytic(getActivity(),
                                "act_watson",
                                "sub_answer_is_bad",
                                label);


                        new WatsonQAFeedbackAsyncTask(WatsonAnswerFragment.this, getQuestion(),
                                question_id, answer, false, input.getText().toString()).execute();
                    }
                });
        // The button text is the launch text taken from the arguments.
        builder.setNegativeButton(getLaunchText(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String label =
                        WatsonQAAnalytics.getFeedbackLabel(input.getText().toString(), true);
                Analytics.googleAndServerAnalytic(getActivity(),
                        "act_watson",
                        "sub_answer_is_bad_did_service_request",
                        label);

                // The feedback task is started before the app launch, so the feedback is sent even
                // though the user leaves for the other app.
                new WatsonQAFeedbackAsyncTask(WatsonAnswerFragment.this, getQuestion(),
                        question_id, answer, false, input.getText().toString()).execute();

                // Uses the bundle string that onCreateView copied from the arguments.
                WatsonQAServiceRequestHandler.launchApp(WatsonAnswerFragment.this, getAndroidBundle());
            }
        });
        builder.show();
    }

}
