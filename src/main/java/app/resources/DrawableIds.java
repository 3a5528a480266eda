/*
 * Holds a fixed table of named int identifiers for drawables, one public static final field per
 * name, with no methods and no instance state. Every value shares the upper bits 0x7f08, and names
 * run in alphabetical order with strictly increasing values, so no two fields share a number. Most
 * fields have literal initializers and are compile-time constants. Four fields are blank finals
 * filled in by the static block at the end, which changes how callers compile against them but not
 * what they read at run time.
 */
package app.resources;

/**
 * Nothing in the class computes or checks these numbers, so adding or renaming a drawable means
 * writing its value by hand. To keep the present ordering, the new value must fall between its
 * alphabetical neighbours and must not repeat any existing value.
 */
public final class DrawableIds   {
    /**
     * The abc_ entries run without a gap from 0x7f080029 to 0x7f080077. That is 79 fields for 79
     * consecutive values (0x77 - 0x29 + 1 = 0x4f = 79), so no value in that range is free for a
     * new name.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080029;
    public static final int abc_action_bar_item_background_material = 0x7f08002a;
    public static final int abc_btn_borderless_material = 0x7f08002b;
    public static final int abc_btn_check_material = 0x7f08002c;
    public static final int abc_btn_check_material_anim = 0x7f08002d;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08002e;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08002f;
    public static final int abc_btn_colored_material = 0x7f080030;
    public static final int abc_btn_default_mtrl_shape = 0x7f080031;
    public static final int abc_btn_radio_material = 0x7f080032;
    public static final int abc_btn_radio_material_anim = 0x7f080033;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080034;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080035;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080036;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080037;
    public static final int abc_cab_background_internal_bg = 0x7f080038;
    public static final int abc_cab_background_top_material = 0x7f080039;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f08003a;
    public static final int abc_control_background_material = 0x7f08003b;
    public static final int abc_dialog_material_background = 0x7f08003c;
    public static final int abc_edit_text_material = 0x7f08003d;
    public static final int abc_ic_ab_back_material = 0x7f08003e;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08003f;
    public static final int abc_ic_clear_material = 0x7f080040;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080041;
    public static final int abc_ic_go_search_api_material = 0x7f080042;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080043;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080044;
    public static final int abc_ic_menu_overflow_material = 0x7f080045;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080046;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080047;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080048;
    public static final int abc_ic_search_api_material = 0x7f080049;
    public static final int abc_ic_voice_search_api_material = 0x7f08004a;
    public static final int abc_item_background_holo_dark = 0x7f08004b;
    public static final int abc_item_background_holo_light = 0x7f08004c;
    public static final int abc_list_divider_material = 0x7f08004d;
    public static final int abc_list_divider_mtrl_alpha = 0x7f08004e;
    public static final int abc_list_focused_holo = 0x7f08004f;
    public static final int abc_list_longpressed_holo = 0x7f080050;
    public static final int abc_list_pressed_holo_dark = 0x7f080051;
    public static final int abc_list_pressed_holo_light = 0x7f080052;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080053;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080054;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080055;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080056;
    public static final int abc_list_selector_holo_dark = 0x7f080057;
    public static final int abc_list_selector_holo_light = 0x7f080058;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080059;
    public static final int abc_popup_background_mtrl_mult = 0x7f08005a;
    public static final int abc_ratingbar_indicator_material = 0x7f08005b;
    public static final int abc_ratingbar_material = 0x7f08005c;
    public static final int abc_ratingbar_small_material = 0x7f08005d;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08005e;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08005f;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080060;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080061;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080062;
    public static final int abc_seekbar_thumb_material = 0x7f080063;
    public static final int abc_seekbar_tick_mark_material = 0x7f080064;
    public static final int abc_seekbar_track_material = 0x7f080065;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f080066;
    public static final int abc_spinner_textfield_background_material = 0x7f080067;
    public static final int abc_star_black_48dp = 0x7f080068;
    public static final int abc_star_half_black_48dp = 0x7f080069;
    public static final int abc_switch_thumb_material = 0x7f08006a;
    public static final int abc_switch_track_mtrl_alpha = 0x7f08006b;
    public static final int abc_tab_indicator_material = 0x7f08006c;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f08006d;
    public static final int abc_text_cursor_material = 0x7f08006e;
    public static final int abc_text_select_handle_left_mtrl = 0x7f08006f;
    public static final int abc_text_select_handle_middle_mtrl = 0x7f080070;
    public static final int abc_text_select_handle_right_mtrl = 0x7f080071;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080072;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080073;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080074;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080075;
    public static final int abc_textfield_search_material = 0x7f080076;
    public static final int abc_vector_test = 0x7f080077;
    /**
     * The jump from 0x7f080077 to 0x7f08015e means no field here uses the values 0x7f080078
     * through 0x7f08015d.
     */
    public static final int avd_hide_password = 0x7f08015e;
    public static final int avd_show_password = 0x7f08015f;
    /**
     * The eight btn_ fields take 0x7f08016b through 0x7f080172 in order; 0x7f080160 to 0x7f08016a
     * has no field.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f08016b;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08016c;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f08016d;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08016e;
    public static final int btn_radio_off_mtrl = 0x7f08016f;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080170;
    public static final int btn_radio_on_mtrl = 0x7f080171;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080172;
    /**
     * The design_ fields fill 0x7f0801db through 0x7f0801df consecutively.
     */
    public static final int design_fab_background = 0x7f0801db;
    public static final int design_ic_visibility = 0x7f0801dc;
    public static final int design_ic_visibility_off = 0x7f0801dd;
    public static final int design_password_eye = 0x7f0801de;
    public static final int design_snackbar_background = 0x7f0801df;
    /**
     * Blank final with no initializer: the language requires exactly one assignment, which the
     * static block makes. Because it is not a constant expression, code in other classes reads the
     * field at run time. That read triggers class initialization, so callers never see the default
     * 0.
     */
    public static final int ic_ag;
    /**
     * Even though ic_ag is assigned later in the static block, its value 0x7f08025e still falls
     * between design_snackbar_background (0x7f0801df) and this field's 0x7f080261. The ascending
     * order therefore holds across both kinds of field.
     */
    public static final int ic_arrow_back_black_24 = 0x7f080261;
    public static final int ic_clear_black_24 = 0x7f08026f;
    public static final int ic_clock_black_24dp = 0x7f080270;
    public static final int ic_keyboard_black_24dp = 0x7f080299;
    public static final int ic_m3_chip_check = 0x7f08029c;
    public static final int ic_m3_chip_checked_circle = 0x7f08029d;
    public static final int ic_m3_chip_close = 0x7f08029e;
    public static final int ic_mtrl_checked_circle = 0x7f080326;
    public static final int ic_mtrl_chip_checked_black = 0x7f080327;
    public static final int ic_mtrl_chip_checked_circle = 0x7f080328;
    public static final int ic_mtrl_chip_close_circle = 0x7f080329;
    /**
     * Assigned 0x7f08032a in the static block, which sits between ic_mtrl_chip_close_circle
     * (0x7f080329) and ic_search_black_24 (0x7f08032c). As a non-constant field it cannot be used
     * as a switch case label or as an annotation element value, unlike its literal neighbours.
     */
    public static final int ic_ot;
    public static final int ic_search_black_24 = 0x7f08032c;
    /**
     * The m3_ fields take 0x7f080371 through 0x7f08037b, and the material_ fields continue
     * straight on from 0x7f08037c to 0x7f080385, giving 21 consecutive values across the two
     * prefixes.
     */
    public static final int m3_avd_hide_password = 0x7f080371;
    public static final int m3_avd_show_password = 0x7f080372;
    public static final int m3_bottom_sheet_drag_handle = 0x7f080373;
    public static final int m3_password_eye = 0x7f080374;
    public static final int m3_popupmenu_background_overlay = 0x7f080375;
    public static final int m3_radiobutton_ripple = 0x7f080376;
    public static final int m3_selection_control_ripple = 0x7f080377;
    public static final int m3_tabs_background = 0x7f080378;
    public static final int m3_tabs_line_indicator = 0x7f080379;
    public static final int m3_tabs_rounded_line_indicator = 0x7f08037a;
    public static final int m3_tabs_transparent_background = 0x7f08037b;
    public static final int material_cursor_drawable = 0x7f08037c;
    public static final int material_ic_calendar_black_24dp = 0x7f08037d;
    public static final int material_ic_clear_black_24dp = 0x7f08037e;
    public static final int material_ic_edit_black_24dp = 0x7f08037f;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f080380;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f080381;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080382;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f080383;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f080384;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f080385;
    /**
     * The mtrl_ fields occupy 0x7f0803ab through 0x7f0803cf with no gap. That is 37 values for 37
     * names (0x3cf - 0x3ab + 1 = 37).
     */
    public static final int mtrl_bottomsheet_drag_handle = 0x7f0803ab;
    public static final int mtrl_checkbox_button = 0x7f0803ac;
    public static final int mtrl_checkbox_button_checked_unchecked = 0x7f0803ad;
    public static final int mtrl_checkbox_button_icon = 0x7f0803ae;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f0803af;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f0803b0;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f0803b1;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f0803b2;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f0803b3;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f0803b4;
    public static final int mtrl_checkbox_button_unchecked_checked = 0x7f0803b5;
    public static final int mtrl_dialog_background = 0x7f0803b6;
    public static final int mtrl_dropdown_arrow = 0x7f0803b7;
    public static final int mtrl_ic_arrow_drop_down = 0x7f0803b8;
    public static final int mtrl_ic_arrow_drop_up = 0x7f0803b9;
    public static final int mtrl_ic_cancel = 0x7f0803ba;
    public static final int mtrl_ic_check_mark = 0x7f0803bb;
    public static final int mtrl_ic_checkbox_checked = 0x7f0803bc;
    public static final int mtrl_ic_checkbox_unchecked = 0x7f0803bd;
    public static final int mtrl_ic_error = 0x7f0803be;
    public static final int mtrl_ic_indeterminate = 0x7f0803bf;
    public static final int mtrl_navigation_bar_item_background = 0x7f0803c0;
    public static final int mtrl_popupmenu_background = 0x7f0803c1;
    public static final int mtrl_popupmenu_background_overlay = 0x7f0803c2;
    public static final int mtrl_switch_thumb = 0x7f0803c3;
    public static final int mtrl_switch_thumb_checked = 0x7f0803c4;
    public static final int mtrl_switch_thumb_checked_pressed = 0x7f0803c5;
    public static final int mtrl_switch_thumb_checked_unchecked = 0x7f0803c6;
    public static final int mtrl_switch_thumb_pressed = 0x7f0803c7;
    public static final int mtrl_switch_thumb_pressed_checked = 0x7f0803c8;
    public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f0803c9;
    public static final int mtrl_switch_thumb_unchecked = 0x7f0803ca;
    public static final int mtrl_switch_thumb_unchecked_checked = 0x7f0803cb;
    public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f0803cc;
    public static final int mtrl_switch_track = 0x7f0803cd;
    public static final int mtrl_switch_track_decoration = 0x7f0803ce;
    public static final int mtrl_tabs_default_indicator = 0x7f0803cf;
    /**
     * No field here uses 0x7f0803d0, 0x7f0803d2, 0x7f0803d3 or 0x7f0803dc. The notification_ run
     * covers 0x7f0803d4 to 0x7f0803db, then resumes at 0x7f0803dd.
     */
    public static final int navigation_empty_icon = 0x7f0803d1;
    public static final int notification_action_background = 0x7f0803d4;
    public static final int notification_bg = 0x7f0803d5;
    public static final int notification_bg_low = 0x7f0803d6;
    public static final int notification_bg_low_normal = 0x7f0803d7;
    public static final int notification_bg_low_pressed = 0x7f0803d8;
    public static final int notification_bg_normal = 0x7f0803d9;
    public static final int notification_bg_normal_pressed = 0x7f0803da;
    public static final int notification_icon_background = 0x7f0803db;
    public static final int notification_template_icon_bg = 0x7f0803dd;
    public static final int notification_template_icon_low_bg = 0x7f0803de;
    public static final int notification_tile_bg = 0x7f0803df;
    public static final int notify_panel_notification_icon_bg = 0x7f0803e0;
    /**
     * The ot_ and ottv_ fields cover 0x7f0803e1 through 0x7f0803f9 without a gap (25 names, 0x3f9
     * - 0x3e1 + 1 = 25). Two of those slots, 0x7f0803ef and 0x7f0803f0, belong to the blank finals
     * below.
     */
    public static final int ot_back_arrow = 0x7f0803e1;
    public static final int ot_back_tvarrow = 0x7f0803e2;
    public static final int ot_banner_round_bg = 0x7f0803e3;
    public static final int ot_filter_icon_search = 0x7f0803e4;
    public static final int ot_filter_list_grayed_out = 0x7f0803e5;
    public static final int ot_forward_arrow = 0x7f0803e6;
    public static final int ot_forward_tvarrow = 0x7f0803e7;
    public static final int ot_group_item_bg_style = 0x7f0803e8;
    public static final int ot_ic_close = 0x7f0803e9;
    public static final int ot_ic_close_dark = 0x7f0803ea;
    public static final int ot_ic_copy = 0x7f0803eb;
    public static final int ot_ic_filter_selected = 0x7f0803ec;
    public static final int ot_list_bullet = 0x7f0803ed;
    public static final int ot_notif_loading = 0x7f0803ee;
    /**
     * Blank final; the static block gives it 0x7f0803ef, directly after ot_notif_loading
     * (0x7f0803ee).
     */
    public static final int ot_notif_tick;
    /**
     * Blank final; the static block gives it 0x7f0803f0, directly before ot_tv_close (0x7f0803f1).
     */
    public static final int ot_search_border;
    public static final int ot_tv_close = 0x7f0803f1;
    public static final int ot_tv_round_bg = 0x7f0803f2;
    public static final int ot_tv_round_bg_selected = 0x7f0803f3;
    public static final int ot_tv_scrollbar = 0x7f0803f4;
    public static final int ot_tv_tickmark = 0x7f0803f5;
    public static final int ot_tv_tickmark_white = 0x7f0803f6;
    public static final int ot_vendor_filter_bg = 0x7f0803f7;
    public static final int ot_vl_alphabet_button_bg = 0x7f0803f8;
    public static final int ottv_layout_bg = 0x7f0803f9;
    /**
     * After 0x7f0803f9 the values skip to 0x7f080404, then to 0x7f080445. The last three fields
     * hold 0x7f080445 to 0x7f080447, the largest values in the table.
     */
    public static final int powered_by_ot = 0x7f080404;
    public static final int test_level_drawable = 0x7f080445;
    public static final int tooltip_frame_dark = 0x7f080446;
    public static final int tooltip_frame_light = 0x7f080447;

    // Assigned at class initialization, so these are not inlined as compile-time constants.
    static {
        // The four assignments do not depend on each other, so their order does not matter. Each
        // blank final must be assigned exactly once here, or the class will not compile. Callers
        // compiled against the literal fields carry those numbers in their own compiled code and
        // must be recompiled when a literal changes. Callers of these four pick up a new value
        // without recompiling.
        ic_ag = 0x7f08025e;
        ic_ot = 0x7f08032a;
        ot_notif_tick = 0x7f0803ef;
        ot_search_border = 0x7f0803f0;
    }
}
