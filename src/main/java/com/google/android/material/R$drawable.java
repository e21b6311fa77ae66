/*
 * Maps each drawable name to a fixed int value through public static final fields of a class that
 * cannot be instantiated or extended. Most fields get their value inline, so they are compile-time
 * constants that the compiler copies into every class that reads them. Eight fields are blank
 * finals whose values are set only in the static initializer, so any class reading them loads them
 * from this class at run time, after this class has been initialized. Nothing else runs here
 * besides that initializer and the private constructor.
 */
package com.google.android.material;

/**
 * Being final and having only a private constructor, this class is used purely through its static
 * fields and never as an object.
 */
public final class R$drawable {
  /**
   * A hex literal on a static final int makes the field a constant variable, so other classes
   * compile the number itself into their own code; changing a value here has no effect on
   * already-compiled callers until they are rebuilt.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080007;

  public static final int abc_action_bar_item_background_material = 0x7f080008;

  public static final int abc_btn_borderless_material = 0x7f080009;

  public static final int abc_btn_check_material = 0x7f08000a;

  public static final int abc_btn_check_material_anim = 0x7f08000b;

  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000c;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000d;

  public static final int abc_btn_colored_material = 0x7f08000e;

  public static final int abc_btn_default_mtrl_shape = 0x7f08000f;

  public static final int abc_btn_radio_material = 0x7f080010;

  public static final int abc_btn_radio_material_anim = 0x7f080011;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080012;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080013;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080014;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080015;

  public static final int abc_cab_background_internal_bg = 0x7f080016;

  public static final int abc_cab_background_top_material = 0x7f080017;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080018;

  public static final int abc_control_background_material = 0x7f080019;

  public static final int abc_dialog_material_background = 0x7f08001a;

  public static final int abc_edit_text_material = 0x7f08001b;

  public static final int abc_ic_ab_back_material = 0x7f08001c;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001d;

  public static final int abc_ic_clear_material = 0x7f08001e;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001f;

  public static final int abc_ic_go_search_api_material = 0x7f080020;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080021;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080022;

  public static final int abc_ic_menu_overflow_material = 0x7f080023;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080024;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080025;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080026;

  public static final int abc_ic_search_api_material = 0x7f080027;

  public static final int abc_ic_voice_search_api_material = 0x7f080028;

  public static final int abc_item_background_holo_dark = 0x7f080029;

  public static final int abc_item_background_holo_light = 0x7f08002a;

  public static final int abc_list_divider_material = 0x7f08002b;

  public static final int abc_list_divider_mtrl_alpha = 0x7f08002c;

  public static final int abc_list_focused_holo = 0x7f08002d;

  public static final int abc_list_longpressed_holo = 0x7f08002e;

  public static final int abc_list_pressed_holo_dark = 0x7f08002f;

  public static final int abc_list_pressed_holo_light = 0x7f080030;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080031;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f080032;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f080033;

  public static final int abc_list_selector_disabled_holo_light = 0x7f080034;

  public static final int abc_list_selector_holo_dark = 0x7f080035;

  public static final int abc_list_selector_holo_light = 0x7f080036;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080037;

  public static final int abc_popup_background_mtrl_mult = 0x7f080038;

  public static final int abc_ratingbar_indicator_material = 0x7f080039;

  public static final int abc_ratingbar_material = 0x7f08003a;

  public static final int abc_ratingbar_small_material = 0x7f08003b;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08003c;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08003d;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08003e;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08003f;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080040;

  public static final int abc_seekbar_thumb_material = 0x7f080041;

  public static final int abc_seekbar_tick_mark_material = 0x7f080042;

  public static final int abc_seekbar_track_material = 0x7f080043;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f080044;

  public static final int abc_spinner_textfield_background_material = 0x7f080045;

  /**
   * Values are not consecutive (this one jumps from 0x7f080045 to 0x7f080048), so no identifier
   * should be worked out from another by adding an offset; always read the named field.
   */
  public static final int abc_switch_thumb_material = 0x7f080048;

  public static final int abc_switch_track_mtrl_alpha = 0x7f080049;

  public static final int abc_tab_indicator_material = 0x7f08004a;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004b;

  public static final int abc_text_cursor_material = 0x7f08004c;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080050;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f080051;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080052;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080053;

  public static final int abc_textfield_search_material = 0x7f080054;

  public static final int abc_vector_test = 0x7f080055;

  public static final int avd_hide_password = 0x7f08007a;

  public static final int avd_show_password = 0x7f08007b;

  public static final int btn_checkbox_checked_mtrl = 0x7f0800a3;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800a4;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f0800a5;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800a6;

  public static final int btn_radio_off_mtrl = 0x7f0800a7;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800a8;

  public static final int btn_radio_on_mtrl = 0x7f0800a9;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800aa;

  public static final int design_fab_background = 0x7f0800d6;

