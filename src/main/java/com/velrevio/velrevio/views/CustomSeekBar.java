package com.velrevio.velrevio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrevio.velrevio.AppStyleables;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.ui.StringUtils;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * A compound control made of a label, a result text and a RangeSeekBar with one or two thumbs. The
 * inflated layout is chosen by the single attribute through a ViewStub. Values flow from
 * attributes through initValues into the bar; user changes come back through the change listener
 * into setMinValue and setMaxValue, which store the selection and refresh the result text. When
 * the two thumbs come closer than minRange, shiftRange compares the bar with the stored selection
 * to find the moved thumb and pushes it back. The result text divides the max by maxValueFactor
 * when set, and in two-thumb mode prefixes "+" at the absolute maximum.
 */
public class CustomSeekBar extends LinearLayout {

    //defaults
    private static final int defaultMin = RangeSeekBar.DEFAULT_MINIMUM;
    /**
     * Used as the absolute bounds when the min or max attributes are absent.
     */
    private static final int defaultMax = RangeSeekBar.DEFAULT_MAXIMUM;

    //default values (used if the attributes are not set)
    private static final int minAttrDefault = defaultMin;
    private static final int maxAttrDefault = defaultMax;

    /**
     * Root of the inflated v_custom_seek_bar layout; all children, including the bar added through
     * the stub, are looked up from it.
     */
    private ViewGroup container;

    //bar info
    private RangeSeekBar<Integer> rangeSeekBar;
    private TextView labelView;
    private TextView resultView;

    //values
	private String label;
    private String resultSuffix;
    /**
     * Absolute bounds of the bar, from attributes or later from setAbsoluteRange.
     */
    private int absoluteMin;
    private int absoluteMax;
    /**
     * Last values pushed through setMinValue and setMaxValue; shiftRange compares them with the
     * bar's current values to tell which thumb the user moved.
     */
    private int selectedMin;
    private int selectedMax;

	//Single or dual(Range)
	boolean single;
	//Minimum range between two values
	private int minRange;

    //Disables the '+' prefix shown when the absolute max value is selected.
    private boolean absoluteMaxPrefixDisabled = false;

    //divisor applied to the max value before displaying it
    private float maxValueFactor;

    //constructors
    public CustomSeekBar(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Steps depend on each other: single must be read before the stub picks its layout, the bar
     * exists only after the stub is inflated, and initValues needs the bar and both text views.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        //get attributes
    	TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, AppStyleables.CustomSeekBar, 0, 0);
        try {
        	label = typedArray.getString(0);
            resultSuffix = typedArray.getString(1);
        	// Styleable indices: 0 label, 1 suffix, 2 and 3 selected min and max, 4 single, 5
        	// minimum range, 6 and 7 absolute min and max.
        	absoluteMin = typedArray.getInt(6, defaultMin);
        	absoluteMax = typedArray.getInt(7, defaultMax);
        	selectedMin = typedArray.getInt(2, minAttrDefault);
        	selectedMax = typedArray.getInt(3, maxAttrDefault);
        	single = typedArray.getBoolean(4, false);
        	// Without the attribute, the thumbs must stay at least 5 apart.
        	minRange = typedArray.getInt(5, 5);
        } finally {
        	typedArray.recycle();
        }
        
