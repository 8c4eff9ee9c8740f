/*
 * Binds the pairing-failure layout to an object whose final fields hold contentOneTv,
 * contentTwoTv, contentThreeTv, faileTitleTv, hiltTv, the continue button, pairingFailIV,
 * layoutPairing and the header bar. inflate creates the layout from its resource without attaching
 * it, optionally adds it to parent, and hands the root to bind. bind looks up each child by id in
 * a fixed order and builds the object only when none is missing; otherwise it throws with the
 * first missing id's resource name.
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
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

public final class PairFailedBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView contentOneTv;

  @NonNull
  public final TextView contentThreeTv;

  @NonNull
  public final TextView contentTwoTv;

  @NonNull
  public final MaterialButton continueBtn;

  @NonNull
  public final TextView faileTitleTv;

  /**
   * A nested binding, built in bind by passing the headBar child to HeaderBarBinding.bind, rather
   * than a single view.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final TextView hiltTv;

  @NonNull
  public final ConstraintLayout layoutPairing;

  @NonNull
  public final ImageView pairingFailIV;

  public PairFailedBinding(@NonNull ConstraintLayout rootView, @NonNull TextView contentOneTv,
      @NonNull TextView contentThreeTv, @NonNull TextView contentTwoTv,
      @NonNull MaterialButton continueBtn, @NonNull TextView faileTitleTv,
      @NonNull HeaderBarBinding headBar, @NonNull TextView hiltTv,
      @NonNull ConstraintLayout layoutPairing, @NonNull ImageView pairingFailIV) {
    this.rootView = rootView;
    this.contentOneTv = contentOneTv;
    this.contentThreeTv = contentThreeTv;
    this.contentTwoTv = contentTwoTv;
    this.continueBtn = continueBtn;
    this.faileTitleTv = faileTitleTv;
    this.headBar = headBar;
    this.hiltTv = hiltTv;
    this.layoutPairing = layoutPairing;
    this.pairingFailIV = pairingFailIV;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PairFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the returned view is the layout root, not parent; parent,
    // if given, supplies only layout params.
    View root = inflater.inflate(LayoutResources.fragment_y0510_pair_failed_, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PairFailedBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one breaks out to the error below.
    int id;
    // Each lookup assigns id first, so the failure message names the view that broke out; with the
    // three content text views found but no continue_Btn, the message gives continue_Btn's
    // resource name.
    missingId: {
      id = ViewIds.content_one_tv;
      TextView contentOneTv = ViewBindings.findChildViewById(rootView, id);
      if (contentOneTv == null) {
        break missingId;
      }

      id = ViewIds.content_three_tv;
      TextView contentThreeTv = ViewBindings.findChildViewById(rootView, id);
      if (contentThreeTv == null) {
        break missingId;
      }

      id = ViewIds.content_two_tv;
      TextView contentTwoTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTwoTv == null) {
        break missingId;
      }

      // This layout uses the continue_Btn id, while ChimeSetupBinding2 looks up continueBtn, yet
      // both fill a field named continueBtn.
      id = ViewIds.continue_Btn;
      MaterialButton continueBtn = ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = ViewIds.faileTitle_tv;
      TextView faileTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (faileTitleTv == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.hilt_tv;
      TextView hiltTv = ViewBindings.findChildViewById(rootView, id);
      if (hiltTv == null) {
        break missingId;
      }

      id = ViewIds.layout_pairing;
      ConstraintLayout layoutPairing = ViewBindings.findChildViewById(rootView, id);
      if (layoutPairing == null) {
        break missingId;
      }

      id = ViewIds.pairingFailIV;
      ImageView pairingFailIV = ViewBindings.findChildViewById(rootView, id);
      if (pairingFailIV == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed; the four TextView arguments
      // are positional, so reordering them compiles but fills the wrong fields.
      return new PairFailedBinding((ConstraintLayout) rootView, contentOneTv, contentThreeTv,
          contentTwoTv, continueBtn, faileTitleTv, binding_headBar, hiltTv, layoutPairing,
          pairingFailIV);
    }
    // Reached only by a break out of the labeled block; by then id holds the lookup that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
