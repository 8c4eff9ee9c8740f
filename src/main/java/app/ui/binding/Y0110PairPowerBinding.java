/*
 * Gives typed access to the fragment_y0110_pair_power_4 layout: a continue button, a
 * HeaderBarBinding for the headBar subtree, an image, a setup container and two text views. The
 * three-argument inflate inflates the layout, attaches it on request and forwards the root to
 * bind. bind resolves the six children in order and builds the immutable holder, or throws naming
 * the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.R;

import androidx.viewbinding.ViewBindings;

public final class Y0110PairPowerBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton continueBtn;

  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ConstraintLayout layoutSetup;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView tvTitle;

  public Y0110PairPowerBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton continueBtn, @NonNull HeaderBarBinding headBar,
      @NonNull ImageView ivImage, @NonNull ConstraintLayout layoutSetup, @NonNull TextView text,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.continueBtn = continueBtn;
    this.headBar = headBar;
    this.ivImage = ivImage;
    this.layoutSetup = layoutSetup;
    this.text = text;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Y0110PairPowerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false, so inflate returns the layout root and parent only supplies
    // layout params. When attachToParent is true, addView needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_y0110_pair_power_4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Y0110PairPowerBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its id.
    int id;
    // Example: for a layout whose text view is missing, the lookups for continueBtn, headBar,
    // iv_image and layout_setup succeed, then the block breaks with id equal to R.id.text and the
    // message names that resource.
    missingId: {
      id = R.id.continueBtn;
      MaterialButton continueBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = R.id.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      // Ids mix naming styles (continueBtn, iv_image, tv_title); field names are camel case either
      // way, but the error message shows the resource spelling.
      id = R.id.iv_image;
      ImageView ivImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.layout_setup;
      ConstraintLayout layoutSetup = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutSetup == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all six children are found.
      return new Y0110PairPowerBinding((ConstraintLayout) rootView, continueBtn, binding_headBar,
          ivImage, layoutSetup, text, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