        //inflate container
        container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.v_custom_seek_bar, this);

        //get children
        labelView = (TextView) container.findViewById(R.id.tv_custom_seek_bar_label);
        resultView = (TextView) container.findViewById(R.id.tv_custom_seek_bar_result);
        
        //inflate child stub with adequate view
        ViewStub viewStub = (ViewStub) container.findViewById(R.id.vs_custom_seek_bar_stub);
        // The single layout gives one thumb and the double layout two; findViewById for the bar
        // only succeeds after this inflate.
        viewStub.setLayoutResource(single ? R.layout.v_custom_seek_bar_single : R.layout.v_custom_seek_bar_double);
        viewStub.inflate();

        //after having inflated the stub, continue referencing children
        rangeSeekBar = (RangeSeekBar) container.findViewById(R.id.sb_custom_seek_bar);
        // Refreshes the result text on every touch while dragging; returning false lets the bar
        // still handle the event.
        rangeSeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updateResultLabel();
                return false;
            }
        });
        // Either enforces the minimum range or stores the new values, never both in one callback.
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>(){
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                if (isRangeTooSmall()) {
                    shiftRange();
                } else {
                    // In single mode only the max value is taken from the bar.
                    if (!single) {
                        setMinValue(minValue);
                    }
                    setMaxValue(maxValue);
                }
            }
        });

        // Only below API 21 does the container get the shadow background drawable.
        applyBackground();
        initValues();
    }

    private void applyBackground() {
    	if(Build.VERSION.SDK_INT < 21) {
    		container.setBackgroundResource(R.drawable.bg_shadow_search_preferences);
    	}
    }
    
    private void initValues() {
    	labelView.setText(label);
    	// The absolute range is set before the selected values so the bar already has its bounds
    	// when they arrive.
    	setAbsoluteRange(absoluteMin, absoluteMax);
    	setMinValue(selectedMin);
    	setMaxValue(selectedMax);
    	updateResultLabel();  
    }

    /**
     * Example: min 20, max 23 and minRange 5 give 3 < 5, so the range is too small.
     */
    final boolean isRangeTooSmall() {
        return (getMaxValue() - getMinValue() < minRange);
    }

    /**
     * Shift range only to reach the minimumsize
     */
    final void shiftRange() {
        //detect selected value
        boolean isMinValueSelected = (getMinValue() != selectedMin);
        //factor
        int factor = isMinValueSelected ? -minRange : minRange;
        //compute new value to apply
        int newValue = isMinValueSelected ? getMaxValue() + factor : getMinValue() + factor;
        //select value to change
        if (isMinValueSelected){
            // Example: stored 20 to 40, minRange 5, user drags min to 38; 38 differs from 20, so
            // min becomes 40 - 5 = 35.
            setMinValue(newValue);
        } else {
            // Example: stored min 20 unchanged, max dragged to 22; max becomes 20 + 5 = 25.
            setMaxValue(newValue);
        }
    }

	public void setResultSuffixValue(String suffix) {
		resultSuffix = suffix;
	}
    
    public void updateResultLabel() {
    	resultView.setText(getResultLabel());
    }
    
    private String getResultLabel() {
    	return single ? getSingleResultLabel() : getDoubleResultLabel();
    }
    
    private String getSingleResultLabel() {
    	// Example: max 30 and suffix " km" give "30 km"; a blank or null suffix adds nothing.
    	return getMaxValueToDisplay() + (!StringUtils.isBlank(resultSuffix) ? resultSuffix : "");
    }
    
    private String getDoubleResultLabel() {
    	String separatorLabel = getContext().getString(R.string.settings_search_preferences_age_range_separator);
    	// Example: values 20 and 40 give "20 <separator> 40", using the separator string resource.
    	return getMinValueToDisplay() + " " + separatorLabel + " " + getMaxValueToDisplay();
    }
    
    public String getMinValueToDisplay() {
    	return "" + getMinValue();
    }

    public String getMaxValueToDisplay() {
        int maxValueToDisplay = getMaxValue();
        // Example: max 100 with factor 10 gives 10; a factor of 0 or less leaves the value
        // undivided.
        if(maxValueFactor > 0f) {
            maxValueToDisplay = (int)(maxValueToDisplay / maxValueFactor);
        }
        String maxValueToDisplayStr = "" + maxValueToDisplay;
        // Example: in two-thumb mode with absolute max 60 and 60 selected, the text is "+60".
        if (!absoluteMaxPrefixDisabled && !single && maxValueToDisplay == rangeSeekBar.getAbsoluteMaxValue()) {
    		maxValueToDisplayStr = "+" + maxValueToDisplayStr;
    	}
    	return maxValueToDisplayStr;
    }
    
    public int getMinValue() {
        return rangeSeekBar.getSelectedMinValue();
    }

    public int getMaxValue() {
        return rangeSeekBar.getSelectedMaxValue();
    }

    public void setAbsoluteRange(int min, int max) {
    	absoluteMin = min;
    	absoluteMax = max;
    	// Updates the bar's bounds but does not touch the stored selected values.
    	rangeSeekBar.setRangeValues(absoluteMin, absoluteMax);
    }
    
    public void setMinValue(int min) {
        selectedMin = min;
        rangeSeekBar.setSelectedMinValue(selectedMin);
        // Every setter call refreshes the result text right away.
        updateResultLabel();
    }

    public void setMaxValue(int max) {
        selectedMax = max;
        rangeSeekBar.setSelectedMaxValue(selectedMax);
        updateResultLabel();
    }

    /**
     * Affects only the displayed max, never the bar's own values.
     */
    public void setMaxValueFactor(float factor) { this.maxValueFactor = factor; }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the inner bar's enabled state in step with this view's.
        rangeSeekBar.setEnabled(enabled);
    }

    /**
     * Disables the '+' prefix shown when the absolute max value is selected.
     */
    public void setIsAbsoluteMaxValuePrefixDisabled(boolean isAbsoluteMaxValuePrefixDisabled) {
        // Read only by getMaxValueToDisplay, and only matters in two-thumb mode.
        this.absoluteMaxPrefixDisabled = isAbsoluteMaxValuePrefixDisabled;
    }
}
