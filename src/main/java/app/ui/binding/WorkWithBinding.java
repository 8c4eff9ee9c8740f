/*
 * Binds the work-with layout to an object exposing its alexa, googleHome and ifttt entries, each
 * made of an item view, icon, title text and baseline image, with right arrow images for
 * googleHome and ifttt. It also exposes recordTip, a separate workWithRightArrow, the
 * googleHomeGroup and the header bar. inflate creates the layout from its resource, optionally
 * attaches it, and passes the root to bind. bind runs eighteen child lookups in a fixed order and
 * constructs the object only if all succeed, so a caller either gets every field filled or an
 * exception naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

public final class WorkWithBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView alexaBaseline;

  /**
   * Kept as a plain View, so the lookup in bind accepts whatever view class carries this id; the
   * same holds for googleHomeItem and iftttItem.
   */
  @NonNull
  public final View alexaItem;

  @NonNull
  public final ImageView googleHomeBaseline;

  /**
   * A ConstraintLayout Group sets visibility and elevation on the views it references in the
   * layout, so changing it shows or hides those views together without touching each one.
   */
  @NonNull
  public final Group googleHomeGroup;

  @NonNull
  public final View googleHomeItem;

  @NonNull
  public final ImageView googleHomeRightArrow;

  /**
   * A nested binding built from the headBar child by HeaderBarBinding.bind, not a plain view.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  /**
   * The three icons are declared as AppCompatImageView while the baselines and arrows are plain
   * ImageView; the type given at each lookup must match, or be a supertype of, the class the
   * layout inflates, or the assignment throws ClassCastException.
   */
  @NonNull
  public final AppCompatImageView iconAlexa;

  @NonNull
  public final AppCompatImageView iconGoogleHome;

  @NonNull
  public final AppCompatImageView iconIfttt;

  @NonNull
  public final ImageView iftttBaseline;

  @NonNull
  public final View iftttItem;

  @NonNull
  public final ImageView iftttRightArrow;

  @NonNull
  public final TextView recordTip;

  @NonNull
  public final TextView tvAlexaTitle;

  @NonNull
  public final TextView tvGoogleHomeTitle;

  @NonNull
  public final TextView tvIftttTitle;

  @NonNull
  public final ImageView workWithRightArrow;

  public WorkWithBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView alexaBaseline,
      @NonNull View alexaItem, @NonNull ImageView googleHomeBaseline,
      @NonNull Group googleHomeGroup, @NonNull View googleHomeItem,
      @NonNull ImageView googleHomeRightArrow, @NonNull HeaderBarBinding headBar,
      @NonNull AppCompatImageView iconAlexa, @NonNull AppCompatImageView iconGoogleHome,
      @NonNull AppCompatImageView iconIfttt, @NonNull ImageView iftttBaseline,
      @NonNull View iftttItem, @NonNull ImageView iftttRightArrow, @NonNull TextView recordTip,
      @NonNull TextView tvAlexaTitle, @NonNull TextView tvGoogleHomeTitle,
      @NonNull TextView tvIftttTitle, @NonNull ImageView workWithRightArrow) {
    this.rootView = rootView;
    this.alexaBaseline = alexaBaseline;
    this.alexaItem = alexaItem;
    this.googleHomeBaseline = googleHomeBaseline;
    this.googleHomeGroup = googleHomeGroup;
    this.googleHomeItem = googleHomeItem;
    this.googleHomeRightArrow = googleHomeRightArrow;
    this.headBar = headBar;
    this.iconAlexa = iconAlexa;
    this.iconGoogleHome = iconGoogleHome;
    this.iconIfttt = iconIfttt;
    this.iftttBaseline = iftttBaseline;
    this.iftttItem = iftttItem;
    this.iftttRightArrow = iftttRightArrow;
    this.recordTip = recordTip;
    this.tvAlexaTitle = tvAlexaTitle;
    this.tvGoogleHomeTitle = tvGoogleHomeTitle;
    this.tvIftttTitle = tvIftttTitle;
    this.workWithRightArrow = workWithRightArrow;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkWithBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind receives the layout root itself; parent, if given,
    // only supplies layout params.
    View root = inflater.inflate(LayoutResources.fragment_workwith, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, because it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkWithBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one breaks out to the error below.
    int id;
    // id changes before every lookup; if alexa_baseline and alexaItem exist but
    // googleHome_baseline does not, id still holds googleHome_baseline when the break lands, and
    // that name appears in the message.
    missingId: {
      id = ViewIds.alexa_baseline;
      ImageView alexaBaseline = ViewBindings.findChildViewById(rootView, id);
      if (alexaBaseline == null) {
        break missingId;
      }

      id = ViewIds.alexaItem;
      View alexaItem = ViewBindings.findChildViewById(rootView, id);
      if (alexaItem == null) {
        break missingId;
      }

      id = ViewIds.googleHome_baseline;
      ImageView googleHomeBaseline = ViewBindings.findChildViewById(rootView, id);
      if (googleHomeBaseline == null) {
        break missingId;
      }

      id = ViewIds.googleHome_group;
      Group googleHomeGroup = ViewBindings.findChildViewById(rootView, id);
      if (googleHomeGroup == null) {
        break missingId;
      }

      id = ViewIds.googleHomeItem;
      View googleHomeItem = ViewBindings.findChildViewById(rootView, id);
      if (googleHomeItem == null) {
        break missingId;
      }

      id = ViewIds.googleHome_right_arrow;
      ImageView googleHomeRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (googleHomeRightArrow == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // Only the header bar's root child is found here; HeaderBarBinding.bind handles its inner
      // views.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.icon_alexa;
      AppCompatImageView iconAlexa = ViewBindings.findChildViewById(rootView, id);
      if (iconAlexa == null) {
        break missingId;
      }

      id = ViewIds.icon_googleHome;
      AppCompatImageView iconGoogleHome = ViewBindings.findChildViewById(rootView, id);
      if (iconGoogleHome == null) {
        break missingId;
      }

      id = ViewIds.icon_ifttt;
      AppCompatImageView iconIfttt = ViewBindings.findChildViewById(rootView, id);
      if (iconIfttt == null) {
        break missingId;
      }

      id = ViewIds.ifttt_baseline;
      ImageView iftttBaseline = ViewBindings.findChildViewById(rootView, id);
      if (iftttBaseline == null) {
        break missingId;
      }

      id = ViewIds.iftttItem;
      View iftttItem = ViewBindings.findChildViewById(rootView, id);
      if (iftttItem == null) {
        break missingId;
      }

      id = ViewIds.ifttt_right_arrow;
      ImageView iftttRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (iftttRightArrow == null) {
        break missingId;
      }

      id = ViewIds.record_tip;
      TextView recordTip = ViewBindings.findChildViewById(rootView, id);
      if (recordTip == null) {
        break missingId;
      }

      id = ViewIds.tv_alexaTitle;
      TextView tvAlexaTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAlexaTitle == null) {
        break missingId;
      }

      id = ViewIds.tv_googleHomeTitle;
      TextView tvGoogleHomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGoogleHomeTitle == null) {
        break missingId;
      }

      id = ViewIds.tv_iftttTitle;
      TextView tvIftttTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvIftttTitle == null) {
        break missingId;
      }

      id = ViewIds.workWith_right_arrow;
      ImageView workWithRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (workWithRightArrow == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. The constructor takes nineteen positional
      // arguments, several of which share a type (ImageView, TextView, View, AppCompatImageView),
      // so swapping two of the same type still compiles but fills the wrong fields.
      return new WorkWithBinding((ConstraintLayout) rootView, alexaBaseline, alexaItem,
          googleHomeBaseline, googleHomeGroup, googleHomeItem, googleHomeRightArrow,
          binding_headBar, iconAlexa, iconGoogleHome, iconIfttt, iftttBaseline, iftttItem,
          iftttRightArrow, recordTip, tvAlexaTitle, tvGoogleHomeTitle, tvIftttTitle,
          workWithRightArrow);
    }
    // Reached only through a break, never after a successful return; getResourceName gives the
    // id's full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
