/*
 * Gives typed references to the views of the fragment_y0110_pair_power_5_1 layout. inflate creates
 * the tree and passes its root to bind, which looks up six required children in order and wraps
 * the header view in a HeaderBarBinding. A binding is returned only when every view is present;
 * otherwise bind throws with the resource name of the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

public final class Y0110PairPowerBinding2 {
  public final ConstraintLayout rootView;

  public final MaterialButton continueBtn;

  /**
   * Stores the HeaderBarBinding built from the header view, not the view itself.
   */
  public final HeaderBarBinding headBar;

  /**
   * Resolved from the id iv_image; likewise tvTitle comes from tv_title.
   */
  public final ImageView ivImage;

  public final ConstraintLayout layoutSetup;

  public final TextView text;

  public final TextView tvTitle;

  public Y0110PairPowerBinding2(ConstraintLayout rootView,
      MaterialButton continueBtn, HeaderBarBinding headBar,
      ImageView ivImage, ConstraintLayout layoutSetup, TextView text,
      TextView tvTitle) {
    this.rootView = rootView;
    this.continueBtn = continueBtn;
    this.headBar = headBar;
    this.ivImage = ivImage;
    this.layoutSetup = layoutSetup;
    this.text = text;
    this.tvTitle = tvTitle;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflation never attaches by itself; addView runs only when attachToParent is true, and then
   * parent must not be null.
   */
  public static Y0110PairPowerBinding2 inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.fragment_y0110_pair_power_5_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is assigned before every search, so the labeled block's break leaves it on the view that
   * was missing.
   */
  public static Y0110PairPowerBinding2 bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.continueBtn;
      MaterialButton continueBtn = ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // Built as soon as the header view is found, before the remaining lookups.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = ViewIds.layout_setup;
      ConstraintLayout layoutSetup = ViewBindings.findChildViewById(rootView, id);
      if (layoutSetup == null) {
        break missingId;
      }

      id = ViewIds.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = ViewIds.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new Y0110PairPowerBinding2((ConstraintLayout) rootView, continueBtn, binding_headBar,
          ivImage, layoutSetup, text, tvTitle);
    }
    // For example, if continueBtn and the header are found but iv_image is not, the message names
    // ViewIds.iv_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
