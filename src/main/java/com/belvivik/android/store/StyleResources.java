/*
 * Holds 48 public static int fields, one per named style entry, with values from 2131951625 to
 * 2131952494 set when the class initializes. Capitalised names take the lower values and the
 * lower-case names come last, from 2131952483 upward. The fields are non-final like the other
 * holders, so callers read them at run time and cannot use them as constant expressions.
 */
package com.belvivik.android.store;

public abstract class StyleResources {

    public static int AppTheme
            = 2131951625;
    public static int AppThemeDarker
            = 2131951626;
    public static int AppThemeFullScreen
            = 2131951627;
    public static int AppThemeNoBar
            = 2131951628;
    public static int AppThemeWelcome
            = 2131951629;

    public static int BottomDialog
            = 2131951855;
    public static int BottomDialogAnimation
            = 2131951857;
    /**
     * Declaration order is not value order here. BottomDialog_AnimationStyle is 2131951856,
     * between BottomDialog at 2131951855 and BottomDialogAnimation at 2131951857, though it is
     * written after both. Read each value from its own field, not from its position.
     */
    public static int BottomDialog_AnimationStyle
            = 2131951856;
    public static int CustomBottomSheet
            = 2131951861;
    public static int CustomBottomSheetDialog
            = 2131951862;
    public static int CustomSeekBarStyle
            = 2131951863;
    public static int CustomShapeAppearanceBottomSheetDialog
            = 2131951864;

    public static int Dialog
            = 2131951874;
    public static int Dialog_FullScreen
            = 2131951875;
    public static int Dialog_FullScreen_Landscape
            = 2131951876;

    public static int FullScreenDialogWindowAnimationStyle
            = 2131951914;
    public static int HasBgHasShadowButton
            = 2131951915;
    public static int HasBgNoShadowButton
            = 2131951916;
    public static int LandscapeFullScreenDialogWindowAnimationStyle
            = 2131951917;
    public static int LeftDialogAnimation
            = 2131951918;

    public static int NoBgNoShadowHasOutlinedButton
            = 2131951947;
    public static int NoBgNoShadowNoOutlinedButton
            = 2131951948;

    public static int RightDialogAnimation
            = 2131951970;

    /**
     * TopDialogAnimation (2131952238) is 268 above RightDialogAnimation (2131951970). The four
     * *DialogAnimation fields are not evenly spaced, so no value can be computed from a sibling.
     */
    public static int TopDialogAnimation
            = 2131952238;
    public static int TransparencyDialog
            = 2131952239;

    public static int WUUK_BigButton
            = 2131952240;
    public static int WUUK_CheckBox
            = 2131952241;
    public static int WUUK_TextButton
            = 2131952242;
    public static int WUUK_TextInputLayout
            = 2131952243;

    public static int WuukEditText
            = 2131952450;
    public static int WuukMaterialButtonOutline
            = 2131952451;
    public static int WuukMaterialButtonText
            = 2131952452;
    public static int WuukMaterialButtonUnelevatedSmall
            = 2131952453;
    public static int WuukMaterialButtonUnelevateds
            = 2131952454;
    public static int WuukMaterialTextInputLayout
            = 2131952455;
    public static int WuukMaterialTextInputLayoutOutline
            = 2131952456;
    public static int WuukTextBody
            = 2131952457;
    public static int WuukTextButton
            = 2131952458;
    public static int WuukTextCalendar
            = 2131952459;
    public static int WuukTextCaption
            = 2131952460;
    public static int WuukTextHeadLine
            = 2131952461;
    public static int WuukTextTitle
            = 2131952462;

    public static int activityAnimation
            = 2131952483;
    public static int bottom_tab_title_active
            = 2131952484;
    public static int bottom_tab_title_inactive
            = 2131952485;
    public static int myToolbarNavigationButtonStyle
            = 2131952486;

    public static int transparencyActivityStyle
            = 2131952487;
    /**
     * This is the largest value in the class. The six numbers 2131952488 to 2131952493, between it
     * and transparencyActivityStyle, have no field.
     */
    public static int wuuk_TabLayoutTextStyle
            = 2131952494;

}
