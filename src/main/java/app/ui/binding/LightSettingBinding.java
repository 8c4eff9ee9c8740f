/*
 * Gathers the views of one screen layout into one object: an animation view, body and label text,
 * a container, a toggle switch and an included navigation bar. inflate creates the tree and calls
 * bind. bind resolves all six children in order and throws a NullPointerException naming the first
 * missing ID, so the constructor is reached only on full success.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class LightSettingBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final LottieAnimationView animView;

  @NonNull
  public final TextView bodyTv;

  @NonNull
  public final ConstraintLayout lightItem;

  /**
   * bind casts the light_sw view to SwitchCompat, so a different widget class at that ID fails
   * with ClassCastException.
   */
  @NonNull
  public final SwitchCompat lightSw;

  @NonNull
  public final TextView lightTv;

  @NonNull
  public final NavigationBarBinding navigationBar;

  public LightSettingBinding(@NonNull ConstraintLayout root, @NonNull LottieAnimationView animView,
      @NonNull TextView bodyTv, @NonNull ConstraintLayout lightItem,
      @NonNull SwitchCompat lightSw, @NonNull TextView lightTv,
      @NonNull NavigationBarBinding navigationBar) {
    this.root = root;
    this.animView = animView;
    this.bodyTv = bodyTv;
    this.lightItem = lightItem;
    this.lightSw = lightSw;
    this.lightTv = lightTv;
    this.navigationBar = navigationBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static LightSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only lends layout parameters here. When attachToParent is true,
    // parent.addView is called, so parent must then be non-null.
    View root = inflater.inflate(com.belvivik.android.store.LayoutResources.fragment_light_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LightSettingBinding bind(@NonNull View rootView) {
    int id;
    // Before each search id is set to the ID being sought, so a break carries the failing ID out
    // of the block. If anim_view is missing, the search stops at once and none of the later views
    // are checked.
    missingId: {
      id = ViewIds.anim_view;
      LottieAnimationView animView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (animView == null) {
        break missingId;
      }

      id = ViewIds.body_tv;
      TextView bodyTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bodyTv == null) {
        break missingId;
      }

      id = ViewIds.light_item;
      ConstraintLayout lightItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (lightItem == null) {
        break missingId;
      }

      id = ViewIds.light_sw;
      SwitchCompat lightSw = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (lightSw == null) {
        break missingId;
      }

      id = ViewIds.light_tv;
      TextView lightTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lightTv == null) {
        break missingId;
      }

      // Found last. Its raw view is passed to NavigationBarBinding.bind, and the returned binding
      // is what gets stored.
      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      return new LightSettingBinding((ConstraintLayout) rootView, animView, bodyTv, lightItem,
          lightSw, lightTv, binding_navigationBar);
    }
    // Reached only through a break, never after the return inside the block. The resource name of
    // id goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
