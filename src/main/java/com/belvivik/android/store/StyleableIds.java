/*
 * Holds attribute id tables for eleven custom views, in the form Android's obtainStyledAttributes
 * takes. Each int array lists attribute ids, and each int field with the same prefix gives the
 * position of one attribute within that array, so it can address the TypedArray returned for it.
 * For every prefix the positions run from 0 to the array length minus one, in the same order as
 * the entries. Inserting or removing an entry therefore means renumbering every later index with
 * that prefix.
 */
package com.belvivik.android.store;

public abstract class StyleableIds {
  /**
   * Twelve ids in ascending order; BaseScaleBar_tickColor is 9, so it selects 2130969838, the
   * tenth entry.
   */
  public static int[] BaseScaleBar = new int[] {
    2130968704, 2130968927, 2130968928, 2130969209, 2130969376, 2130969473, 2130969651, 2130969660, 2130969661, 2130969838, 2130969841, 2130969846
  };

  public static int BaseScaleBar_baselinePosition = 0;

  public static int BaseScaleBar_cursorLineColor = 1;

  public static int BaseScaleBar_cursorPosition = 2;

  public static int BaseScaleBar_keyTickHeight = 3;

  public static int BaseScaleBar_maxScaleValueSize = 4;

  public static int BaseScaleBar_normalTickRatio = 5;

  public static int BaseScaleBar_showCursorLine = 6;

  public static int BaseScaleBar_showTickLine = 7;

  public static int BaseScaleBar_showTickValue = 8;

  public static int BaseScaleBar_tickColor = 9;

  public static int BaseScaleBar_tickDirectionUp = 10;

  public static int BaseScaleBar_tickValueOffset = 11;

  /**
   * Twelve consecutive ids whose indices follow the name order disabled, normal, pressed; for
   * example, bg_normal_solid_color is 7 and selects 2130968723.
   */
  public static int[] CustomBgTextView = new int[] {
    2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727
  };

  public static int CustomBgTextView_bg_disabled_border_color = 0;

  public static int CustomBgTextView_bg_disabled_border_width = 1;

  public static int CustomBgTextView_bg_disabled_corner_radius = 2;

  public static int CustomBgTextView_bg_disabled_solid_color = 3;

  public static int CustomBgTextView_bg_normal_border_color = 4;

  public static int CustomBgTextView_bg_normal_border_width = 5;

  public static int CustomBgTextView_bg_normal_corner_radius = 6;

  public static int CustomBgTextView_bg_normal_solid_color = 7;

  public static int CustomBgTextView_bg_pressed_border_color = 8;

  public static int CustomBgTextView_bg_pressed_border_width = 9;

  public static int CustomBgTextView_bg_pressed_corner_radius = 10;

  public static int CustomBgTextView_bg_pressed_solid_color = 11;

  /**
   * Nine ascending ids; CustomInputView_type is 8 and selects the last entry, 2130969899.
   */
  public static int[] CustomInputView = new int[] {
    2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969474, 2130969637, 2130969820, 2130969899
  };

  public static int CustomInputView_item_gap = 0;

  public static int CustomInputView_item_num = 1;

  public static int CustomInputView_item_radius = 2;

  public static int CustomInputView_item_text = 3;

  public static int CustomInputView_item_with = 4;

  public static int CustomInputView_normal_color = 5;

  public static int CustomInputView_select_color = 6;

  public static int CustomInputView_text_color = 7;

  public static int CustomInputView_type = 8;

  /**
   * Fourteen consecutive ids; r2minValueStep is 13 and selects 2130969599, the final one.
   */
  public static int[] DoubleValueSeekBarView = new int[] {
    2130969586, 2130969587, 2130969588, 2130969589, 2130969590, 2130969591, 2130969592, 2130969593, 2130969594, 2130969595, 2130969596, 2130969597, 2130969598, 2130969599
  };

  public static int DoubleValueSeekBarView_r2CurrentMaxValue = 0;

  public static int DoubleValueSeekBarView_r2CurrentMinValue = 1;

  public static int DoubleValueSeekBarView_r2Unit = 2;

  public static int DoubleValueSeekBarView_r2barHeight = 3;

  public static int DoubleValueSeekBarView_r2baseColor = 4;

  public static int DoubleValueSeekBarView_r2circleFillColor = 5;

  public static int DoubleValueSeekBarView_r2circleRadius = 6;

  public static int DoubleValueSeekBarView_r2circleTextColor = 7;

  public static int DoubleValueSeekBarView_r2circleTextSize = 8;

  public static int DoubleValueSeekBarView_r2fillColor = 9;

  public static int DoubleValueSeekBarView_r2maxValue = 10;

  public static int DoubleValueSeekBarView_r2maxValueStep = 11;

  public static int DoubleValueSeekBarView_r2minValue = 12;

