/*
 * Shows a row of filter options, one inflated item per string in options, with the selected index
 * highlighted. setOptions stores the strings and the IndexListener but builds nothing;
 * setOptionsViews or setCurrentOption must be called to build the row. A tap on an item reports
 * its position to the listener and then rebuilds the row with that item selected.
 */
package com.velrevio.velrevio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.ui.ResType;
import com.velrevio.velrevio.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoricalFilterView extends LinearLayout {

    /**
     * Receives the tapped index; it may be null, in which case taps only change the highlight.
     */
    IndexListener listener;
    private LinearLayout optionsContainer;
    /**
     * List owned by this view; setOptions replaces its contents rather than keeping the caller's
     * list.
     */
    private List<String> options;

    public HistoricalFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        options = new ArrayList<>();
        init(context, attrs);
    }

    public HistoricalFilterView(Context context) {
        this(context, null);
    }

    public HistoricalFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.v_historical_filter, this, true);

        optionsContainer = (LinearLayout) findViewById(R.id.ll_historical_filter_options);
    }

    public void setCurrentOption(int index) {
        setOptionsViews(index);
    }

    /**
     * Every call discards all option views and inflates new ones, so state such as text colour
     * starts from the item layout each time and the inactive branches need not reset it.
     */
    public void setOptionsViews(int currentIndex) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        if (optionsContainer != null) {
            optionsContainer.removeAllViewsInLayout();
            String option;
            for (int i = 0; i < options.size(); i++) {
                option = options.get(i);
                ViewGroup optionContainer = (ViewGroup) inflater.inflate(R.layout.v_historical_filter_option, optionsContainer, false);
                ViewGroup optionsContainerWrapper = (ViewGroup) optionContainer.findViewById(R.id.vg_historical_fiter_options_wrapper);
                ImageView vOptionIcon = (ImageView) optionContainer.findViewById(R.id.iv_filter_option);
                TextView vOptionLabel = (TextView) optionContainer.findViewById(R.id.tv_filter_option);
                // Each option string is passed to ViewUtils.getResourceId as a string resource
                // name, and the resolved text is shown.
                vOptionLabel.setText(getResources().getString(ViewUtils.getResourceId(getContext(), option, ResType.string)));
                ImageView viewUnderline = (ImageView) optionContainer.findViewById(R.id.selected_filter_underline);
                // Only positions 0, 1 and 2 get icons and underline colours; any further options
                // keep the item layout's defaults.
                switch (i) {
                    case 0:
                        if (currentIndex == 0) {
                            vOptionIcon.setImageResource(R.drawable.ic_all_history_active);
                            ViewUtils.setTextColorRes(vOptionLabel, R.color.blue);
                            viewUnderline.setBackgroundColor(getResources().getColor(R.color.blue));
                        } else {
                            vOptionIcon.setImageResource(R.drawable.ic_all_history);
                            viewUnderline.setBackgroundColor(getResources().getColor(R.color.transparent));
                        }
                        break;
                    case 1:
                        if (currentIndex == 1) {
                            vOptionIcon.setImageResource(R.drawable.ic_like_history_active);
                            ViewUtils.setTextColorRes(vOptionLabel, R.color.blue);
                            viewUnderline.setBackgroundColor(getResources().getColor(R.color.blue));
                        } else {
                            vOptionIcon.setImageResource(R.drawable.ic_like_history);
                            viewUnderline.setBackgroundColor(getResources().getColor(R.color.transparent));
                        }
                        break;
                    case 2:
                        if (currentIndex == 2) {
                            vOptionIcon.setImageResource(R.drawable.ic_pass_history_active);
                            ViewUtils.setTextColorRes(vOptionLabel, R.color.blue);
                            viewUnderline.setBackgroundColor(getResources().getColor(R.color.blue));
                        } else {
                            vOptionIcon.setImageResource(R.drawable.ic_pass_history);
                            viewUnderline.setBackgroundColor(getResources().getColor(R.color.transparent));
                        }
                        break;
                }
                optionContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewGroup parent = (ViewGroup) v.getParent();
                        if (parent != null) {
                            // The clicked item's position among its siblings matches its position
                            // in options, because items are added in list order; for example,
                            // tapping the second item gives 1.
                            int index = parent.indexOfChild(v);
                            if (listener != null) {
                                listener.onIndexSelected(index);
                            }
                            // Rebuilds the row, replacing this very view, after the listener has
                            // been told.
                            setCurrentOption(index);
                        }
                    }
                });
                optionsContainer.addView(optionContainer);
            }
            optionsContainer.requestLayout();
        }
    }

    public void setOptions(List<String> options, IndexListener listener) {
        this.listener = listener;
        // A null list keeps the previous options, but the listener is still replaced.
        if (options != null) {
            this.options.clear();
            this.options.addAll(options);
        }
    }
}
