/*
 * Maps one large screen layout onto thirty-six typed fields: text views, arrows and icons,
 * container layouts, plain divider views, three AppCompatImageView controls, and a nested
 * navigation bar binding. inflate builds the tree from LayoutResources.fragment_lamp_socket and
 * passes the root to bind. bind resolves each id in turn and stops at the first one it cannot
 * find. It then throws a NullPointerException carrying that id's resource name, so the constructor
 * runs only when every view exists. The binding only holds references; reading and updating the
 * views is left to its callers.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

public final class LampSocketBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final ImageView endArrow;

  @NonNull
  public final TextView endSubtitle;

  @NonNull
  public final TextView endTitle;

  @NonNull
  public final ConstraintLayout lightControl;

  /**
   * Declared as AppCompatImageView, not as a switch widget, so callers have only image-view
   * methods here unless they cast.
   */
  @NonNull
  public final AppCompatImageView lightControlSwitch;

  @NonNull
  public final TextView lightControlText;

  @NonNull
  public final TextView lightDetectionTitle;

  @NonNull
  public final ConstraintLayout lightDetectionType;

  /**
   * Divider fields are typed as plain View, so only base View methods are available on them
   * without a cast.
   */
  @NonNull
  public final View lightDivider;

  @NonNull
  public final View lightHumanDivider;

  @NonNull
  public final ImageView lightHumanIcon;

  @NonNull
  public final ConstraintLayout lightMotionDetail;

  @NonNull
  public final ImageView lightMotionIcon;

  @NonNull
  public final ImageView lightTimeArrow;

  @NonNull
  public final ConstraintLayout lightTimeControl;

  @NonNull
  public final TextView lightTimeSubtitle;

  @NonNull
  public final TextView lightTimeTip;

  @NonNull
  public final TextView lightTimeTitle;

  @NonNull
  public final ImageView lightTypeArrow;

  @NonNull
  public final TextView motionSubtitle;

  @NonNull
  public final AppCompatImageView motionSwitch;

  @NonNull
  public final TextView motionText;

  @NonNull
  public final ConstraintLayout motionVg;

  /**
   * Holds the nested navigation bar's own binding rather than its root view; bind creates it from
   * the view found under navigation_bar.
   */
  @NonNull
  public final NavigationBarBinding navigationBar;

  @NonNull
  public final TextView rulesTv;

  @NonNull
  public final ConstraintLayout rulesVg;

  @NonNull
  public final ImageView startArrow;

  @NonNull
  public final TextView startSubtitle;

  @NonNull
  public final TextView startTitle;

  @NonNull
  public final ConstraintLayout timeDetail;

  @NonNull
  public final View timeDivider1;

  @NonNull
  public final View timeDivider2;

  @NonNull
  public final ConstraintLayout timeEnd;

  @NonNull
  public final ConstraintLayout timeStart;

  @NonNull
  public final AppCompatImageView timeSw;

  /**
   * All thirty-seven arguments are positional and many neighbours share a type, for example the
   * several TextViews and ConstraintLayouts in a row. A reordering here that is not mirrored in
   * the call in bind would still compile but store the wrong view in a field, so the two lists
   * must be edited together.
   */
  public LampSocketBinding(@NonNull ConstraintLayout rootView, @NonNull TextView detailText,
      @NonNull ImageView endArrow, @NonNull TextView endSubtitle, @NonNull TextView endTitle,
      @NonNull ConstraintLayout lightControl, @NonNull AppCompatImageView lightControlSwitch,
      @NonNull TextView lightControlText, @NonNull TextView lightDetectionTitle,
      @NonNull ConstraintLayout lightDetectionType, @NonNull View lightDivider,
      @NonNull View lightHumanDivider, @NonNull ImageView lightHumanIcon,
      @NonNull ConstraintLayout lightMotionDetail, @NonNull ImageView lightMotionIcon,
      @NonNull ImageView lightTimeArrow, @NonNull ConstraintLayout lightTimeControl,
      @NonNull TextView lightTimeSubtitle, @NonNull TextView lightTimeTip,
      @NonNull TextView lightTimeTitle, @NonNull ImageView lightTypeArrow,
      @NonNull TextView motionSubtitle, @NonNull AppCompatImageView motionSwitch,
      @NonNull TextView motionText, @NonNull ConstraintLayout motionVg,
      @NonNull NavigationBarBinding navigationBar, @NonNull TextView rulesTv,
      @NonNull ConstraintLayout rulesVg, @NonNull ImageView startArrow,
      @NonNull TextView startSubtitle, @NonNull TextView startTitle,
      @NonNull ConstraintLayout timeDetail, @NonNull View timeDivider1, @NonNull View timeDivider2,
      @NonNull ConstraintLayout timeEnd, @NonNull ConstraintLayout timeStart,
      @NonNull AppCompatImageView timeSw) {
    // Assignments follow the parameter list one for one; the fields take no copies and do no
    // checks, relying on bind to have rejected nulls.
    this.rootView = rootView;
    this.detailText = detailText;
    this.endArrow = endArrow;
    this.endSubtitle = endSubtitle;
    this.endTitle = endTitle;
    this.lightControl = lightControl;
    this.lightControlSwitch = lightControlSwitch;
    this.lightControlText = lightControlText;
    this.lightDetectionTitle = lightDetectionTitle;
    this.lightDetectionType = lightDetectionType;
    this.lightDivider = lightDivider;
    this.lightHumanDivider = lightHumanDivider;
    this.lightHumanIcon = lightHumanIcon;
    this.lightMotionDetail = lightMotionDetail;
    this.lightMotionIcon = lightMotionIcon;
    this.lightTimeArrow = lightTimeArrow;
    this.lightTimeControl = lightTimeControl;
    this.lightTimeSubtitle = lightTimeSubtitle;
    this.lightTimeTip = lightTimeTip;
    this.lightTimeTitle = lightTimeTitle;
    this.lightTypeArrow = lightTypeArrow;
    this.motionSubtitle = motionSubtitle;
    this.motionSwitch = motionSwitch;
    this.motionText = motionText;
    this.motionVg = motionVg;
    this.navigationBar = navigationBar;
    this.rulesTv = rulesTv;
    this.rulesVg = rulesVg;
    this.startArrow = startArrow;
    this.startSubtitle = startSubtitle;
    this.startTitle = startTitle;
    this.timeDetail = timeDetail;
    this.timeDivider1 = timeDivider1;
    this.timeDivider2 = timeDivider2;
    this.timeEnd = timeEnd;
    this.timeStart = timeStart;
    this.timeSw = timeSw;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LampSocketBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that root is the inflated layout and not parent, while parent still
    // shapes its layout params; it is added to parent below only when attachToParent is true.
    View root = inflater.inflate(LayoutResources.fragment_lamp_socket, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns a binding only if all thirty-five child lookups succeed; the lookups run in
   * alphabetical order of id name, from detail_tv to time_sw, and that order decides which id is
   * reported when several are missing.
   */
  @NonNull
  public static LampSocketBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block straight to the error path. Because each id
    // assignment comes before its lookup, id always holds the id that was not found when the break
    // happens.
    missingId: {
      // findChildViewById is generic: a view found under this id but of another class fails with
      // ClassCastException on assignment instead of returning null.
      id = ViewIds.detail_tv;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = ViewIds.end_arrow;
      ImageView endArrow = ViewBindings.findChildViewById(rootView, id);
      if (endArrow == null) {
        break missingId;
      }

      id = ViewIds.end_subtitle;
      TextView endSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (endSubtitle == null) {
        break missingId;
      }

      id = ViewIds.end_title;
      TextView endTitle = ViewBindings.findChildViewById(rootView, id);
      if (endTitle == null) {
        break missingId;
      }

      // Container lookups such as this one only check that the view exists; nothing checks that
      // the controls named after it sit inside it.
      id = ViewIds.light_control;
      ConstraintLayout lightControl = ViewBindings.findChildViewById(rootView, id);
      if (lightControl == null) {
        break missingId;
      }

      id = ViewIds.light_control_sw;
      AppCompatImageView lightControlSwitch = ViewBindings.findChildViewById(rootView, id);
      if (lightControlSwitch == null) {
        break missingId;
      }

      id = ViewIds.light_control_tv;
      TextView lightControlText = ViewBindings.findChildViewById(rootView, id);
      if (lightControlText == null) {
        break missingId;
      }

      id = ViewIds.light_detection_title;
      TextView lightDetectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (lightDetectionTitle == null) {
        break missingId;
      }

      id = ViewIds.light_detection_type;
      ConstraintLayout lightDetectionType = ViewBindings.findChildViewById(rootView, id);
      if (lightDetectionType == null) {
        break missingId;
      }

      // Typed as View, so any view class under this id is accepted; only its presence is checked.
      id = ViewIds.light_divider;
      View lightDivider = ViewBindings.findChildViewById(rootView, id);
      if (lightDivider == null) {
        break missingId;
      }

      id = ViewIds.light_human_divider;
      View lightHumanDivider = ViewBindings.findChildViewById(rootView, id);
      if (lightHumanDivider == null) {
        break missingId;
      }

      id = ViewIds.light_human_icon;
      ImageView lightHumanIcon = ViewBindings.findChildViewById(rootView, id);
      if (lightHumanIcon == null) {
        break missingId;
      }

      id = ViewIds.light_motion_detail;
      ConstraintLayout lightMotionDetail = ViewBindings.findChildViewById(rootView, id);
      if (lightMotionDetail == null) {
        break missingId;
      }

      id = ViewIds.light_motion_icon;
      ImageView lightMotionIcon = ViewBindings.findChildViewById(rootView, id);
      if (lightMotionIcon == null) {
        break missingId;
      }

      id = ViewIds.light_time_arrow;
      ImageView lightTimeArrow = ViewBindings.findChildViewById(rootView, id);
      if (lightTimeArrow == null) {
        break missingId;
      }

      id = ViewIds.light_time_control;
      ConstraintLayout lightTimeControl = ViewBindings.findChildViewById(rootView, id);
      if (lightTimeControl == null) {
        break missingId;
      }

      id = ViewIds.light_time_subtitle;
      TextView lightTimeSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (lightTimeSubtitle == null) {
        break missingId;
      }

      id = ViewIds.light_time_tip;
      TextView lightTimeTip = ViewBindings.findChildViewById(rootView, id);
      if (lightTimeTip == null) {
        break missingId;
      }

      id = ViewIds.light_time_title;
      TextView lightTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (lightTimeTitle == null) {
        break missingId;
      }

      id = ViewIds.light_type_arrow;
      ImageView lightTypeArrow = ViewBindings.findChildViewById(rootView, id);
      if (lightTypeArrow == null) {
        break missingId;
      }

      id = ViewIds.motion_subtitle;
      TextView motionSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (motionSubtitle == null) {
        break missingId;
      }

      id = ViewIds.motion_sw;
      AppCompatImageView motionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (motionSwitch == null) {
        break missingId;
      }

      id = ViewIds.motion_tv;
      TextView motionText = ViewBindings.findChildViewById(rootView, id);
      if (motionText == null) {
        break missingId;
      }

      id = ViewIds.motion_vg;
      ConstraintLayout motionVg = ViewBindings.findChildViewById(rootView, id);
      if (motionVg == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found, before the rules_tv and later
      // lookups, so it is created even if one of those later ids turns out to be missing.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.rules_tv;
      TextView rulesTv = ViewBindings.findChildViewById(rootView, id);
      if (rulesTv == null) {
        break missingId;
      }

      id = ViewIds.rules_vg;
      ConstraintLayout rulesVg = ViewBindings.findChildViewById(rootView, id);
      if (rulesVg == null) {
        break missingId;
      }

      id = ViewIds.start_arrow;
      ImageView startArrow = ViewBindings.findChildViewById(rootView, id);
      if (startArrow == null) {
        break missingId;
      }

      id = ViewIds.start_subtitle;
      TextView startSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (startSubtitle == null) {
        break missingId;
      }

      id = ViewIds.start_title;
      TextView startTitle = ViewBindings.findChildViewById(rootView, id);
      if (startTitle == null) {
        break missingId;
      }

      id = ViewIds.time_detail;
      ConstraintLayout timeDetail = ViewBindings.findChildViewById(rootView, id);
      if (timeDetail == null) {
        break missingId;
      }

      // The two time dividers are separate ids and each is required; a layout missing either one
      // fails here.
      id = ViewIds.time_divider1;
      View timeDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (timeDivider1 == null) {
        break missingId;
      }

      id = ViewIds.time_divider2;
      View timeDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (timeDivider2 == null) {
        break missingId;
      }

      id = ViewIds.time_end;
      ConstraintLayout timeEnd = ViewBindings.findChildViewById(rootView, id);
      if (timeEnd == null) {
        break missingId;
      }

      id = ViewIds.time_start;
      ConstraintLayout timeStart = ViewBindings.findChildViewById(rootView, id);
      if (timeStart == null) {
        break missingId;
      }

      // Last lookup; once it succeeds, every required view has been found and the block falls
      // through to the constructor call.
      id = ViewIds.time_sw;
      AppCompatImageView timeSw = ViewBindings.findChildViewById(rootView, id);
      if (timeSw == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout only here; a root of another class throws
      // ClassCastException after all lookups have passed.
      return new LampSocketBinding((ConstraintLayout) rootView, detailText, endArrow, endSubtitle,
          endTitle, lightControl, lightControlSwitch, lightControlText, lightDetectionTitle,
          lightDetectionType, lightDivider, lightHumanDivider, lightHumanIcon, lightMotionDetail,
          lightMotionIcon, lightTimeArrow, lightTimeControl, lightTimeSubtitle, lightTimeTip,
          lightTimeTitle, lightTypeArrow, motionSubtitle, motionSwitch, motionText, motionVg,
          binding_navigationBar, rulesTv, rulesVg, startArrow, startSubtitle, startTitle,
          timeDetail, timeDivider1, timeDivider2, timeEnd, timeStart, timeSw);
    }
    // Example: if light_time_tip and rules_vg are both absent, the loop stops at light_time_tip
    // because it comes first, so only its package:type/entry name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
