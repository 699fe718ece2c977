/*
 * Edits the text style of a postcard in place. A live PostcardImageView preview sits above a size
 * slider, three colour buttons and three typeface buttons, and each control calls straight into
 * the preview. The constructor snapshots the postcard's colour, typeface and size. Cancel, from
 * the action bar or the Back key, writes that snapshot back and pops the fragment. Save only pops
 * it, so no restore happens. The custom MultiButtonActionBarView is attached in onCreateView and
 * detached in onDestroy.
 */
package com.fenrero.pfclient.module.postcard.ui.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.view.MultiButtonActionBarView;
import com.fenrero.pfclient.module.politician2.ui.view.PostcardImageView;
import com.fenrero.pfclient.util.Postcard;

public class PostcardChangeFontFragment extends BaseFragment implements DrawerBaseActivity.FragmentKeyPress
{

    PostcardImageView piv;
    /**
     * doCancel writes the snapshot back onto this same object, not onto a copy.
     */
    Postcard postcard;
    /**
     * Snapshot fields are set once in the constructor and are read only by doCancel.
     */
    private int copyText_color;
    private int copyText_typeface;
    private float copyText_size;

    /**
     * The postcard must be non-null because its text fields are read at once; the snapshot
     * reflects its state when the fragment is built, not when it is shown.
     */
    public PostcardChangeFontFragment(Postcard p)
    {
        super();

        this.postcard = p;
        this.copyText_color = postcard.getText_color();
        this.copyText_typeface = postcard.getText_typeface();
        this.copyText_size = postcard.getText_size();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout toReturn = (LinearLayout) inflater.inflate(R.layout.fragment_change_font_postcard, null);
        toReturn.setGravity(Gravity.CENTER_HORIZONTAL);

        // BEGIN POSTCARD LAYOUT STUFF

        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        piv = new PostcardImageView(getActivity(), postcard);
        piv.setUserInteractable(true);
        piv.setLayoutParams(lp);

        toReturn.addView(piv);

        // END POSTCARD LAYOUT STUFF

        // BEGIN ACTION BAR

        MultiButtonActionBarView action_bar = new MultiButtonActionBarView(getActivity());

        LinearLayout.LayoutParams ab_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        String cnlString = getActivity().getResources().getString(R.string.stock_cancel);
        // Cancel passes its icon in the first icon slot and 0 in the second; Save does the
        // reverse.
        action_bar.addButton(
                cnlString,
                android.R.drawable.ic_menu_close_clear_cancel,
                0,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        doCancel();
                    }
                });
        String sveString = getActivity().getResources().getString(R.string.stock_save);
        action_bar.addButton(
                sveString,
                0,
                android.R.drawable.ic_menu_save,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        doSave();
                    }
                });
        action_bar.setLayoutParams(ab_Params);
        // onDestroy later takes the action bar's custom view, casts it to MultiButtonActionBarView
        // and calls detach, which pairs with this call.
        action_bar.attach();


        // END ACTION BAR

        // BEGIN TEXT SIZE STUFF
        TextView font_size_text = new TextView(getActivity());
        font_size_text.setTextSize(20);
        font_size_text.setPadding(10, 0, 10, 0);
        String szeString = getActivity().getResources().getString(R.string.stock_size);
        font_size_text.setText(szeString);
        toReturn.addView(font_size_text);
        SeekBar font_size = new SeekBar(getActivity());
        // The slider runs from 0 to 100, and the starting size is rounded; for example, a size of
        // 17.6 starts the thumb at 18.
        font_size.setMax(100);
        font_size.setProgress(Math.round(postcard.getText_size()));
        // The listener is set after setProgress, so setting the starting position does not call
        // changeSize.
        font_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser)
            {
                // fromUser is ignored, so any progress change is sent as the new size, unscaled;
                // for example, dragging to 40 calls changeSize(40).
                piv.changeSize(progress);
            }
        });

        toReturn.addView(font_size);

        // END TEXT SIZE STUFF
        // BEGIN COLOUR STUFF
        TextView font_colour_text = new TextView(getActivity());
        font_colour_text.setTextSize(20);
        font_colour_text.setPadding(20, 20, 20, 20);
        String clrString = getActivity().getResources().getString(R.string.stock_color);
        font_colour_text.setText(clrString);
        toReturn.addView(font_colour_text);

        LinearLayout color_layout = new LinearLayout(getActivity());
        color_layout.setOrientation(LinearLayout.HORIZONTAL);
        color_layout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams button_params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 0.33 lets three buttons share the row's spare width about equally; the same
        // params object is reused by all six buttons.
        button_params.weight = (float) 0.33;

        Button black_font = new Button(getActivity());
        black_font.setBackgroundColor(Color.BLACK);
        black_font.setLayoutParams(button_params);
        black_font.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each colour button applies the same colour it shows as its background.
                piv.changeColor(Color.BLACK);
            }
        });
        Button blue_font = new Button(getActivity());
        blue_font.setBackgroundColor(Color.BLUE);
        blue_font.setLayoutParams(button_params);
        blue_font.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                piv.changeColor(Color.BLUE);
            }
        });
        Button red_font = new Button(getActivity());
        red_font.setBackgroundColor(Color.RED);
        red_font.setLayoutParams(button_params);
        red_font.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                piv.changeColor(Color.RED);
            }
        });

        color_layout.addView(black_font);
        color_layout.addView(blue_font);
        color_layout.addView(red_font);

        toReturn.addView(color_layout);
        // END COLOUR STUFF

        // BEGIN FONT STUFF
        TextView font_type_text = new TextView(getActivity());
        font_type_text.setTextSize(20);
        font_type_text.setPadding(20, 20, 20, 20);
        String tpfcString = getActivity().getResources().getString(R.string.stock_typeface);
        font_type_text.setText(tpfcString);
        toReturn.addView(font_type_text);

        LinearLayout font_layout = new LinearLayout(getActivity());
        font_layout.setOrientation(LinearLayout.HORIZONTAL);
        font_layout.setGravity(Gravity.CENTER_HORIZONTAL);

        Button normal_type = new Button(getActivity());
        normal_type.setLayoutParams(button_params);
        normal_type.setText("Aa");
        normal_type.setTypeface(Typeface.DEFAULT);
        normal_type.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Typeface codes sent to changeFonts are 0 for the default face, 1 for serif and 2
                // for monospace, matching the sample face on each button.
                piv.changeFonts(0);
            }
        });

        Button serif_type = new Button(getActivity());
        serif_type.setLayoutParams(button_params);
        serif_type.setText("Aa");
        serif_type.setTypeface(Typeface.SERIF);
        serif_type.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                piv.changeFonts(1);
            }
        });

        Button mono_type = new Button(getActivity());
        mono_type.setLayoutParams(button_params);
        mono_type.setText("Aa");
        mono_type.setTypeface(Typeface.MONOSPACE);
        mono_type.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                piv.changeFonts(2);
            }
        });

        font_layout.addView(normal_type);
        font_layout.addView(serif_type);
        font_layout.addView(mono_type);

        toReturn.addView(font_layout);

        // END FONT STUFF

        return toReturn;

    }


    /**
     * Swaps in another postcard and refreshes the preview if the view exists; the snapshot fields
     * stay as the constructor set them.
     */
    public void setPostcard(Postcard p)
    {
        this.postcard = p;
        if (piv != null)
        {
            // piv is null before onCreateView; in that case only the field changes, and the next
            // onCreateView builds the preview from it.
            piv.updatePostcard(p);
        }
    }


    /**
     * Only a Back key-down is consumed, and it routes to doCancel, so Back discards edits just
     * like Cancel; other keys return false for the activity to handle.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            if(keyCode == KeyEvent.KEYCODE_BACK){
                doCancel();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Either the action bar or its custom view may be absent, and then nothing is detached.
        if (getActivity().getActionBar() != null && getActivity().getActionBar().getCustomView()!= null){
            MultiButtonActionBarView m = (MultiButtonActionBarView) getActivity().getActionBar().getCustomView();
            m.detach();
        }
    }

    /**
     * Undoes every edit made through the preview by restoring the three snapshot values, then
     * leaves this screen.
     */
    public void doCancel(){
        // get whatever was set before start of this fragment and apply to postcard afterward
        postcard.setText_color(this.copyText_color);
        postcard.setText_typeface(this.copyText_typeface);
        postcard.setText_size(this.copyText_size);


        DrawerBaseActivity parent = (DrawerBaseActivity) getActivity();
        parent.popFragment();
    }

    /**
     * Pops without restoring, so the postcard keeps the text settings it has now.
     */
    public void doSave(){
        DrawerBaseActivity parent = (DrawerBaseActivity) getActivity();
        parent.popFragment();
    }
}
