/*
 * Collects the views of a pairing step layout behind final fields so callers can use them without
 * searching again. inflate builds the tree from LayoutResources.fragment_y0110_pair_wiring_1 and
 * gives its root to bind, which finds each child by id, turns the header bar view into a
 * HeaderBarBinding, and calls the constructor only when every lookup has returned a view. On the
 * first missing view, bind throws instead of returning, naming that view's id.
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

public final class PairWiringBinding2 {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton continueBtn;

  /**
   * Stores the HeaderBarBinding created from the header bar view, not the view itself.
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

  public PairWiringBinding2(@NonNull ConstraintLayout rootView, @NonNull MaterialButton continueBtn,
      @NonNull HeaderBarBinding headBar, @NonNull ImageView image2, @NonNull ImageView ivImage,
      @NonNull ConstraintLayout layoutSetup, @NonNull TextView text, @NonNull TextView text1,
      @NonNull TextView text2, @NonNull TextView tvTitle) {
    this.rootView = rootView;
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
    // Hands back the same object held in rootView.
    return rootView;
  }

  @NonNull
  public static PairWiringBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout's own root instead of parent, while parent still
    // supplies layout parameters; attaching is done by hand afterwards so bind always gets that
    // root.
    View root = inflater.inflate(LayoutResources.fragment_y0110_pair_wiring_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PairWiringBinding2 bind(@NonNull View rootView) {
    // Each lookup stores its id first so a failure can report the missing view.
    int id;
    // Each null result breaks past the return to the error lines below, so id there holds the
    // first view missing in this order; for example, with text1 and tv_title both absent, text1 is
    // the one reported.
    missingId: {
      id = ViewIds.continueBtn;
      MaterialButton continueBtn = (MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // The header bar is bound as soon as its view is found, so if a later lookup fails this
      // nested binding is built and then dropped.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.image2;
      ImageView image2 = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      id = ViewIds.iv_image;
      ImageView ivImage = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = ViewIds.layout_setup;
      ConstraintLayout layoutSetup = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (layoutSetup == null) {
        break missingId;
      }

      id = ViewIds.text;
      TextView text = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = ViewIds.text1;
      TextView text1 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = ViewIds.text2;
      TextView text2 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = ViewIds.tv_title;
      TextView tvTitle = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so binding a root of another type throws
      // ClassCastException here after all nine lookups passed.
      return new PairWiringBinding2((ConstraintLayout) rootView, continueBtn, binding_headBar,
          image2, ivImage, layoutSetup, text, text1, text2, tvTitle);
    }
    // Converts the numeric id of the missing view into its full resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
