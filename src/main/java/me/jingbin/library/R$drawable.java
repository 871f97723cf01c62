/*
 * Holds one public static int for each drawable resource name: an identifier that Android resource
 * lookups accept, so the rest of the program can name images, backgrounds and animations by field.
 * The class carries only data. Its constructor is private and every other member is a static
 * field, so callers read values straight from the class, with no instance and no setup order.
 * Values rise strictly in declaration order, and that order also follows the alphabetical order of
 * the names, so no two fields share an identifier.
 */
package me.jingbin.library;

/**
 * Final and given only a private constructor, so it can't be subclassed or created from outside.
 * It serves purely as a namespace for the fields below.
 */
public final class R$drawable {
    /**
     * No code outside the class can call this, and the class has no instance state, so an object
     * of it would hold nothing.
     */
    private R$drawable() {
    }

    /**
     * These fields are static but not final, so under Java's rules they are not compile-time
     * constants. A reference such as R$drawable.abc_ab_share_pack_mtrl_alpha reads the field at
     * run time instead of having 2131230761 copied into the caller, and callers see whatever value
     * the field holds when they read it.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 2131230761;

    public static int abc_action_bar_item_background_material = 2131230762;

    public static int abc_btn_borderless_material = 2131230763;

    public static int abc_btn_check_material = 2131230764;

    public static int abc_btn_check_material_anim = 2131230765;

    public static int abc_btn_check_to_on_mtrl_000 = 2131230766;

    public static int abc_btn_check_to_on_mtrl_015 = 2131230767;

    public static int abc_btn_colored_material = 2131230768;

    public static int abc_btn_default_mtrl_shape = 2131230769;

    public static int abc_btn_radio_material = 2131230770;

    public static int abc_btn_radio_material_anim = 2131230771;

    public static int abc_btn_radio_to_on_mtrl_000 = 2131230772;

    public static int abc_btn_radio_to_on_mtrl_015 = 2131230773;

    public static int abc_btn_switch_to_on_mtrl_00001 = 2131230774;

    public static int abc_btn_switch_to_on_mtrl_00012 = 2131230775;

    public static int abc_cab_background_internal_bg = 2131230776;

    /**
     * Compare identifiers only for equality. The only guarantee across the class is that each
     * value is distinct and larger than the one declared before it.
     */
    public static int abc_cab_background_top_material = 2131230777;

    public static int abc_cab_background_top_mtrl_alpha = 2131230778;

    public static int abc_control_background_material = 2131230779;

    public static int abc_dialog_material_background = 2131230780;

    public static int abc_edit_text_material = 2131230781;

    public static int abc_ic_ab_back_material = 2131230782;

    public static int abc_ic_arrow_drop_right_black_24dp = 2131230783;

    public static int abc_ic_clear_material = 2131230784;

    public static int abc_ic_commit_search_api_mtrl_alpha = 2131230785;

    public static int abc_ic_go_search_api_material = 2131230786;

    public static int abc_ic_menu_copy_mtrl_am_alpha = 2131230787;

    public static int abc_ic_menu_cut_mtrl_alpha = 2131230788;

    public static int abc_ic_menu_overflow_material = 2131230789;

    public static int abc_ic_menu_paste_mtrl_am_alpha = 2131230790;

    public static int abc_ic_menu_selectall_mtrl_alpha = 2131230791;

    public static int abc_ic_menu_share_mtrl_alpha = 2131230792;

    public static int abc_ic_search_api_material = 2131230793;

    public static int abc_ic_voice_search_api_material = 2131230794;

    public static int abc_item_background_holo_dark = 2131230795;

    public static int abc_item_background_holo_light = 2131230796;

    public static int abc_list_divider_material = 2131230797;

    public static int abc_list_divider_mtrl_alpha = 2131230798;

    public static int abc_list_focused_holo = 2131230799;

    public static int abc_list_longpressed_holo = 2131230800;

