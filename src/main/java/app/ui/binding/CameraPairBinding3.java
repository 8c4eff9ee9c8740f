/*
 * Binds the fragment_camera_pair3 layout to typed fields, so screen code can reach its ten named
 * children without id lookups. inflate inflates the layout, optionally adds it to a parent, and
 * passes the root to bind. bind resolves each child in a fixed order, turns the headBar subtree
 * into a HeaderBarBinding, and constructs the instance only when all children are present. There
 * is no single-argument inflate overload, so callers always pass a parent, possibly null, and the
 * attach flag.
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

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.R;

import androidx.viewbinding.ViewBindings;

public final class CameraPairBinding3 {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkbox;

  @NonNull
  public final MaterialButton continueBtn;

  @NonNull
  public final HeaderBarBinding headBar;

  /**
   * This field is typed as LottieAnimationView, so the view at R.id.ivStep2 must be that class or
   * bind fails with ClassCastException.
   */
  @NonNull
  public final LottieAnimationView ivStep2;

  @NonNull
  public final ConstraintLayout layoutSetup;

  @NonNull
  public final MaterialButton moreBtn;

  @NonNull
  public final ConstraintLayout step2;

  @NonNull
  public final TextView subTitleStep2;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView titleStep2;

  public CameraPairBinding3(@NonNull ConstraintLayout rootView, @NonNull ImageView checkbox,
      @NonNull MaterialButton continueBtn, @NonNull HeaderBarBinding headBar,
      @NonNull LottieAnimationView ivStep2, @NonNull ConstraintLayout layoutSetup,
      @NonNull MaterialButton moreBtn, @NonNull ConstraintLayout step2,
      @NonNull TextView subTitleStep2, @NonNull TextView text, @NonNull TextView titleStep2) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.continueBtn = continueBtn;
    this.headBar = headBar;
    this.ivStep2 = ivStep2;
    this.layoutSetup = layoutSetup;
    this.moreBtn = moreBtn;
    this.step2 = step2;
    this.subTitleStep2 = subTitleStep2;
    this.text = text;
    this.titleStep2 = titleStep2;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraPairBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params, and attachToRoot stays false so inflate returns the
    // layout root. When attachToParent is true, addView does the attaching, and parent must then
    // be non-null.
    View root = inflater.inflate(R.layout.fragment_camera_pair3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraPairBinding3 bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its id.
    int id;
    // Lookups follow the constructor's argument order, and only the first missing child is
    // reported; for example, with checkbox and moreBtn both absent, the message names checkbox.
    missingId: {
      id = R.id.checkbox;
      ImageView checkbox = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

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
      // The nested header is bound before the remaining lookups, so any exception from
      // HeaderBarBinding.bind surfaces before later children are checked.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = R.id.ivStep2;
      LottieAnimationView ivStep2 = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (ivStep2 == null) {
        break missingId;
      }

      // The resource is named layout_setup while the field is layoutSetup, and error messages use
      // the resource name.
      id = R.id.layout_setup;
      ConstraintLayout layoutSetup = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutSetup == null) {
        break missingId;
      }

      id = R.id.moreBtn;
      MaterialButton moreBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (moreBtn == null) {
        break missingId;
      }

      id = R.id.step2;
      ConstraintLayout step2 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = R.id.subTitleStep2;
      TextView subTitleStep2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subTitleStep2 == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.titleStep2;
      TextView titleStep2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleStep2 == null) {
        break missingId;
      }

      return new CameraPairBinding3((ConstraintLayout) rootView, checkbox, continueBtn,
          binding_headBar, ivStep2, layoutSetup, moreBtn, step2, subTitleStep2, text, titleStep2);
    }
    // This runs only after a break: getResourceName turns the last tried id into a readable name,
    // which is thrown inside a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
