/*
 * Lists frequently asked questions read from the arguments and sends the tapped one to the
 * question service, passing this fragment to the task. It also records an analytics view event
 * when created. Connection values and display settings come from the same argument bundle, and the
 * display settings are copied into the base class for building the answer screen.
 */
package com.fenrero.pfclient.module.watsonqa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.watsonqa.data.WatsonQuestionAsyncTask;
import com.fenrero.pfclient.util.analytic.Analytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class WatsonFAQFragment extends WatsonBaseFragment {

    private ListView listView;
    private Bundle curArguments;
    private ArrayList<String> faqsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // Recorded in onCreate, so it fires once for each fragment creation rather than each time
        // the view is rebuilt.
        Analytics.googleAndServerAnalytic(getActivity(), "act_watson", "sub_faq_viewed", null);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_watson_faq,
                null);
        setProgress((FrameLayout) layout.findViewById(R.id.fragment_watson_progress));

        curArguments = this.getArguments();

        faqsList = new ArrayList<>();
        try {
            // Expects a JSON array of objects, each with a "question" string. On malformed input,
            // entries read before the failure stay in the list and the rest are skipped.
            JSONArray faqsArr = new JSONArray(curArguments.getString("faqs"));
            for (int i = 0; i < faqsArr.length(); i++) {
                String faq = faqsArr.getJSONObject(i).getString("question");
                faqsList.add(faq);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Copied into the base fields so that giveAnswer can forward them to the answer screen.
        setAnswerCSS(curArguments.getString("answer_css"));
        setAndroidBundle(curArguments.getString("androidBundle"));
        setLaunchText(curArguments.getString("appLaunchText"));
        setTargetData(curArguments.getString("targetData"));

        listView = (ListView) layout.findViewById(R.id.watson_faq_listview);

        // The adapter gets an array built from faqsList in the same order, so a list position
        // indexes faqsList directly.
        listView.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, faqsList.toArray()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                askQuestion(position);
            }
        });
        return layout;
    }

    /**
     * The position indexes faqsList. The overlay is shown before the task starts, and the
     * connection values are read from the arguments each time.
     */
    public void askQuestion(int position) {
        String username = curArguments.getString("watsonUser");
        String password = curArguments.getString("watsonPass");
        String url = curArguments.getString("watsonURL");
        String filters = curArguments.getString("watsonFilters");
        String question = faqsList.get(position);
        String targetData = this.getTargetData();

        showProgress();
        new WatsonQuestionAsyncTask(username, password, url, filters, targetData, this).execute(question);
    }
}