    public static int abc_list_pressed_holo_dark = 2131230801;

    public static int abc_list_pressed_holo_light = 2131230802;

    public static int abc_list_selector_background_transition_holo_dark = 2131230803;

    public static int abc_list_selector_background_transition_holo_light = 2131230804;

    public static int abc_list_selector_disabled_holo_dark = 2131230805;

    public static int abc_list_selector_disabled_holo_light = 2131230806;

    public static int abc_list_selector_holo_dark = 2131230807;

    public static int abc_list_selector_holo_light = 2131230808;

    public static int abc_menu_hardkey_panel_mtrl_mult = 2131230809;

    public static int abc_popup_background_mtrl_mult = 2131230810;

    public static int abc_ratingbar_indicator_material = 2131230811;

    public static int abc_ratingbar_material = 2131230812;

    public static int abc_ratingbar_small_material = 2131230813;

    public static int abc_scrubber_control_off_mtrl_alpha = 2131230814;

    public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230815;

    public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230816;

    public static int abc_scrubber_primary_mtrl_alpha = 2131230817;

    public static int abc_scrubber_track_mtrl_alpha = 2131230818;

    public static int abc_seekbar_thumb_material = 2131230819;

    public static int abc_seekbar_tick_mark_material = 2131230820;

    public static int abc_seekbar_track_material = 2131230821;

    public static int abc_spinner_mtrl_am_alpha = 2131230822;

    public static int abc_spinner_textfield_background_material = 2131230823;

    /**
     * The values are ordered but not contiguous, so code must not derive one identifier from
     * another by offset. The previous field is 2131230823 and this one is 2131230826, a step of 3,
     * so adding 1 to the previous value would not reach this drawable.
     */
    public static int abc_switch_thumb_material = 2131230826;

    public static int abc_switch_track_mtrl_alpha = 2131230827;

    public static int abc_tab_indicator_material = 2131230828;

    public static int abc_tab_indicator_mtrl_alpha = 2131230829;

    public static int abc_text_cursor_material = 2131230830;

    /**
     * Another hole: abc_text_cursor_material is 2131230830 and this field is 2131230834, a step of
     * 4.
     */
    public static int abc_textfield_activated_mtrl_alpha = 2131230834;

    public static int abc_textfield_default_mtrl_alpha = 2131230835;

    public static int abc_textfield_search_activated_mtrl_alpha = 2131230836;

    public static int abc_textfield_search_default_mtrl_alpha = 2131230837;

    public static int abc_textfield_search_material = 2131230838;

    public static int abc_vector_test = 2131230839;

    /**
     * The step here is much larger, from 2131230839 on abc_vector_test to 2131230970. Names that
     * sort next to each other can still be far apart in value.
     */
    public static int avd_hide_password = 2131230970;

    public static int avd_show_password = 2131230971;

    public static int btn_checkbox_checked_mtrl = 2131231076;

    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231077;

    public static int btn_checkbox_unchecked_mtrl = 2131231078;

    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231079;

    public static int btn_radio_off_mtrl = 2131231080;

    public static int btn_radio_off_to_on_mtrl_animation = 2131231081;

    public static int btn_radio_on_mtrl = 2131231082;

    public static int btn_radio_on_to_off_mtrl_animation = 2131231083;

    /**
     * This field holds only a number like the rest. The drawable it names is fetched through it at
     * run time and is not stored in this class. Its place between the btn_ and design_ entries
     * follows the same alphabetical order.
     */
    public static int by_progress_rotate = 2131231084;

    public static int by_refresh_arrow = 2131231085;

    public static int design_fab_background = 2131231109;

    public static int design_ic_visibility = 2131231110;

    public static int design_ic_visibility_off = 2131231111;

    public static int design_password_eye = 2131231112;

    public static int design_snackbar_background = 2131231113;

