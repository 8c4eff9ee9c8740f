/*
 * Gives typed access to every view of the facial-recognition settings fragment: the toggle row,
 * the sensitivity row with its arrow, the profiles, sentry-mode and clear-data rows, and the
 * shared navigation bar. inflate creates the tree from the layout resource and delegates to bind.
 * bind resolves all fifteen children in a fixed order and fails fast on the first one it cannot
 * find. The fields are final and point into that one tree, so a new tree, for instance after the
 * fragment's view is recreated, needs a new binding from inflate or bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class FacialRecBinding {
  /**
   * The layout's top view, the same object bind was given; every other field is a descendant of
   * it.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clearAllDataItem;

  @NonNull
  public final TextView clearAllDataTv;

  /**
   * Bound from ViewIds.face_layout; the field name is camel-cased from that id, so a search for
   * the field name alone will not find the id.
   */
  @NonNull
  public final ConstraintLayout faceLayout;

  @NonNull
  public final ConstraintLayout faceProfilesItem;

  @NonNull
  public final TextView faceProfilesTv;

  @NonNull
  public final ImageView faceSensitivityArrow;

  @NonNull
  public final ConstraintLayout faceSensitivityItem;

  @NonNull
  public final TextView faceSensitivityTv;

  @NonNull
  public final TextView faceSubtitleTv;

  @NonNull
  public final ConstraintLayout facialRecognitionItem;

  /**
   * Typed as SwitchCompat, so the view under ViewIds.facialRecognitionSw must be that class or a
   * subclass, or the cast in bind throws ClassCastException.
   */
  @NonNull
  public final SwitchCompat facialRecognitionSw;

  @NonNull
  public final TextView facialRecognitionTv;

  /**
   * Nested binding for the included bar, created by passing the found view to
   * NavigationBarBinding.bind rather than storing the plain view.
   */
  @NonNull
  public final NavigationBarBinding navigationBar;

  @NonNull
  public final ConstraintLayout sentryModeItem;

  @NonNull
  public final TextView sentryModeTv;

  /**
   * Takes the views in the same order that bind looks them up and passes them. Nothing here looks
   * anything up, so callers other than bind must supply views from one tree themselves.
   */
  public FacialRecBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clearAllDataItem, @NonNull TextView clearAllDataTv,
      @NonNull ConstraintLayout faceLayout, @NonNull ConstraintLayout faceProfilesItem,
      @NonNull TextView faceProfilesTv, @NonNull ImageView faceSensitivityArrow,
      @NonNull ConstraintLayout faceSensitivityItem, @NonNull TextView faceSensitivityTv,
      @NonNull TextView faceSubtitleTv, @NonNull ConstraintLayout facialRecognitionItem,
      @NonNull SwitchCompat facialRecognitionSw, @NonNull TextView facialRecognitionTv,
      @NonNull NavigationBarBinding navigationBar, @NonNull ConstraintLayout sentryModeItem,
      @NonNull TextView sentryModeTv) {
    this.rootView = rootView;
    this.clearAllDataItem = clearAllDataItem;
    this.clearAllDataTv = clearAllDataTv;
    this.faceLayout = faceLayout;
    this.faceProfilesItem = faceProfilesItem;
    this.faceProfilesTv = faceProfilesTv;
    this.faceSensitivityArrow = faceSensitivityArrow;
    this.faceSensitivityItem = faceSensitivityItem;
    this.faceSensitivityTv = faceSensitivityTv;
    this.faceSubtitleTv = faceSubtitleTv;
    this.facialRecognitionItem = facialRecognitionItem;
    this.facialRecognitionSw = facialRecognitionSw;
    this.facialRecognitionTv = facialRecognitionTv;
    this.navigationBar = navigationBar;
    this.sentryModeItem = sentryModeItem;
    this.sentryModeTv = sentryModeTv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FacialRecBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the returned view is the fragment root, not parent.
    // When attachToParent is true, it is added to parent explicitly before binding.
    View root = inflater.inflate(LayoutResources.fragment_facial_rec, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FacialRecBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by its resource name.
    int id;
    // Each failed null check jumps past the return inside this block. Because the lookups run in
    // this order, the reported id is the first missing one. If both face_layout and sentryModeItem
    // are absent, only face_layout is named.
    missingId: {
      id = ViewIds.clearAllDataItem;
      ConstraintLayout clearAllDataItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clearAllDataItem == null) {
        break missingId;
      }

      id = ViewIds.clearAllDataTv;
      TextView clearAllDataTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (clearAllDataTv == null) {
        break missingId;
      }

      id = ViewIds.face_layout;
      ConstraintLayout faceLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (faceLayout == null) {
        break missingId;
      }

      id = ViewIds.faceProfilesItem;
      ConstraintLayout faceProfilesItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (faceProfilesItem == null) {
        break missingId;
      }

      id = ViewIds.faceProfilesTv;
      TextView faceProfilesTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (faceProfilesTv == null) {
        break missingId;
      }

      id = ViewIds.faceSensitivityArrow;
      ImageView faceSensitivityArrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (faceSensitivityArrow == null) {
        break missingId;
      }

      id = ViewIds.faceSensitivityItem;
      ConstraintLayout faceSensitivityItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (faceSensitivityItem == null) {
        break missingId;
      }

      id = ViewIds.faceSensitivityTv;
      TextView faceSensitivityTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (faceSensitivityTv == null) {
        break missingId;
      }

      id = ViewIds.face_subtitle_tv;
      TextView faceSubtitleTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (faceSubtitleTv == null) {
        break missingId;
      }

      id = ViewIds.facialRecognitionItem;
      ConstraintLayout facialRecognitionItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (facialRecognitionItem == null) {
        break missingId;
      }

      id = ViewIds.facialRecognitionSw;
      SwitchCompat facialRecognitionSw = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (facialRecognitionSw == null) {
        break missingId;
      }

      id = ViewIds.facialRecognitionTv;
      TextView facialRecognitionTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (facialRecognitionTv == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // The navigation bar's id was checked above before this call, so NavigationBarBinding.bind
      // receives a non-null view.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.sentryModeItem;
      ConstraintLayout sentryModeItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (sentryModeItem == null) {
        break missingId;
      }

      id = ViewIds.sentryModeTv;
      TextView sentryModeTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sentryModeTv == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed. The cast assumes the layout's root is a
      // ConstraintLayout.
      return new FacialRecBinding((ConstraintLayout) rootView, clearAllDataItem, clearAllDataTv,
          faceLayout, faceProfilesItem, faceProfilesTv, faceSensitivityArrow, faceSensitivityItem,
          faceSensitivityTv, faceSubtitleTv, facialRecognitionItem, facialRecognitionSw,
          facialRecognitionTv, binding_navigationBar, sentryModeItem, sentryModeTv);
    }
    // Still holds the id of the lookup that returned null, and getResourceName resolves it to its
    // resource name for the message. An NPE is thrown instead of building a binding with null
    // fields.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
