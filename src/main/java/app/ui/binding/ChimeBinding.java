/*
 * Gives typed, direct access to the views of one inflated screen layout. inflate builds the view
 * tree from its layout resource and passes the root to bind. bind looks up each required child by
 * ID, wraps the included header bar in its own binding, and constructs the instance only when
 * every lookup succeeds; otherwise it throws a NullPointerException naming the missing ID. Every
 * field is final and set once by the constructor.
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

public final class ChimeBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final MaterialButton continueBtn;

  /**
   * Holds the result of HeaderBarBinding.bind on the child view found under the headBar ID, so
   * callers reach the header through that binding rather than through a raw view.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final ImageView ivStep2;

  @NonNull
  public final ConstraintLayout layoutSetup;

  @NonNull
  public final MaterialButton moreBtn;

  @NonNull
  public final ConstraintLayout step2;

  @NonNull
  public final TextView subTitleStep2;

  @NonNull
  public final TextView titleStep2;

  public ChimeBinding(@NonNull ConstraintLayout root, @NonNull MaterialButton continueBtn,
      @NonNull HeaderBarBinding headBar, @NonNull ImageView ivStep2,
      @NonNull ConstraintLayout layoutSetup, @NonNull MaterialButton moreBtn,
      @NonNull ConstraintLayout step2, @NonNull TextView subTitleStep2,
      @NonNull TextView titleStep2) {
    this.root = root;
    this.continueBtn = continueBtn;
    this.headBar = headBar;
    this.ivStep2 = ivStep2;
    this.layoutSetup = layoutSetup;
    this.moreBtn = moreBtn;
    this.step2 = step2;
    this.subTitleStep2 = subTitleStep2;
    this.titleStep2 = titleStep2;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflates with attachToRoot false, so a non-null parent only contributes layout parameters. The
   * view is then added by hand when attachToParent is true; that path calls parent.addView and so
   * needs a non-null parent.
   */
  @NonNull
  public static ChimeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.fragment_b0110_chime_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChimeBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so breaking out of this labelled block
    // leaves id naming the view that was not found. For example, if continueBtn exists but headBar
    // does not, id ends as ViewIds.headBar. Lookups run in this fixed order, so only the first
    // missing view is reported.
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

      id = ViewIds.moreBtn;
      MaterialButton moreBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (moreBtn == null) {
        break missingId;
      }

      id = ViewIds.step2;
      ConstraintLayout step2 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = ViewIds.subTitleStep2;
      TextView subTitleStep2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subTitleStep2 == null) {
        break missingId;
      }

      id = ViewIds.titleStep2;
      TextView titleStep2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleStep2 == null) {
        break missingId;
      }

      // The root itself is cast, not searched for, so a root that is not a ConstraintLayout fails
      // here with ClassCastException after all children were found.
      return new ChimeBinding((ConstraintLayout) rootView, continueBtn, binding_headBar, ivStep2,
          layoutSetup, moreBtn, step2, subTitleStep2, titleStep2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
