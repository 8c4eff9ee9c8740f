/*
 * Binds the views of one pairing and wiring setup screen: a header bar included as its own
 * binding, an illustration, a title, a setup container and a continue button. inflate creates the
 * tree from its layout resource and passes the root to bind. bind finds the children one by one
 * and stops at the first missing id with an exception naming it.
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

public final class PairWiringBinding5 {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton continueBtn;

  /**
   * Nested binding built by HeaderBarBinding.bind from the view found under ViewIds.headBar; the
   * header's inner views are reached through it.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ConstraintLayout layoutSetup;

  @NonNull
  public final TextView tvTitle;

  public PairWiringBinding5(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton continueBtn, @NonNull HeaderBarBinding headBar,
      @NonNull ImageView ivImage, @NonNull ConstraintLayout layoutSetup,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.continueBtn = continueBtn;
    this.headBar = headBar;
    this.ivImage = ivImage;
    this.layoutSetup = layoutSetup;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PairWiringBinding5 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is this layout's root; parent only supplies
    // layout params until the optional addView below.
    View root = inflater.inflate(LayoutResources.fragment_y0110_pair_wiring_8_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PairWiringBinding5 bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by its resource name.
    int id;
    // A null result breaks out of this labeled block, skipping the constructor call, and id then
    // still names the view that was not found.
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
      // Called only after the null check above, so HeaderBarBinding.bind always receives a found
      // view.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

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

      id = ViewIds.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a ConstraintLayout; a different root type throws
      // ClassCastException here.
      return new PairWiringBinding5((ConstraintLayout) rootView, continueBtn, binding_headBar,
          ivImage, layoutSetup, tvTitle);
    }
    // Resolves the failing numeric id to its resource name so the exception message identifies the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
