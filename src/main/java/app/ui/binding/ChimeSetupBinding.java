/*
 * Gives typed access to the views of one setup screen: two material buttons, an included header
 * bar, a Lottie animation view, two nested layouts and two step texts. inflate creates the tree
 * without attaching it through the inflater, optionally adds it to the parent, then calls bind.
 * bind resolves each child in a fixed order and stops at the first absent one, reporting that id
 * in a NullPointerException. Each successful bind yields a binding in which all eight references
 * are set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;

public final class ChimeSetupBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton continueBtn;

  /**
   * Stores the header as its own binding, built from the included view during bind.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final ConstraintLayout layoutSetup;

  /**
   * Exposed as the Lottie view type, so callers can drive the animation directly without casting.
   */
  @NonNull
  public final LottieAnimationView loadingLottie;

  @NonNull
  public final MaterialButton moreBtn;

  @NonNull
  public final ConstraintLayout step2;

  @NonNull
  public final TextView subTitleStep2;

  @NonNull
  public final TextView titleStep2;

  /**
   * Argument order must match the fields; bind passes values positionally, so swapping two
   * same-typed parameters such as the two buttons would silently cross them.
   */
  public ChimeSetupBinding(@NonNull ConstraintLayout rootView,
                           @NonNull MaterialButton continueBtn, @NonNull HeaderBarBinding headBar,
                           @NonNull ConstraintLayout layoutSetup,
                           @NonNull LottieAnimationView loadingLottie,
                           @NonNull MaterialButton moreBtn, @NonNull ConstraintLayout step2,
                           @NonNull TextView subTitleStep2, @NonNull TextView titleStep2) {
    this.rootView = rootView;
    this.continueBtn = continueBtn;
    this.headBar = headBar;
    this.layoutSetup = layoutSetup;
    this.loadingLottie = loadingLottie;
    this.moreBtn = moreBtn;
    this.step2 = step2;
    this.subTitleStep2 = subTitleStep2;
    this.titleStep2 = titleStep2;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChimeSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater while still giving it parent lets the root take the parent's
    // layout parameters without being attached twice.
    View root = inflater.inflate(com.belvivik.android.store.LayoutResources.fragment_b0110_chime_2, parent, false);
    // When true, parent must be non-null or addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChimeSetupBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view so its id can be reported.
    int id;
    missingId: {
      id = com.belvivik.android.store.ViewIds.continueBtn;
      // The lookup is generic, so the assignment casts to MaterialButton; a view with this id but
      // another type throws ClassCastException here instead of reaching the missing-id path.
      MaterialButton continueBtn = ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // Runs only after headBar is known to be non-null, so the nested bind always receives a real
      // view.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = com.belvivik.android.store.ViewIds.layout_setup;
      ConstraintLayout layoutSetup = ViewBindings.findChildViewById(rootView, id);
      if (layoutSetup == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.loading_lottie;
      LottieAnimationView loadingLottie = ViewBindings.findChildViewById(rootView, id);
      if (loadingLottie == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.moreBtn;
      MaterialButton moreBtn = ViewBindings.findChildViewById(rootView, id);
      if (moreBtn == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.step2;
      ConstraintLayout step2 = ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.subTitleStep2;
      TextView subTitleStep2 = ViewBindings.findChildViewById(rootView, id);
      if (subTitleStep2 == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.titleStep2;
      TextView titleStep2 = ViewBindings.findChildViewById(rootView, id);
      if (titleStep2 == null) {
        break missingId;
      }

      // The root itself is cast, so the layout must have a ConstraintLayout as its outermost
      // element.
      return new ChimeSetupBinding((ConstraintLayout) rootView, continueBtn, binding_headBar,
          layoutSetup, loadingLottie, moreBtn, step2, subTitleStep2, titleStep2);
    }
    // id is the one that failed. For example, if the first four lookups succeed but moreBtn is
    // absent, id is moreBtn and step2, subTitleStep2 and titleStep2 are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
