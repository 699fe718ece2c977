/*
 * Shared base for the question screens. It holds the question and the display settings (CSS, app
 * bundle, launch text, target data) that subclasses copy from their arguments, and it turns a raw
 * service response into an answer screen. giveAnswer parses the first answer and pushes a
 * WatsonAnswerFragment carrying those settings; the first "401" response instead starts a
 * credentials refresh. giveCredentialsForRetry takes refreshed credentials, stores them and asks
 * the stored question again. setProgress must register the progress overlay before anything shows
 * or hides it.
 */
package com.fenrero.pfclient.module.watsonqa.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.watsonqa.data.WatsonQAAPIAsyncTask;
import com.fenrero.pfclient.module.watsonqa.data.WatsonQACredManager;
import com.fenrero.pfclient.module.watsonqa.data.WatsonQuestionAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WatsonBaseFragment extends BaseFragment {
    private String question, answerCSS, androidBundle, appLaunchText, targetData;
    private FrameLayout progress;
    /**
     * Private and only ever set to true here, so each fragment instance retries after a 401 at
     * most once.
     */
    private boolean didRetry = false;

    /**
     * Hides the soft keyboard when the screen stops; if nothing has focus, a null window token is
     * passed.
     */
    @Override
    public void onStop() {
        super.onStop();

        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(
                (null == getActivity().getCurrentFocus()) ? null : getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Example: a first response of "401" stores the question and starts a credentials refresh. A
     * second "401" becomes the "unavailable" string, which fails JSON parsing and so appears in
     * the error dialog.
     */
    public void giveAnswer(String myQuestion, String myAnswer) {
        // Once detached, no resources or fragment transaction can be used, so only the overlay is
        // hidden.
        if (!isAdded()) {
            // fragment is no longer attached
            hideProgress();
            return;
        }
        if (myAnswer.equals("401") && !didRetry) {
            // Kept in the field because giveCredentialsForRetry re-asks the question from this
            // field, not from a parameter.
            question = myQuestion;
            didRetry = true;
            new WatsonQAAPIAsyncTask(this, true).execute();
            // check for 401 error, 401 error triggers credentials refresh.
        } else {
            if (myAnswer.equals("401")) {
                myAnswer = getResources().getString(R.string.watson_unavailable);
            }
            hideProgress();
            String answerString;
            String question_id;
            double answerConfidence;
            try {
                // Only the first answer is used. An empty answers array or any missing key throws
                // JSONException, and the raw response text is then shown in errorDialog.
                answerString =
                        new JSONObject(myAnswer).getJSONObject("question").getJSONArray("answers")
                                .getJSONObject(0).getString("formattedText");
                question_id =
                        new JSONObject(myAnswer).getJSONObject("question").getJSONArray("answers")
                                .getJSONObject(0).getString("id");
                answerConfidence =
                        new JSONObject(myAnswer).getJSONObject("question").getJSONArray("answers")
                                .getJSONObject(0).getDouble("confidence");

                // These keys must match the ones WatsonAnswerFragment reads in onCreateView.
                Bundle ansFragArgs = new Bundle();
                ansFragArgs.putString("question", myQuestion);
                ansFragArgs.putString("question_id", question_id);
                ansFragArgs.putString("answer", answerString);
                ansFragArgs.putString("answer_css", answerCSS);
                ansFragArgs.putString("androidBundle", androidBundle);
                ansFragArgs.putString("appLaunchText", appLaunchText);
                ansFragArgs.putString("targetData", targetData);
                ansFragArgs.putDouble("answerConfidence", answerConfidence);

                BaseFragment ansFrag = new WatsonAnswerFragment();
                ansFrag.setArguments(ansFragArgs);
                ansFrag.setActionBarTitle(getResources().getString(R.string.watson_name));

                // The host activity must be a DrawerBaseActivity; the answer is pushed onto the
                // back stack, so Back returns to this screen.
                DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
                parentActivity.showFragmentWithBackstack(ansFrag);
            } catch (JSONException e) {
                errorDialog(myAnswer);
            }
        }
    }

    /**
     * Shows the given text with a single OK button whose handler only logs.
     */
    public void errorDialog(String answer) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(answer);
        builder.setNegativeButton(R.string.watson_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PLog.t("WatsonBaseFragment::errorDialog");
            }
        });
        builder.show();
    }

    public void setProgress(FrameLayout progress) {
        this.progress = progress;
    }

    /**
     * Requires setProgress to have been called first, otherwise progress is null.
     */
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    /**
     * Default is a no-op; subclasses may override it to handle credentials.
     */
    public void giveCredentials(String result) {
        // do nothing. this is default behaviour.
    }

    /**
     * Expects JSON with qaapi_url, qaapi_username, qaapi_password and filters. On success it saves
     * them through WatsonQACredManager and resends the stored question with the current target
     * data. If any key is missing or the JSON is invalid, it hides progress and shows the
     * "unavailable" message.
     */
    public void giveCredentialsForRetry(String credentials) {
        if (!isAdded()) {
            return;
        }
        String watsonURL;
        String watsonUser;
        String watsonPass;
        String watsonFilters;
        try {
            JSONObject json = new JSONObject(credentials);
            watsonURL = json.getString("qaapi_url");
            watsonUser = json.getString("qaapi_username");
            watsonPass = json.getString("qaapi_password");
            watsonFilters = json.getString("filters");

            WatsonQACredManager.setValues(this.getActivity(), watsonUser, watsonPass, watsonURL,
                    watsonFilters);
            new WatsonQuestionAsyncTask(watsonUser, watsonPass, watsonURL, watsonFilters,
                    getTargetData(), this).execute(question);
        } catch (JSONException e) {
            hideProgress();
            errorDialog(getResources().getString(R.string.watson_unavailable));
        }
    }

    public void setAnswerCSS(String css) {
        answerCSS = css;
    }

    public String getAnswerCSS() {
        return answerCSS;
    }

    public void setAndroidBundle(String bundle) {
        androidBundle = bundle;
    }

    public String getAndroidBundle() {
        return androidBundle;
    }

    public void setLaunchText(String text) {
        appLaunchText = text;
    }

    public String getLaunchText() {
        return appLaunchText;
    }

    public void setTargetData(String targetData) {
        this.targetData = targetData;
    }

    public String getTargetData() {
        return targetData;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestion() {
        return question;
    }

}
