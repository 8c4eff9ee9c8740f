/*
 * Binds the views of the fragment_camera_pair1 layout, including a nested header bar, into final
 * typed fields. inflate creates the tree from the layout resource, attaches it to the parent when
 * asked, and passes the root to bind. bind resolves the children in a fixed order and wraps the
 * header-bar view in its own HeaderBarBinding. It returns the finished binding, or throws naming
 * the first child id it could not find.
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

public final class CameraPair1Binding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final MaterialButton continueBtn;

  /**
   * A nested binding over the header-bar subtree rather than a view, built in bind from the view
   * found at ViewIds.headBar.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final ImageView ivStep2;

  @NonNull
  public final ConstraintLayout layoutSetup;

  @NonNull
  public final ConstraintLayout step2;

  @NonNull
  public final TextView titleStep2;

  public CameraPair1Binding(@NonNull ConstraintLayout root, @NonNull MaterialButton continueBtn,
      @NonNull HeaderBarBinding headBar, @NonNull ImageView ivStep2,
      @NonNull ConstraintLayout layoutSetup, @NonNull ConstraintLayout step2,
      @NonNull TextView titleStep2) {
    this.root = root;
    this.continueBtn = continueBtn;
    this.headBar = headBar;
    this.ivStep2 = ivStep2;
    this.layoutSetup = layoutSetup;
    this.step2 = step2;
    this.titleStep2 = titleStep2;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static CameraPair1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can apply its layout params; attaching is left to
    // addView, which fails when attachToParent is true and parent is null.
    View root = inflater.inflate(LayoutResources.fragment_camera_pair1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraPair1Binding bind(@NonNull View rootView) {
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
      // The nested bind runs before ivStep2 and the later views are looked up, so anything it
      // throws propagates out of this method and leaves those views unchecked.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.ivStep2;
      ImageView ivStep2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivStep2 == null) {
        break missingId;
      }

      id = ViewIds.layout_setup;
      ConstraintLayout layoutSetup = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutSetup == null) {
        break missingId;
      }

      id = ViewIds.step2;
      ConstraintLayout step2 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = ViewIds.titleStep2;
      TextView titleStep2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleStep2 == null) {
        break missingId;
      }

      // The cast assumes the root view is a ConstraintLayout; any other root type throws
      // ClassCastException here, after all child lookups have already succeeded.
      return new CameraPair1Binding((ConstraintLayout) rootView, continueBtn, binding_headBar,
          ivStep2, layoutSetup, step2, titleStep2);
    }
    // Each id is assigned just before its lookup, so here id is exactly the one whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
