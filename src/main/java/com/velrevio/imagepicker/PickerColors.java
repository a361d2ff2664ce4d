/*
 * Holds integer ids for color resources, mixing the picker's own picker_ colors with support
 * library and material ones, so code can name a color by field rather than by number.
 */
package com.velrevio.imagepicker;

/**
 * Color resource ids
 */
public final class PickerColors {

    /**
     * Fields with a literal initializer are compile-time constants that javac copies into every
     * class reading them, so changing a value here has no effect on those classes until they are
     * recompiled.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131689717;
    public static final int abc_background_cache_hint_selector_material_light = 2131689718;
    public static final int abc_color_highlight_material = 2131689719;
    /**
     * The ids do not follow the alphabetical order of the names: this 2131689476 is lower than the
     * 2131689719 just above it, so no code may assume the values are sorted or contiguous.
     */
    public static final int abc_input_method_navigation_guard = 2131689476;
    public static final int abc_primary_text_disable_only_material_dark = 2131689720;
    public static final int abc_primary_text_disable_only_material_light = 2131689721;
    public static final int abc_primary_text_material_dark = 2131689722;
    public static final int abc_primary_text_material_light = 2131689723;
    public static final int abc_search_url_text = 2131689724;
    public static final int abc_search_url_text_normal = 2131689477;
    public static final int abc_search_url_text_pressed = 2131689478;
    public static final int abc_search_url_text_selected = 2131689479;
    public static final int abc_secondary_text_material_dark = 2131689725;
    public static final int abc_secondary_text_material_light = 2131689726;
    public static final int accent_material_dark = 2131689480;
    public static final int accent_material_light = 2131689481;
    public static final int background_floating_material_dark = 2131689483;
    public static final int background_floating_material_light = 2131689484;
    public static final int background_material_dark = 2131689485;
    public static final int background_material_light = 2131689486;
    /**
     * Blank final with no initializer, set in the static block below. That makes this field,
     * default_status_bar and default_toolbar not compile-time constants: they are read at run time
     * and cannot be used as switch case labels.
     */
    public static final int black;
    public static final int bright_foreground_disabled_material_dark = 2131689508;
    public static final int bright_foreground_disabled_material_light = 2131689509;
    public static final int bright_foreground_inverse_material_dark = 2131689510;
    public static final int bright_foreground_inverse_material_light = 2131689511;
    public static final int bright_foreground_material_dark = 2131689512;
    public static final int bright_foreground_material_light = 2131689513;
    public static final int button_material_dark = 2131689523;
    public static final int button_material_light = 2131689524;
    public static final int cardview_dark_background = 2131689527;
    public static final int cardview_light_background = 2131689528;
    public static final int cardview_shadow_end_color = 2131689529;
    public static final int cardview_shadow_start_color = 2131689530;
    public static final int default_status_bar;
    public static final int default_toolbar;
    public static final int design_fab_shadow_end_color = 2131689592;
    public static final int design_fab_shadow_mid_color = 2131689593;
    public static final int design_fab_shadow_start_color = 2131689594;
    public static final int design_fab_stroke_end_inner_color = 2131689595;
    public static final int design_fab_stroke_end_outer_color = 2131689596;
    public static final int design_fab_stroke_top_inner_color = 2131689597;
    public static final int design_fab_stroke_top_outer_color = 2131689598;
    public static final int design_snackbar_background_color = 2131689599;
    public static final int design_textinput_error_color = 2131689600;
    public static final int dim_foreground_disabled_material_dark = 2131689601;
    public static final int dim_foreground_disabled_material_light = 2131689602;
    public static final int dim_foreground_material_dark = 2131689603;
    public static final int dim_foreground_material_light = 2131689604;
    public static final int foreground_material_dark = 2131689605;
    public static final int foreground_material_light = 2131689606;
    public static final int highlighted_text_material_dark = 2131689631;
    public static final int highlighted_text_material_light = 2131689632;
    public static final int hint_foreground_material_dark = 2131689633;
    public static final int hint_foreground_material_light = 2131689634;
    public static final int material_blue_grey_800 = 2131689637;
    public static final int material_blue_grey_900 = 2131689638;
    public static final int material_blue_grey_950 = 2131689639;
    public static final int material_deep_teal_200 = 2131689640;
    public static final int material_deep_teal_500 = 2131689641;
    public static final int material_grey_100 = 2131689642;
    public static final int material_grey_300 = 2131689643;
    public static final int material_grey_50 = 2131689644;
    public static final int material_grey_600 = 2131689645;
    public static final int material_grey_800 = 2131689646;
    public static final int material_grey_850 = 2131689647;
    public static final int material_grey_900 = 2131689648;
    public static final int picker_black_opaque = 2131689664;
    public static final int picker_crop_frame = 2131689665;
    public static final int primary_dark_material_dark = 2131689668;
    public static final int primary_dark_material_light = 2131689669;
    public static final int primary_material_dark = 2131689670;
    public static final int primary_material_light = 2131689671;
    public static final int primary_text_default_material_dark = 2131689672;
    public static final int primary_text_default_material_light = 2131689673;
    public static final int primary_text_disabled_material_dark = 2131689674;
    public static final int primary_text_disabled_material_light = 2131689675;
    public static final int ripple_material_dark = 2131689679;
    public static final int ripple_material_light = 2131689680;
    public static final int secondary_text_default_material_dark = 2131689681;
    public static final int secondary_text_default_material_light = 2131689682;
    public static final int secondary_text_disabled_material_dark = 2131689683;
    public static final int secondary_text_disabled_material_light = 2131689684;
    public static final int switch_thumb_disabled_material_dark = 2131689685;
    public static final int switch_thumb_disabled_material_light = 2131689686;
    public static final int switch_thumb_material_dark = 2131689734;
    public static final int switch_thumb_material_light = 2131689735;
    public static final int switch_thumb_normal_material_dark = 2131689687;
    public static final int switch_thumb_normal_material_light = 2131689688;
    public static final int white = 2131689711;
    public static final int white_opaque = 2131689714;

    static {
        black = 2131689488;
        default_status_bar = 2131689586;
        default_toolbar = 2131689590;
    }

}
