/*
 * Builds an edit form for the text fields of one collector card, using the field definitions of
 * the CardObject that the target finds by the card's name. Fields with options become tap-to-pick
 * views handled by PickerClickListener, and all other fields become EditTexts. Both kinds are
 * stored in the fields map under the field name. Save copies each mapped view's text into the card
 * with setTextField and pops the back stack. Cancel pops without copying, but a picker choice has
 * already been written to the card at the moment it was made.
 */
package com.fenrero.pfclient.module.collector_card.ui.fragment;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.collector_card.data.CardObject;
import com.fenrero.pfclient.module.collector_card.data.CollectorCard;
import com.fenrero.pfclient.module.collector_card.data.CollectorCardTarget;
import com.fenrero.pfclient.module.collector_card.data.TextFieldObject;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.view.MultiButtonActionBarView;

import java.util.HashMap;
import java.util.Set;

public class TextFragment extends BaseFragment {

    private CollectorCard card;
    private CollectorCardTarget target;
    /**
     * Maps each field name to the view holding its value. If two definitions share a name, the
     * later view replaces the earlier one, and only its text is saved.
     */
    private HashMap<String, TextView> fields = new HashMap<>();

    public TextFragment(CollectorCard card, CollectorCardTarget target) {
        this.card = card;
        this.target = target;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cast to LinearLayout so each field row can be appended with addView, in the order of
        // text_fields.
        LinearLayout toReturn = (LinearLayout) inflater.inflate(R.layout.fragment_collectorcard_text, null);

        MultiButtonActionBarView action_bar = new MultiButtonActionBarView(getActivity());
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        action_bar.setLayoutParams(lParams);

        String cnlString = getActivity().getResources().getString(R.string.stock_cancel);
        action_bar.addButton(cnlString, android.R.drawable.ic_menu_close_clear_cancel, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getFragmentManager();
                fm.popBackStack();
            }
        });

        String nxtString = getActivity().getResources().getString(R.string.stock_save);
        action_bar.addButton(nxtString, 0, android.R.drawable.ic_menu_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each key is written on its own, so HashMap order does not matter. For example, a
                // field "City" whose view holds "Bern" leads to setTextField("City", "Bern").
                // Empty text is saved as "" rather than skipped.
                Set<String> keys = fields.keySet();
                for (String key : keys) {
                    TextView curView = fields.get(key);
                    card.setTextField(key, curView.getText().toString());
                }

                FragmentManager fm = getActivity().getFragmentManager();
                fm.popBackStack();
            }
        });

        action_bar.attach();

        // The definition is looked up by the card's card_name, and its text_fields decide which
        // rows are built.
        CardObject curCard = target.findCardWithName(card.card_name);

        // When the intro text is null or empty, the intro view keeps its layout default.
        if (target.fields_edit_view_intro_text != null && !target.fields_edit_view_intro_text.isEmpty()) {
            TextView intro = (TextView) toReturn.findViewById(R.id.fragment_collectorcard_text_intro);
            intro.setText(target.fields_edit_view_intro_text);
        }

        TextFieldObject[] tArr = curCard.text_fields;

        for (final TextFieldObject t : tArr) {
            // A non-empty field_options array gives a picker row; null or empty options give a
            // free-text row.
            if (t.field_options != null && t.field_options.length > 0) {
                View opt = inflater.inflate(R.layout.view_stock_labeled_picker, null);

                TextView label = (TextView) opt.findViewById(R.id.view_stock_labeled_picker_label);
                label.setText(t.field_name);

                TextView input = (TextView) opt.findViewById(R.id.view_stock_labeled_picker_input);
                input.setHint(t.field_placeholder);
                // An existing value fills the view; otherwise the placeholder hint is shown.
                if (t.getValue() != null) {
                    input.setText(t.getValue());
                }

                // The anonymous subclass overrides onClickResolve, so a choice is written to the
                // card under t.field_name right away, even if the user later cancels.
                input.setOnClickListener(new PickerClickListener(getActivity(), t.field_options) {
                    @Override
                    public void onClickResolve() {
                        card.setTextField(t.field_name, getSelected());
                    }
                });

                fields.put(t.field_name, input);
                toReturn.addView(opt);
            } else {
                View opt = inflater.inflate(R.layout.view_stock_labeled_edittext, null);

                TextView label = (TextView) opt.findViewById(R.id.view_stock_labeled_edittext_label);
                label.setText(t.field_name);

                EditText input = (EditText) opt.findViewById(R.id.view_stock_labeled_edittext_input);
                input.setHint(t.field_placeholder);
                if (t.getValue() != null) {
                    input.setText(t.getValue());
                }
                // The field name is also kept as the view's tag.
                input.setTag(t.field_name);

                fields.put(t.field_name, input);
                toReturn.addView(opt);
            }
        }

        return toReturn;
    }

    /**
     * On each click it shows a dialog listing data. A choice stores the string, writes it into the
     * clicked TextView and then calls onClickResolve. That method is empty here and is overridden
     * by TextFragment's pickers to act on the choice.
     */
    public static class PickerClickListener implements View.OnClickListener {

        private Context context;
        private String[] data;
        /**
         * Stays null until the user makes a first choice.
         */
        private String selected;
        private TextView clickedView;

        public PickerClickListener(Context context, String[] data) {
            this.context = context;
            this.data = data;
            this.selected = null;
        }

        public String getSelected() {
            return selected;
        }

        @Override
        public void onClick(View v) {
            // Saved so the dialog callback, which runs later, knows which view to update.
            clickedView = (TextView) v;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder
                    .setItems(data, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the row index into data; for example, with data {"A","B"},
                            // tapping the second row gives which = 1 and selected "B".
                            selected = data[which];
                            if (clickedView != null) {
                                clickedView.setText(selected);
                                onClickResolve();
                            }
                        }
                    });
            builder.show();
        }

        /**
         * Runs after each choice; the base version does nothing.
         */
        public void onClickResolve() {

        }
    }
}
