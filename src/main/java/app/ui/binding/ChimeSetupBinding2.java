/*
 * Wraps one inflated setup-screen layout in an object whose final fields point at its child views,
 * so callers reach each view without repeated id lookups. A caller either calls inflate, which
 * creates the layout from its resource and then delegates to bind, or calls bind directly on a
 * view tree built elsewhere. bind resolves each required child by id, wraps the header bar in its
 * own HeaderBarBinding, and builds the object only when every lookup succeeds; otherwise it
 * throws, naming the first id not found. The fields are set once in the constructor and never
 * change.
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

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.widget.HintRecyclerView;
import com.belvivik.android.store.widget.LoadingView;

public final class ChimeSetupBinding2 {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LoadingView connectIV;

  @NonNull
  public final MaterialButton continueBtn;

  @NonNull
  public final MaterialButton finishBtn;

  /**
   * Holds a nested binding instead of a view: bind finds the child with the headBar id and passes
   * it to HeaderBarBinding.bind.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final HintRecyclerView hintRv;

  @NonNull
  public final ConstraintLayout layoutSetup;

  @NonNull
  public final ConstraintLayout step2;

  @NonNull
  public final ConstraintLayout step3;

  @NonNull
  public final TextView subTitleStep3;

  @NonNull
  public final TextView titleStep2;

  @NonNull
  public final TextView titleStep3;

  public ChimeSetupBinding2(@NonNull ConstraintLayout rootView, @NonNull LoadingView connectIV,
      @NonNull MaterialButton continueBtn, @NonNull MaterialButton finishBtn,
      @NonNull HeaderBarBinding headBar, @NonNull HintRecyclerView hintRv,
      @NonNull ConstraintLayout layoutSetup, @NonNull ConstraintLayout step2,
      @NonNull ConstraintLayout step3, @NonNull TextView subTitleStep3,
      @NonNull TextView titleStep2, @NonNull TextView titleStep3) {
    this.rootView = rootView;
    this.connectIV = connectIV;
    this.continueBtn = continueBtn;
    this.finishBtn = finishBtn;
    this.headBar = headBar;
    this.hintRv = hintRv;
    this.layoutSetup = layoutSetup;
    this.step2 = step2;
    this.step3 = step3;
    this.subTitleStep3 = subTitleStep3;
    this.titleStep2 = titleStep2;
    this.titleStep3 = titleStep3;
  }

  /**
   * Returns the same view that bind received as its root, so it can be attached or set as content
   * by the caller.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChimeSetupBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent
    // without adding the view to it; a null parent is allowed, and then the root gets no params
    // from a parent.
    View root = inflater.inflate(LayoutResources.fragment_b0110_chime_3, parent, false);
    if (attachToParent) {
      // Attaching is a separate step so that bind always receives the layout's own root; parent
      // must be non-null whenever attachToParent is true, since it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChimeSetupBinding2 bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one breaks out to the error below.
    int id;
    // id is assigned before each lookup, so after a break it still holds the failed id; for
    // example, if connectIV and continueBtn are found but finishBtn is not, the message names
    // finishBtn's resource.
    missingId: {
      id = ViewIds.connectIV;
      LoadingView connectIV = ViewBindings.findChildViewById(rootView, id);
      if (connectIV == null) {
        break missingId;
      }

      id = ViewIds.continueBtn;
      MaterialButton continueBtn = ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = ViewIds.finishBtn;
      MaterialButton finishBtn = ViewBindings.findChildViewById(rootView, id);
      if (finishBtn == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // Only the header bar's own child is located here; its inner views are left to
      // HeaderBarBinding.bind.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.hintRv;
      HintRecyclerView hintRv = ViewBindings.findChildViewById(rootView, id);
      if (hintRv == null) {
        break missingId;
      }

      id = ViewIds.layout_setup;
      ConstraintLayout layoutSetup = ViewBindings.findChildViewById(rootView, id);
      if (layoutSetup == null) {
        break missingId;
      }

      id = ViewIds.step2;
      ConstraintLayout step2 = ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = ViewIds.step3;
      ConstraintLayout step3 = ViewBindings.findChildViewById(rootView, id);
      if (step3 == null) {
        break missingId;
      }

      id = ViewIds.subTitleStep3;
      TextView subTitleStep3 = ViewBindings.findChildViewById(rootView, id);
      if (subTitleStep3 == null) {
        break missingId;
      }

      id = ViewIds.titleStep2;
      TextView titleStep2 = ViewBindings.findChildViewById(rootView, id);
      if (titleStep2 == null) {
        break missingId;
      }

      id = ViewIds.titleStep3;
      TextView titleStep3 = ViewBindings.findChildViewById(rootView, id);
      if (titleStep3 == null) {
        break missingId;
      }

      // The cast expects the layout root to be a ConstraintLayout, or a ClassCastException follows
      // even after every child is found; arguments are positional and three pairs share a type, so
      // their order must match the constructor.
      return new ChimeSetupBinding2((ConstraintLayout) rootView, connectIV, continueBtn,
          finishBtn, binding_headBar, hintRv, layoutSetup, step2, step3, subTitleStep3, titleStep2,
          titleStep3);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
