/*
 * Works out pixel sizes and positions for the swipe card layout from the screen size, the status
 * bar height, the tab_size dimension and the heights of layouts inflated and measured off-screen,
 * and holds a little swipe and animation state that callers share through getInstance. A value of
 * -1 in the int and float fields means "not computed yet". Stacked height, stack offset, content
 * width, screen width and settings height are computed once and reused, while card height, card
 * top and the details heights are recomputed on every call and only stored. Changing either tab
 * bar flag clears most of the stored values so the next call recomputes them. getCardTop builds on
 * getCardHeight, getBasicDetailsHeight, getCachedSettingsHeight and getLikeButtonWidth.
 */
package com.velrevio.velrevio.swipecards.utils;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.ui.UiUtils;
import com.velrevio.velrevio.ui.ViewUtils;
import com.velrevio.velrevio.views.SettingsOption;

/**
 * Cached card layout dimensions.
 * <b>NB</b> this class is not thread safe.
 */
public class CardDimensions {

    /**
     * Created on the first getInstance call. The constructor is public, so separate instances with
     * their own state can also exist.
     */
    private static CardDimensions instance;

    /**
     * Shrinks the discovery tab card height and the card top that getCardTop returns, e.g. 1000 px
     * becomes 970.
     */
    private final float scaleFactor = 0.97f;
    /**
     * getStackedCardHeight multiplies the card height by this, e.g. 1677 px gives 1425 after int
     * truncation.
     */
    private final float stackFactor = 0.85f;
    /**
     * getStackOffset multiplies the card height by this before adding half the like button height.
     */
    private final float offsetFactor = 0.4f;
    /**
     * The tab_size dimension is subtracted only while both flags are true. If either is false, the
     * tab bar counts as zero height in every calculation here.
     */
    private boolean tabBarShown = true;
    private boolean tabBarEnabled = true;

    /**
     * -1 marks a value that has not been computed since creation or since the last tab bar change.
     */
    private int cardHeight = -1;

    private int cardTop = -1;
    private int basicDetailsHeight = -1;
    private int stackedCardHeight = -1;
    private int stackOffset = -1;
    private int screenWidth = -1;
    private int contentWidth = -1;
    private int settingsHeight = -1;
    /**
     * Both offsets read as 0 until a value has been set.
     */
    private float offset = -1;
    private float swipeOffset = -1;

    /**
     * Only stored and returned here. Nothing in this class reads them.
     */
    private boolean animating = false;
    private boolean paused = false;



    public CardDimensions() {
        super();
    }

    /**
     * Creates the instance lazily on the first call and returns the same one after that.
     */
    public static CardDimensions getInstance() {
        if(instance == null) {
            instance = new CardDimensions();
        }
        return instance;
    }