  public static final int design_ic_visibility = 0x7f0800d7;

  public static final int design_ic_visibility_off = 0x7f0800d8;

  /**
   * Blank final with no initializer: Java demands exactly one assignment before class
   * initialization ends, and the static block below provides it. Since it is not a constant
   * variable, it cannot serve as a switch case label or an annotation value, unlike the inline
   * fields around it.
   */
  public static final int design_password_eye;

  public static final int design_snackbar_background = 0x7f0800da;

  public static final int ic_clock_black_24dp = 0x7f080147;

  public static final int ic_keyboard_black_24dp = 0x7f08014a;

  public static final int ic_mtrl_checked_circle = 0x7f08014d;

  public static final int ic_mtrl_chip_checked_black = 0x7f08014e;

  public static final int ic_mtrl_chip_checked_circle = 0x7f08014f;

  public static final int ic_mtrl_chip_close_circle = 0x7f080150;

  public static final int material_cursor_drawable = 0x7f08019a;

  /**
   * Deferred like design_password_eye; the value it receives, 0x7f08019b, still falls between its
   * neighbours 0x7f08019a and 0x7f08019c, so only when and how it is bound differs from the inline
   * fields.
   */
  public static final int material_ic_calendar_black_24dp;

  public static final int material_ic_clear_black_24dp = 0x7f08019c;

  /**
   * Deferred field; assigned 0x7f08019d in the static block, and callers read it from this class
   * at run time.
   */
  public static final int material_ic_edit_black_24dp;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f08019e;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f08019f;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0801a0;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0801a1;

  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0801a2;

  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0801a3;

  public static final int mtrl_dialog_background = 0x7f0801a7;

  /**
   * Deferred field; its value comes from the static block, so reading it from another class
   * triggers this class's initialization first.
   */
  public static final int mtrl_dropdown_arrow;

  /**
   * Deferred field set in the static block; within this class's own initializer it would read as 0
   * only if something read it before that assignment, and the block contains nothing that does.
   */
  public static final int mtrl_ic_arrow_drop_down;

  public static final int mtrl_ic_arrow_drop_up = 0x7f0801aa;

  /**
   * Deferred field set in the static block; removing that assignment would be a compile error
   * because a blank final must be definitely assigned.
   */
  public static final int mtrl_ic_cancel;

  public static final int mtrl_ic_error = 0x7f0801ac;

  /**
   * Deferred field set in the static block, same binding rules as the other blank finals.
   */
  public static final int mtrl_navigation_bar_item_background;

  public static final int mtrl_popupmenu_background = 0x7f0801ae;

  public static final int mtrl_popupmenu_background_dark = 0x7f0801af;

  public static final int mtrl_tabs_default_indicator = 0x7f0801b0;

  /**
   * Last of the eight blank finals; every one of them has exactly one matching assignment in the
   * static block below.
   */
  public static final int navigation_empty_icon;

  public static final int notification_action_background = 0x7f0801cb;

  public static final int notification_bg = 0x7f0801cc;

  public static final int notification_bg_low = 0x7f0801cd;

  public static final int notification_bg_low_normal = 0x7f0801ce;

  public static final int notification_bg_low_pressed = 0x7f0801cf;

  public static final int notification_bg_normal = 0x7f0801d0;

  public static final int notification_bg_normal_pressed = 0x7f0801d1;

  public static final int notification_icon_background = 0x7f0801d2;

  public static final int notification_template_icon_bg = 0x7f0801d3;

  public static final int notification_template_icon_low_bg = 0x7f0801d4;

  public static final int notification_tile_bg = 0x7f0801d5;

  public static final int notify_panel_notification_icon_bg = 0x7f0801d6;

  /**
   * Inline constant like its neighbours; each such field is fixed at compile time in every class
   * that references it.
   */
  public static final int test_custom_background = 0x7f080271;

  public static final int tooltip_frame_dark = 0x7f080276;

  /**
   * Last inline field; its value 0x7f080277 is the highest in the class.
   */
  public static final int tooltip_frame_light = 0x7f080277;

  static {
    // Runs once, when the class is first initialized, and assigns every blank final declared
    // above; because these assignments are not constant expressions on the declarations, the
    // fields remain ordinary static reads for other classes instead of inlined numbers.
    design_password_eye = 0x7f0800d9;
    material_ic_calendar_black_24dp = 0x7f08019b;
    material_ic_edit_black_24dp = 0x7f08019d;
    mtrl_dropdown_arrow = 0x7f0801a8;
    mtrl_ic_arrow_drop_down = 0x7f0801a9;
    mtrl_ic_cancel = 0x7f0801ab;
    mtrl_navigation_bar_item_background = 0x7f0801ad;
    navigation_empty_icon = 0x7f0801c9;
  }

  /**
   * Private and empty, so no instance can be made from outside; all access goes through the static
   * fields.
   */
  private R$drawable() {
  }
}