  public static int DoubleValueSeekBarView_r2minValueStep = 13;

  /**
   * Nine consecutive ids; drawable_color is 2 and selects 2130969000.
   */
  public static int[] DrawableTextView = new int[] {
    2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005, 2130969006
  };

  public static int DrawableTextView_drawable_bottom_height = 0;

  public static int DrawableTextView_drawable_bottom_width = 1;

  public static int DrawableTextView_drawable_color = 2;

  public static int DrawableTextView_drawable_end_height = 3;

  public static int DrawableTextView_drawable_end_width = 4;

  public static int DrawableTextView_drawable_start_height = 5;

  public static int DrawableTextView_drawable_start_width = 6;

  public static int DrawableTextView_drawable_top_height = 7;

  public static int DrawableTextView_drawable_top_width = 8;

  /**
   * Only two entries: src is 0 and selects 2130969704, and title is 1 and selects 2130969853.
   */
  public static int[] ImageTextSettingView = new int[] {
    2130969704, 2130969853
  };

  public static int ImageTextSettingView_src = 0;

  public static int ImageTextSettingView_title = 1;

  /**
   * Seven ascending ids; theme_type is 6 and selects 2130969827.
   */
  public static int[] RoundCornerButton = new int[] {
    2130968663, 2130968664, 2130968665, 2130968917, 2130969726, 2130969727, 2130969827
  };

  public static int RoundCornerButton_background_color_disabled = 0;

  public static int RoundCornerButton_background_color_normal = 1;

  public static int RoundCornerButton_background_color_pressed = 2;

  public static int RoundCornerButton_corner_radius = 3;

  public static int RoundCornerButton_stroke_color = 4;

  public static int RoundCornerButton_stroke_width = 5;

  public static int RoundCornerButton_theme_type = 6;

  /**
   * Its ids interleave with StringScrollPicker's within 2130969692 to 2130969703, and the two
   * arrays share none.
   */
  public static int[] ScrollPickerView = new int[] {
    2130969693, 2130969694, 2130969695, 2130969697, 2130969701, 2130969703
  };

  public static int ScrollPickerView_spv_center_item_background = 0;

  public static int ScrollPickerView_spv_center_item_position = 1;

  public static int ScrollPickerView_spv_disallow_intercept_touch = 2;

  public static int ScrollPickerView_spv_is_circulation = 3;

  public static int ScrollPickerView_spv_orientation = 4;

  /**
   * Indices are private to each array: this 5 and StringScrollPicker_spv_start_color's 5 point at
   * different ids, so each index must be used only with its own array.
   */
  public static int ScrollPickerView_spv_visible_item_count = 5;

  /**
   * Six ascending ids; spv_alignment is 0 and selects 2130969692.
   */
  public static int[] StringScrollPicker = new int[] {
    2130969692, 2130969696, 2130969698, 2130969699, 2130969700, 2130969702
  };

  public static int StringScrollPicker_spv_alignment = 0;

  public static int StringScrollPicker_spv_end_color = 1;

  public static int StringScrollPicker_spv_max_line_width = 2;

  public static int StringScrollPicker_spv_max_text_size = 3;

  public static int StringScrollPicker_spv_min_text_size = 4;

  public static int StringScrollPicker_spv_start_color = 5;

  /**
   * Eight ascending ids; videoAreaOffset is 7 and selects 2130969927.
   */
  public static int[] TimeRulerBar = new int[] {
    2130968872, 2130968926, 2130968929, 2130968987, 2130969845, 2130969847, 2130969926, 2130969927
  };

  public static int TimeRulerBar_colorScaleBackground = 0;

  public static int TimeRulerBar_cursorBackgroundColor = 1;

  public static int TimeRulerBar_cursorValueSize = 2;

  public static int TimeRulerBar_drawCursorContent = 3;

  public static int TimeRulerBar_tickValueColor = 4;

  public static int TimeRulerBar_tickValueSize = 5;

  public static int TimeRulerBar_videoAreaHeight = 6;

  public static int TimeRulerBar_videoAreaOffset = 7;

  /**
   * Ten ascending ids. The first two are far smaller than the rest and their index names carry the
   * android_ prefix. Toggle_textOn is 9 and selects 2130969814.
   */
  public static int[] Toggle = new int[] {
    16842766, 16842901, 2130968852, 2130968857, 2130968859, 2130968860, 2130969478, 2130969659, 2130969813, 2130969814
  };

  public static int Toggle_android_enabled = 0;

  public static int Toggle_android_textSize = 1;

  public static int Toggle_colorBorder = 2;

  public static int Toggle_colorDisabled = 3;

  public static int Toggle_colorOff = 4;

  public static int Toggle_colorOn = 5;

  public static int Toggle_on = 6;

  public static int Toggle_showText = 7;

  public static int Toggle_textOff = 8;

  public static int Toggle_textOn = 9;
}