    /**
     * Another hole: 2131231216 here, and the next field is 2131231223, a step of 7.
     */
    public static int ic_clock_black_24dp = 2131231216;

    public static int ic_keyboard_black_24dp = 2131231223;

    public static int ic_m3_chip_check = 2131231225;

    public static int ic_m3_chip_checked_circle = 2131231226;

    public static int ic_m3_chip_close = 2131231227;

    public static int ic_mtrl_checked_circle = 2131231228;

    public static int ic_mtrl_chip_checked_black = 2131231229;

    public static int ic_mtrl_chip_checked_circle = 2131231230;

    public static int ic_mtrl_chip_close_circle = 2131231231;

    /**
     * Entries with the m3_, material_ and mtrl_ prefixes follow in alphabetical order, each with
     * its own value. A similar name does not mean a shared or related identifier.
     */
    public static int m3_popupmenu_background_overlay = 2131231244;

    public static int m3_radiobutton_ripple = 2131231245;

    public static int m3_selection_control_ripple = 2131231246;

    public static int m3_tabs_background = 2131231247;

    public static int m3_tabs_line_indicator = 2131231248;

    public static int m3_tabs_rounded_line_indicator = 2131231249;

    public static int m3_tabs_transparent_background = 2131231250;

    public static int material_cursor_drawable = 2131231251;

    public static int material_ic_calendar_black_24dp = 2131231252;

    public static int material_ic_clear_black_24dp = 2131231253;

    public static int material_ic_edit_black_24dp = 2131231254;

    public static int material_ic_keyboard_arrow_left_black_24dp = 2131231255;

    public static int material_ic_keyboard_arrow_next_black_24dp = 2131231256;

    public static int material_ic_keyboard_arrow_previous_black_24dp = 2131231257;

    public static int material_ic_keyboard_arrow_right_black_24dp = 2131231258;

    public static int material_ic_menu_arrow_down_black_24dp = 2131231259;

    public static int material_ic_menu_arrow_up_black_24dp = 2131231260;

    public static int mtrl_dialog_background = 2131231272;

    public static int mtrl_dropdown_arrow = 2131231273;

    public static int mtrl_ic_arrow_drop_down = 2131231274;

    public static int mtrl_ic_arrow_drop_up = 2131231275;

    public static int mtrl_ic_cancel = 2131231276;

    /**
     * Another hole: mtrl_ic_cancel is 2131231276 and this field is 2131231280, a step of 4.
     */
    public static int mtrl_ic_error = 2131231280;

    public static int mtrl_navigation_bar_item_background = 2131231282;

    public static int mtrl_popupmenu_background = 2131231283;

    public static int mtrl_popupmenu_background_overlay = 2131231284;

    public static int mtrl_tabs_default_indicator = 2131231297;

    public static int navigation_empty_icon = 2131231298;

    public static int notification_action_background = 2131231299;

    public static int notification_bg = 2131231300;

    public static int notification_bg_low = 2131231301;

    public static int notification_bg_low_normal = 2131231302;

    public static int notification_bg_low_pressed = 2131231303;

    public static int notification_bg_normal = 2131231304;

    public static int notification_bg_normal_pressed = 2131231305;

    public static int notification_icon_background = 2131231306;

    public static int notification_template_icon_bg = 2131231308;

    public static int notification_template_icon_low_bg = 2131231309;

    public static int notification_tile_bg = 2131231310;

    public static int notify_panel_notification_icon_bg = 2131231311;

    /**
     * The tooltip entries close the alphabetical run. Like every field here, this one can be
     * passed wherever an int drawable identifier is expected.
     */
    public static int tooltip_frame_dark = 2131231383;

    /**
     * This is the last and highest value in the class, 2131231384. The first is 2131230761, so the
     * values span 623 numbers, yet only 142 fields are declared. The sequence therefore has holes,
     * and no count or index of fields maps to an identifier.
     */
    public static int tooltip_frame_light = 2131231384;
}