    /**
     * Return height (px) of card view.
     *
     * @param context used to resolve dimensions
     * @return card height
     */
    public int getCardHeight(Context context) {
        // Example: screen 1920, status bar 75 and tab bar 168 give 1677 px.
        float tabBarHeight = (tabBarShown && tabBarEnabled) ? context.getResources().getDimension(R.dimen.tab_size) : 0;
        this.cardHeight = ViewUtils.getScreenHeight() -
                VelrevioUtils.getStatusBarHeight(context) - (int) tabBarHeight;

        // On API 21 and lower the bottom margin is also removed. The compound subtraction
        // truncates the float result back to int.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            this.cardHeight -= context.getResources().getDimension(R.dimen.cardview_bottom_margin);
        }
        return this.cardHeight;
    }

    /**
     * Returns the scaled height (px) of card view
     *
     * @param context used to resolve dimensions
     * @return scaled card height
     */
    public int getScaledCardHeight(Context context) {
        // Writes the same cardHeight field as getCardHeight, so the field holds whichever height
        // was computed last. Unlike getCardHeight, this never subtracts the bottom margin.
        float tabBarHeight = (tabBarShown && tabBarEnabled) ? context.getResources().getDimension(R.dimen.tab_size) : 0;
        this.cardHeight = ViewUtils.getScreenHeight() -
                VelrevioUtils.getStatusBarHeight(context) - (int) tabBarHeight;

        // Scaling applies only when a current tab exists and it is the discovery tab, e.g. 1677 *
        // 0.97 = 1626.69, stored as 1626.
        if(UiUtils.getCurrentTab() != null && UiUtils.isDiscoveryTab()) {
            this.cardHeight *= scaleFactor;
        }
        return this.cardHeight;
    }

    public int getCardTop(Context context) {
        int cardHeight = getCardHeight(context);

        if (!tabBarEnabled) {
            cardHeight -= context.getResources().getDimension(R.dimen.tab_size);
        }

        // Uses the same condition as the other getters, so a hidden or disabled tab bar adds
        // nothing here.
        float tabHeight = (tabBarShown && tabBarEnabled) ? context.getResources().getDimension(R.dimen.tab_size) : 0;

        // The collection tab formula skips the tab height. The int cast binds before the division,
        // so a half size of 25.5 px adds 25 / 2 = 12.
        if (UiUtils.getCurrentTab() != null && UiUtils.isCollectionTab()) {
            this.cardTop = (ViewUtils.getScreenHeight() -
                    VelrevioUtils.getStatusBarHeight(context) - getBasicDetailsHeight(context)) +
                    (int) context.getResources().getDimension(R.dimen.like_button_half_size) / 2;
        } else if (UiUtils.getCurrentTab() != null && UiUtils.isConfigurationTab()) {
            // The configuration tab returns early, so its card top is neither scaled nor moved by
            // half the like button.
            this.cardTop = ViewUtils.getScreenHeight() - (int) tabHeight - getCachedSettingsHeight(context);
            return this.cardTop;
        } else {
            // Default case: the space left under the tab bar, the status bar and the basic details
            // block.
            this.cardTop = ViewUtils.getScreenHeight() - (int) tabHeight -
                    VelrevioUtils.getStatusBarHeight(context) -
                    getBasicDetailsHeight(context);
        }

        //Add half like button height; only the returned value is scaled
        this.cardTop += getLikeButtonWidth(context) / 2;
        // The stored cardTop keeps the unscaled value and only the returned value is scaled, e.g.
        // 1000 is stored and 970 is returned.
        return (int) (this.cardTop * scaleFactor);
    }

    public int getContentHeight(Context context) {
        // Inflates a fresh detached layout on every call just to measure one block, so this is not
        // cheap to call repeatedly.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout cardContentView = (RelativeLayout) layoutInflater.
                inflate(R.layout.v_card_content_details, null).findViewById(R.id.vg_rl_card_basic_details);
        float tabBarHeight = (tabBarShown && tabBarEnabled) ? context.getResources().getDimension(R.dimen.tab_size) : 0;
        return ViewUtils.getScreenHeight() - (int) tabBarHeight -
                VelrevioUtils.getStatusBarHeight(context) - ViewUtils.measureHeight(cardContentView);
    }

    /**
     * @param context used to resolve dimensions
     * @return The screen height minus the tab bar, the status bar and the settings bar with its search option hidden
     */
    public int getAvailableHeight(Context context) {
        float tabBarHeight = (tabBarShown && tabBarEnabled) ? context.getResources().getDimension(R.dimen.tab_size) : 0;

        return ViewUtils.getScreenHeight() - (int) tabBarHeight -
                VelrevioUtils.getStatusBarHeight(context)
                - getSettingsHeightHidden(context);
    }

    public int getTabBarHeight(Context context) {
        return (tabBarShown && tabBarEnabled) ? (int) context.getResources().getDimension(R.dimen.tab_size) : 0;
    }

    /**
     * Returns the measured height of the bt_liker view. getCardTop and getStackOffset add half of
     * it.
     */
    public int getLikeButtonWidth(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageView likeButton = (ImageView) layoutInflater.
                inflate(R.layout.v_card_content_details, null).findViewById(R.id.bt_liker);
        return ViewUtils.measureHeight(likeButton);
    }


    /**
     * Returns the measured height of the card's basic details view
     */
    public int getBasicDetailsHeight(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recomputed on every call, and the result overwrites the basicDetailsHeight field.
        this.basicDetailsHeight = ViewUtils.measureHeight(
                (RelativeLayout) layoutInflater.inflate(R.layout.v_card_content_details, null).findViewById(R.id.vg_card_basic_details));
        return basicDetailsHeight;
    }

    /**
     * The search preferences option and the first divider are set to GONE before measuring, so the
     * result leaves out their height. The result is stored in the same basicDetailsHeight field.
     */
    public int getSettingsHeightHidden(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout settingsBar = (LinearLayout)layoutInflater.inflate(R.layout.fr_configuration, null).
                findViewById(R.id.vg_settings);

        ((SettingsOption)settingsBar.findViewById(R.id.so_settings_search_preferences)).setVisibility(View.GONE);
        settingsBar.findViewById(R.id.vw_first_settings_option_divider).setVisibility(View.GONE);

        this.basicDetailsHeight = ViewUtils.measureHeight(settingsBar);

        return this.basicDetailsHeight;
    }

    public int getSettingsBarHeight(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout settingsBar = (LinearLayout)layoutInflater.inflate(R.layout.fr_configuration, null).
                findViewById(R.id.vg_settings);

        // Below API 21 the status bar height is added to the measured settings bar height.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.basicDetailsHeight = ViewUtils.measureHeight(settingsBar) + VelrevioUtils.getStatusBarHeight(context);
        }
        else {
            this.basicDetailsHeight = ViewUtils.measureHeight(settingsBar);
        }
        return this.basicDetailsHeight;
    }

    /**
     * Measured only once. Neither tab bar setter resets settingsHeight, so the first measurement
     * is kept for the life of the instance.
     */
    public int getCachedSettingsHeight(Context context) {
        if(settingsHeight == -1) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout settingsBar = (LinearLayout)layoutInflater.inflate(R.layout.fr_configuration, null).
                    findViewById(R.id.vg_settings);

            this.settingsHeight = ViewUtils.measureHeight(settingsBar);
        }
        return this.settingsHeight;
    }


    /**
     * Example: card height 1677 gives 1425. The value is kept until a tab bar flag changes.
     */
    public int getStackedCardHeight(Context context) {
        if (this.stackedCardHeight == -1) {
            this.stackedCardHeight = (int)(getCardHeight(context) * stackFactor);
        }
        return this.stackedCardHeight;
    }

    /**
     * Example: 1677 * 0.4 = 670.8, truncated to 670, plus a 100 px like button / 2 = 720.
     */
    public int getStackOffset(Context context) {
        if (this.stackOffset == -1) {
            this.stackOffset = (int)(getCardHeight(context) * offsetFactor);
            this.stackOffset += getLikeButtonWidth(context)/2;
        }
        return this.stackOffset;
    }


    /**
     * Card content width (px): screen width minus the card side paddings and the vertical line margins.
     *
     * @return card content width
     */
    public int getCardContentWidth(Context context) {
        // Example: width 1080, side padding 16 and line margins 8 and 8 give 1080 - 32 - 16 =
        // 1032.
        if (this.contentWidth == -1) {
            this.contentWidth = (int) (getScreenWidth() - 2*context.getResources().getDimension(R.dimen.card_padding_sides) -
                    context.getResources().getDimension(R.dimen.vertical_line_right_margin) -
                    context.getResources().getDimension(R.dimen.vertical_line_left_margin));
        }
        return contentWidth;
    }


    /**
     * Eight screen widths, e.g. 8640 px for a 1080 px screen.
     */
    private int getOffsetMargin(Context context) {
        return getScreenWidth() * 8;
    }

    /**
     * Example: screen 1080 and content 1000 give (1080 - 1000) + 8640 = 8720.
     */
    public float getDragLimit(Context context, float contentWidth) {
        return ((float)getScreenWidth() - contentWidth) + getOffsetMargin(context);
    }

    /**
     * Setting -1 through setOffset makes the next read return 0.
     */
    public float getOffset() {
        if (this.offset == -1) {
            this.offset = 0;
        }
        return this.offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    /**
     * Cached after the first read and cleared when a tab bar flag changes.
     */
    public int getScreenWidth() {
        if (this.screenWidth == -1) {
            this.screenWidth = ViewUtils.getScreenWidth();
        }
        return this.screenWidth;
    }

    /**
     * Resets only when the value actually changes. settingsHeight, swipeOffset and the animating
     * and paused flags are left as they are.
     */
    public void setTabBarShown(boolean tabBarShown) {
        if (this.tabBarShown != tabBarShown) {
            this.tabBarShown = tabBarShown;
            this.cardHeight = -1;
            this.cardTop = -1;
            this.basicDetailsHeight = -1;
            this.stackedCardHeight = -1;
            this.stackOffset = -1;
            this.screenWidth = -1;
            this.contentWidth = -1;
            this.offset = -1;
        }
    }

    /**
     * Resets the same fields as setTabBarShown, and only when the value changes.
     */
    public void setTabBarEnabled(boolean tabBarEnabled) {
        if (this.tabBarEnabled != tabBarEnabled) {
            this.tabBarEnabled = tabBarEnabled;
            this.cardHeight = -1;
            this.cardTop = -1;
            this.basicDetailsHeight = -1;
            this.stackedCardHeight = -1;
            this.stackOffset = -1;
            this.screenWidth = -1;
            this.contentWidth = -1;
            this.offset = -1;
        }
    }


    /**
     * Gets the offset of the swipe event
     *
     * @return Swipe offset
     */
    public float getSwipeOffset() {
        // -1 means unset, and an unset offset reads as 0.
        if(this.swipeOffset == -1) {
            this.swipeOffset = 0;
        }
        return swipeOffset;
    }

    /**
     * Sets the offset of the current swipe event
     *
     * @param swipeOffset Offset of the swipe event
     */
    public void setSwipeOffset(float swipeOffset) {
        this.swipeOffset = swipeOffset;
    }

    /**
     * Check if the card is currently animating
     *
     * @return Boolean value if the card is currently animating
     */
    public boolean isAnimating() {
        return this.animating;
    }

    /**
     * Sets the boolean value if the card is currently animating
     *
     * @param animating Boolean value if the card is currently animating
     */
    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * Check if the current view is paused
     *
     * @return Boolean value if the current view is paused
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * Sets the boolean value if the current view is paused
     *
     * @param paused Boolean value if the current view is paused
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * The next getCardTop call overwrites this value.
     */
    public void setCardTopValue(int value) {
        this.cardTop = value;
    }
}
