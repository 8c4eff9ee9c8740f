/*
 * Holds the views of the fragment_y0110_pair_power_1 layout: a continue button, a nested header
 * bar, two images, a setup container and four text views. inflate creates the tree, adds it to the
 * parent only when attachToParent is set, and calls bind. bind resolves the nine children one at a
 * time, in the same order as the constructor parameters. It either returns them in one object with
 * final fields or throws, naming the first id that yielded no view. The header bar is found as a
 * plain view and then wrapped by HeaderBarBinding.bind.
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
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class PairPowerBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final MaterialButton continueBtn;

  /**
   * A nested binding rather than a view: bind finds the header-bar subtree by id and wraps it with
   * HeaderBarBinding.bind.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final ImageView image2;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ConstraintLayout layoutSetup;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final TextView tvTitle;

  /**
   * Does no checks of its own; every argument must already be resolved, which bind guarantees
   * before calling it.
   */
  public PairPowerBinding(@NonNull ConstraintLayout root, @NonNull MaterialButton continueBtn,
      @NonNull HeaderBarBinding headBar, @NonNull ImageView image2, @NonNull ImageView ivImage,
      @NonNull ConstraintLayout layoutSetup, @NonNull TextView text, @NonNull TextView text1,
      @NonNull TextView text2, @NonNull TextView tvTitle) {
    this.root = root;
    this.continueBtn = continueBtn;
    this.headBar = headBar;
    this.image2 = image2;
    this.ivImage = ivImage;
    this.layoutSetup = layoutSetup;
    this.text = text;
    this.text1 = text1;
    this.text2 = text2;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static PairPowerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the view joins it solely through the addView
    // call, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutResources.fragment_y0110_pair_power_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PairPowerBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = ViewIds.continueBtn;
      MaterialButton continueBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // Wraps the header-bar view before image2 and the later views are looked up, so anything
      // this call throws propagates out before those are checked.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.image2;
      ImageView image2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      id = ViewIds.iv_image;
      ImageView ivImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = ViewIds.layout_setup;
      ConstraintLayout layoutSetup = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutSetup == null) {
        break missingId;
      }

      id = ViewIds.text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = ViewIds.text1;
      TextView text1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = ViewIds.text2;
      TextView text2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = ViewIds.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only once all nine lookups succeeded; the cast assumes a ConstraintLayout root and
      // throws ClassCastException for any other root type.
      return new PairPowerBinding((ConstraintLayout) rootView, continueBtn, binding_headBar, image2,
          ivImage, layoutSetup, text, text1, text2, tvTitle);
    }
    // Since id is reassigned right before each lookup, it names the failing one: if every view
    // through text1 is found but text2 is missing, id is ViewIds.text2 and the message carries its
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
