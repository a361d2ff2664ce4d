/*
 * Holds integer ids for dimension resources, the picker_ sizes for cards, margins, text and the
 * crop frame alongside support library and design ones, so code can name a dimension by field
 * rather than by number.
 */
package com.velrevio.imagepicker;

/**
 * Dimension resource ids
 */
public final class PickerDimens {

    /**
     * Fields with a literal initializer are compile-time constants that javac copies into each
     * class reading them, so a changed value reaches those classes only after they are recompiled.
     */
    public static final int abc_action_bar_content_inset_material = 2131427341;
    /**
     * The ids are not in name order: this 2131427329 lies below the 2131427341 above it, and the
     * next one jumps back up to 2131427342, so no code may rely on sorted or contiguous values.
     */
    public static final int abc_action_bar_default_height_material = 2131427329;
    public static final int abc_action_bar_default_padding_end_material = 2131427342;
    public static final int abc_action_bar_default_padding_start_material = 2131427343;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131427363;
    public static final int abc_action_bar_overflow_padding_end_material = 2131427364;
    public static final int abc_action_bar_overflow_padding_start_material = 2131427365;
    public static final int abc_action_bar_progress_bar_size = 2131427330;
    public static final int abc_action_bar_stacked_max_height = 2131427366;
    public static final int abc_action_bar_stacked_tab_max_width = 2131427367;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131427368;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131427369;
    public static final int abc_action_button_min_height_material = 2131427370;
    public static final int abc_action_button_min_width_material = 2131427371;
    public static final int abc_action_button_min_width_overflow_material = 2131427372;
    public static final int abc_alert_dialog_button_bar_height = 2131427328;
    public static final int abc_button_inset_horizontal_material = 2131427373;
    public static final int abc_button_inset_vertical_material = 2131427374;
    public static final int abc_button_padding_horizontal_material = 2131427375;
    public static final int abc_button_padding_vertical_material = 2131427376;
    public static final int abc_config_prefDialogWidth = 2131427333;
    public static final int abc_control_corner_material = 2131427377;
    public static final int abc_control_inset_material = 2131427378;
    public static final int abc_control_padding_material = 2131427379;
    public static final int abc_dialog_fixed_height_major = 2131427334;
    public static final int abc_dialog_fixed_height_minor = 2131427335;
    public static final int abc_dialog_fixed_width_major = 2131427336;
    public static final int abc_dialog_fixed_width_minor = 2131427337;
    public static final int abc_dialog_list_padding_vertical_material = 2131427380;
    public static final int abc_dialog_min_width_major = 2131427338;
    public static final int abc_dialog_min_width_minor = 2131427339;
    public static final int abc_dialog_padding_material = 2131427381;
    public static final int abc_dialog_padding_top_material = 2131427382;
    public static final int abc_disabled_alpha_material_dark = 2131427383;
    public static final int abc_disabled_alpha_material_light = 2131427384;
    public static final int abc_dropdownitem_icon_width = 2131427385;
    public static final int abc_dropdownitem_text_padding_left = 2131427386;
    public static final int abc_dropdownitem_text_padding_right = 2131427387;
    public static final int abc_edit_text_inset_bottom_material = 2131427388;
    public static final int abc_edit_text_inset_horizontal_material = 2131427389;
    public static final int abc_edit_text_inset_top_material = 2131427390;
    public static final int abc_floating_window_z = 2131427391;
    public static final int abc_list_item_padding_horizontal_material = 2131427392;
    public static final int abc_panel_menu_list_width = 2131427393;
    public static final int abc_search_view_preferred_width = 2131427394;
    public static final int abc_search_view_text_min_width = 2131427340;
    public static final int abc_seekbar_track_background_height_material = 2131427395;
    public static final int abc_seekbar_track_progress_height_material = 2131427396;
    public static final int abc_select_dialog_padding_start_material = 2131427397;
    public static final int abc_switch_padding = 2131427351;
    public static final int abc_text_size_body_1_material = 2131427398;
    public static final int abc_text_size_body_2_material = 2131427399;
    public static final int abc_text_size_button_material = 2131427400;
    public static final int abc_text_size_caption_material = 2131427401;
    public static final int abc_text_size_display_1_material = 2131427402;
    public static final int abc_text_size_display_2_material = 2131427403;
    public static final int abc_text_size_display_3_material = 2131427404;
    public static final int abc_text_size_display_4_material = 2131427405;
    public static final int abc_text_size_headline_material = 2131427406;
    public static final int abc_text_size_large_material = 2131427407;
    public static final int abc_text_size_medium_material = 2131427408;
    public static final int abc_text_size_menu_material = 2131427409;
    public static final int abc_text_size_small_material = 2131427410;
    public static final int abc_text_size_subhead_material = 2131427411;
    public static final int abc_text_size_subtitle_material_toolbar = 2131427331;
    public static final int abc_text_size_title_material = 2131427412;
    public static final int abc_text_size_title_material_toolbar = 2131427332;
    public static final int cardview_compat_inset_shadow = 2131427486;
    public static final int cardview_default_elevation = 2131427487;
    public static final int cardview_default_radius = 2131427488;
    public static final int design_appbar_elevation = 2131427562;
    public static final int design_fab_border_width = 2131427563;
    public static final int design_fab_content_size = 2131427564;
    public static final int design_fab_elevation = 2131427565;
    public static final int design_fab_size_mini = 2131427566;
    public static final int design_fab_size_normal = 2131427567;
    public static final int design_fab_translation_z_pressed = 2131427568;
    public static final int design_navigation_elevation = 2131427569;
    public static final int design_navigation_icon_padding = 2131427570;
    public static final int design_navigation_icon_size = 2131427571;
    public static final int design_navigation_max_width = 2131427572;
    public static final int design_navigation_padding_bottom = 2131427573;
    public static final int design_navigation_padding_top_default = 2131427357;
    public static final int design_navigation_separator_vertical_padding = 2131427574;
    public static final int design_snackbar_action_inline_max_width = 2131427344;
    public static final int design_snackbar_background_corner_radius = 2131427345;
    public static final int design_snackbar_elevation = 2131427575;
    public static final int design_snackbar_extra_spacing_horizontal = 2131427346;
    public static final int design_snackbar_max_width = 2131427347;
    public static final int design_snackbar_min_width = 2131427348;
    public static final int design_snackbar_padding_horizontal = 2131427576;
    public static final int design_snackbar_padding_vertical = 2131427577;
    public static final int design_snackbar_padding_vertical_2lines = 2131427349;
    public static final int design_snackbar_text_size = 2131427578;
    public static final int design_tab_max_width = 2131427579;
    public static final int design_tab_scrollable_min_width = 2131427350;
    public static final int design_tab_text_size = 2131427580;
    public static final int design_tab_text_size_2line = 2131427581;
    public static final int disabled_alpha_material_dark = 2131427585;
    public static final int disabled_alpha_material_light = 2131427586;
    public static final int highlight_alpha_material_colored = 2131427599;
    public static final int highlight_alpha_material_dark = 2131427600;
    public static final int highlight_alpha_material_light = 2131427601;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131427615;
    public static final int notification_large_icon_height = 2131427659;
    public static final int notification_large_icon_width = 2131427660;
    public static final int notification_subtext_size = 2131427662;
    public static final int picker_card_corner_radius = 2131427669;
    /**
     * Blank final assigned in the static block below, so unlike its neighbours it is read at run
     * time and cannot be a switch case label.
     */
    public static final int picker_cards_separation;
    public static final int picker_margin_m = 2131427671;
    public static final int picker_margin_s = 2131427672;
    public static final int picker_photo_crop_handle_size = 2131427673;
    public static final int picker_photo_crop_min_frame_size = 2131427674;
    public static final int picker_photo_crop_touch_padding = 2131427675;
    public static final int picker_text_l = 2131427676;
    public static final int picker_text_m = 2131427677;
    public static final int picker_text_s = 2131427678;
    public static final int picker_text_xs = 2131427679;

    static {
        picker_cards_separation = 2131427670;
    }

}
