package com.velrevio.velrevio;

/**
 * Attribute arrays of the app's custom views (declared in res/values/attrs.xml). Each view reads
 * its array by index, so every array lists its attributes in the order that view reads them.
 */
public final class AppStyleables {

    /** 0 color. */
    public static final int[] CustomProgressBar = {R.attr.color};

    /** 0 label, 1 resultSuffix, 2 selectedMin, 3 selectedMax, 4 single, 5 minRange, 6 absoluteMin, 7 absoluteMax. */
    public static final int[] CustomSeekBar = {R.attr.label, R.attr.resultSuffix, R.attr.selectedMin, R.attr.selectedMax,
            R.attr.single, R.attr.minRange, R.attr.absoluteMin, R.attr.absoluteMax};

    /** 0 showDivider, 1 label, 2 checked, 3 labelStyle, 4 layout. */
    public static final int[] CustomSwitch = {R.attr.showDivider, R.attr.label, R.attr.checked, R.attr.labelStyle, R.attr.layout};

    /** 0 expanded. */
    public static final int[] ExpandableLinearLayout = {R.attr.expanded};

    /** 0 label, 1 orientation, 2 gravity. */
    public static final int[] LinearSelector = {R.attr.label, R.attr.orientation, R.attr.gravity};

    /** 0 label. */
    public static final int[] RelativeSelector = {R.attr.label};

    /** 0 showDivider, 1 label, 2 showIndicator, 3 indicator. */
    public static final int[] SettingsButton = {R.attr.showDivider, R.attr.label, R.attr.showIndicator, R.attr.indicator};

    /** 0 icon, 1 label. */
    public static final int[] SettingsOption = {R.attr.icon, R.attr.label};

    /** 0 android:hint, 1 maxChars. */
    public static final int[] CounterEditText = {android.R.attr.hint, R.attr.maxChars};

    /** 0 android:hint, 1 submitText, 2 maxChars, 3 submitVisible. */
    public static final int[] SubmitCounterEditText = {android.R.attr.hint, R.attr.submitText, R.attr.maxChars, R.attr.submitVisible};

    /** 0 linesVisible. */
    public static final int[] TitleView = {R.attr.linesVisible};

    private AppStyleables() {
    }
}
