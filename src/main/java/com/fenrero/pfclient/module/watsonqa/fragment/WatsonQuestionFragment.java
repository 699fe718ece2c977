/*
 * Lets the user ask questions of a remote question-answering service, set up from a JSON target
 * string in the fragment arguments. onCreate reads the service id from that string and may show a
 * first-use dialog. onCreateView reads the display settings and then, if the device is online,
 * gets credentials in one of two ways: from the saved store when its saved id matches, or by
 * starting WatsonQAAPIAsyncTask with this fragment, with giveCredentials parsing the JSON it
 * receives. The FAQ, ask and favourites rows only respond after setupLayout runs, which happens
 * once credentials are set; they then pass the credentials to child screens or to
 * WatsonQuestionAsyncTask.
 */
package com.fenrero.pfclient.module.watsonqa.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.view.CustomTouchListener;
import com.fenrero.pfclient.module.watsonqa.data.WatsonQAAPIAsyncTask;
import com.fenrero.pfclient.module.watsonqa.data.WatsonQACredManager;
import com.fenrero.pfclient.module.watsonqa.data.WatsonQAServiceRequestHandler;
import com.fenrero.pfclient.module.watsonqa.data.WatsonQuestionAsyncTask;
import com.fenrero.pfclient.util.analytic.Analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatsonQuestionFragment
    extends WatsonBaseFragment
{

  /**
   * Root view from onCreateView; every later view lookup goes through it, so those methods depend
   * on onCreateView having run.
   */
  private RelativeLayout layout_2;
  
  /**
   * Service credentials and filter string; they stay null until getWatsonInfo reads saved values
   * or giveCredentials parses fetched ones.
   */
  private String watsonURL;
  private String watsonUser;
  private String watsonPass;
  /**
   * Id from the target JSON; it is compared with the saved id to decide whether the saved
   * credentials belong to this service.
   */
  private String watsonID;
  private String watsonFilters;
  
  /**
   * Original arguments; the target string in them is parsed again in onCreateView and gotoFAQ.
   */
  private Bundle curArguments;
  
  /**
   * Preferences file name and the key under which the "don't show again" choice is kept.
   */
  public static final String WATSON_FIRST_USE = "watson_first_use";
  public static final String WATSON_HIDE_DIALOG = "hide_dialog";
  public static final String WATSON_FROM_BACK = "from_back";

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Mode 0 is private mode; the same file is written by the positive button below.
    SharedPreferences prefs =
        getActivity().getSharedPreferences(WATSON_FIRST_USE, 0);
    boolean hide = prefs.getBoolean(WATSON_HIDE_DIALOG, false);

    curArguments = getArguments();
    String target =
        curArguments.getString("com.fenrero.pfclient.bundle.TARGET");
    setTargetData(target);

    // If the target lacks watson_id, watsonID stays null and the error is only printed.
    try
    {
      JSONObject json = new JSONObject(target);
      watsonID = json.getString("watson_id");
    } catch (JSONException e1)
    {
      e1.printStackTrace();
    }
    // The dialog appears on each open until the user picks "don't show"; if the target has no
    // button_first_use_text, the exception skips it.
    if (!hide)
    {

      try
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        JSONObject first_use_json = new JSONObject(target);
        builder.setMessage(first_use_json.getString("button_first_use_text"));
        // Continue only dismisses the dialog.
        builder.setNegativeButton(R.string.watson_continue,
            new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int id)
              {
              }
            });
        // Stores the hide flag; commit writes it before returning, so the next onCreate sees it.
        builder.setPositiveButton(R.string.watson_dont_show,
            new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int id)
              {
                SharedPreferences prefs =
                    getActivity().getSharedPreferences(WATSON_FIRST_USE, 0);
                SharedPreferences.Editor prefEditor = prefs.edit();
                prefEditor.putBoolean(WATSON_HIDE_DIALOG, true);
                prefEditor.commit();
              }
            });
        builder.show();

      } catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    layout_2 =
        (RelativeLayout) inflater.inflate(R.layout.fragment_watson_question,
            null);

    FrameLayout progressView =
        (FrameLayout) layout_2.findViewById(R.id.fragment_watson_progress);
    // Gives the progress frame to the base class; askWatson later calls showProgress.
    setProgress(progressView);

    curArguments = getArguments();
    String target =
        curArguments.getString("com.fenrero.pfclient.bundle.TARGET");

    // The three keys are read in order, and a missing one throws and skips the rest, including the
    // launch row.
    try
    {
      JSONObject json = new JSONObject(target);
      setAnswerCSS(json.getString("style"));
      setAndroidBundle(json.getString("android_app_bundleid"));
      setLaunchText(json.getString("app_launch_text"));

      // The launch row is made visible and wired only when an app bundle value was read.
      if (getAndroidBundle() != null)
      {
        LinearLayout tempLayout =
            (LinearLayout) layout_2
                .findViewById(R.id.fragment_watson_question_launch);
        tempLayout.setVisibility(View.VISIBLE);
        tempLayout.setOnTouchListener(new CustomTouchListener(
            new LaunchAction()));

        TextView text =
            (TextView) layout_2
                .findViewById(R.id.fragment_watson_question_btn_launch);
        text.setText(getLaunchText());
      }
    } catch (JSONException e)
    {
      e.printStackTrace();
    }

    ConnectivityManager cm =
        (ConnectivityManager) getActivity().getSystemService(
            Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // When offline, only the error dialog appears and setupLayout never runs, so the FAQ, ask and
    // favourites rows get no handlers.
    if (activeNetwork != null && activeNetwork.isConnected())
    {
      getWatsonInfo();
    } else
    {
      errorDialog(getResources().getString(R.string.watson_data));
    }

    return layout_2;
  }

  private void getWatsonInfo()
  {
    // Saved credentials are reused only when the store has values and its saved id equals this
    // target's id; otherwise they are fetched.
    if (WatsonQACredManager.hasSavedValues(getActivity())
        && WatsonQACredManager.getValue(getActivity(), "cnd320y4b2de")
            .equals(watsonID))
    {
      watsonURL =
          WatsonQACredManager.getValue(getActivity(), "fg8ejnf30nf0");
      watsonUser =
          WatsonQACredManager.getValue(getActivity(),
              "4935nfjdsfbn83");
      watsonPass =
          WatsonQACredManager.getValue(getActivity(),
              "fj43nf834jmg");
      watsonFilters =
          WatsonQACredManager.getValue(getActivity(),
              "jer34r0b2fb");
      setupLayout();
    } else
    {
      // The id is stored before the fetch, so the values giveCredentials saves later are paired
      // with it.
      WatsonQACredManager.setWatsonID(getActivity(), watsonID);
      new WatsonQAAPIAsyncTask(this).execute();
    }
  }

  @Override
  public void giveCredentials(String credentials)
  {
	  // The fetch finishes on its own schedule; if the fragment is no longer attached, getActivity
	  // would give nothing to work with, so the result is dropped.
	  if(isAdded() == false){ return; }
	  
    try
    {
      JSONObject json = new JSONObject(credentials);
      watsonURL = json.getString("qaapi_url");
      watsonUser = json.getString("qaapi_username");
      watsonPass = json.getString("qaapi_password");
      // Filters are optional and default to ""; the other three keys are required, and a missing
      // one goes to the catch.
      watsonFilters = json.optString("filters","");
      // Saving these lets the next open with the same id skip the fetch.
      WatsonQACredManager.setValues(getActivity(), watsonUser, watsonPass,
          watsonURL, watsonFilters);
      setupLayout();
    } catch (JSONException e)
    {
      PLog.t("Exception : " + e);
      // The stored id is cleared, so no other service's login is reused under it and the next
      // open fetches again.
      WatsonQACredManager.setWatsonID(getActivity(), "");
      errorDialog(getResources().getString(R.string.watson_unavailable));
    }
  }

  /**
   * Attaches the row handlers, and runs only after credentials are set, so no action starts with
   * null credentials.
   */
  private void setupLayout()
  {
    LinearLayout FAQLayout =
        (LinearLayout) layout_2.findViewById(R.id.fragment_watson_question_faq);
    // Each row gets a CustomTouchListener wrapping a TouchCaller whose doAction calls the matching
    // method of this fragment.
    FAQLayout.setOnTouchListener(new CustomTouchListener(new FAQAction()));

    LinearLayout submitLayout =
        (LinearLayout) layout_2
            .findViewById(R.id.fragment_watson_question_submit);
    submitLayout.setOnTouchListener(new CustomTouchListener(new AskAction()));

    LinearLayout favouritesLayout =
        (LinearLayout) layout_2
            .findViewById(R.id.fragment_watson_question_favourites);
    favouritesLayout.setOnTouchListener(new CustomTouchListener(new FavAction()));
  }

  private class FAQAction
      implements
        CustomTouchListener.TouchCaller
  {
    public void doAction()
    {
      gotoFAQ();
    }
  }

  private class AskAction
      implements
        CustomTouchListener.TouchCaller
  {
    public void doAction()
    {
      askWatson();
    }
  }

  private class FavAction
      implements
        CustomTouchListener.TouchCaller
  {
    public void doAction()
    {
      gotoFavs();
    }
  }

  private class LaunchAction
      implements
        CustomTouchListener.TouchCaller
  {
    public void doAction()
    {
      // The analytics event is sent before the launch request.
      Analytics.googleAndServerAnalytic(getActivity(), "act_watson",
          "sub_service_request", "From main screen");
      WatsonQAServiceRequestHandler.launchApp(WatsonQuestionFragment.this,
          getAndroidBundle());
    }
  }

  /**
   * Opens the FAQ screen with the credentials, display settings and target data, plus the target's
   * faqs array as a JSON string.
   */
  public void gotoFAQ()
  {
    BaseFragment frag = new WatsonFAQFragment();
    Bundle args = new Bundle();
    args.putString("watsonURL", watsonURL);
    args.putString("watsonUser", watsonUser);
    args.putString("watsonPass", watsonPass);
    args.putString("watsonFilters", watsonFilters);
    args.putString("androidBundle", getAndroidBundle());
    args.putString("appLaunchText", getLaunchText());
    args.putString("answer_css", getAnswerCSS());
    args.putString("targetData", getTargetData());

    try
    {
      // If the target has no faqs array, the screen still opens, just without a "faqs" argument.
      JSONObject json =
          new JSONObject(curArguments
              .getString("com.fenrero.pfclient.bundle.TARGET"));
      JSONArray array = json.getJSONArray("faqs");
      args.putString("faqs", array.toString());

    } catch (JSONException e)
    {
      e.printStackTrace();
    }
    frag.setArguments(args);
    frag.setActionBarTitle(getResources().getString(R.string.watson_faq));
    DrawerBaseActivity activity = (DrawerBaseActivity) getActivity();
    // Added to the back stack, so pressing back returns to this screen.
    activity.showFragmentWithBackstack(frag);
  }

  /**
   * Builds the same arguments as gotoFAQ minus faqs, and opens the favourites screen.
   */
  public void gotoFavs()
  {
    BaseFragment frag = new WatsonFavsFragment();
    Bundle args = new Bundle();
    args.putString("watsonURL", watsonURL);
    args.putString("watsonUser", watsonUser);
    args.putString("watsonPass", watsonPass);
    args.putString("watsonFilters", watsonFilters);
    args.putString("androidBundle", getAndroidBundle());
    args.putString("appLaunchText", getLaunchText());
    args.putString("answer_css", getAnswerCSS());
    args.putString("targetData", getTargetData());
    frag.setArguments(args);
    frag.setActionBarTitle(getResources().getString(R.string.watson_favourites));
    DrawerBaseActivity activity = (DrawerBaseActivity) getActivity();
    activity.showFragmentWithBackstack(frag);
  }

  public void askWatson()
  {
    EditText view =
        (EditText) layout_2.findViewById(R.id.fragment_watson_question_text);
    String text = view.getText().toString();
    // Empty input sends no request and shows no progress.
    if (text != null && !text.isEmpty())
    {
      showProgress();
      // The question text goes to execute, and the credentials, filters and target data go to the
      // constructor.
      new WatsonQuestionAsyncTask(watsonUser, watsonPass, watsonURL,
          watsonFilters, getTargetData(), this).execute(text);
    }
  }

}
