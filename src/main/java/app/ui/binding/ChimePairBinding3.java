/*
 * Gives typed access to the views of the layout LayoutResources.fragment_chime_pair4. inflate
 * builds the view tree and passes its root to bind. bind looks up each required child by its
 * ViewIds constant, wraps the header bar view in a HeaderBarBinding, and only then calls the
 * constructor. Every field is final and set once, so one instance serves one inflated tree, and
 * callers read views through it instead of making repeated findViewById calls.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.widget.LoadingView;

import androidx.viewbinding.ViewBindings;

public final class ChimePairBinding3 {
  @NonNull
  public final TextView chooseTv;

  @NonNull
  public final LoadingView connectIV;

  @NonNull
  public final MaterialButton continueBtn;

  @NonNull
  public final Group group;

  /**
   * A nested binding rather than a View, so the header bar's children are reached through
   * headBar's own fields.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final ConstraintLayout layoutSetup;

  @NonNull
  public final MaterialButton pairFail1Btn;

  @NonNull
  public final MaterialButton pairFail4Btn;

  @NonNull
  public final NestedScrollView pairFailView;

  @NonNull
  public final ImageView pairingFailIV;

  @NonNull
  public final ConstraintLayout step2;

  @NonNull
  public final TextView subCententStep2;

  @NonNull
  public final TextView subTitleStep2;

  @NonNull
  public final TextView titleStep2;

  public ChimePairBinding3(@NonNull ConstraintLayout rootView, @NonNull TextView chooseTv,
      @NonNull LoadingView connectIV, @NonNull MaterialButton continueBtn, @NonNull Group group,
      @NonNull HeaderBarBinding headBar, @NonNull ConstraintLayout layoutSetup,
      @NonNull MaterialButton pairFail1Btn, @NonNull MaterialButton pairFail4Btn,
      @NonNull NestedScrollView pairFailView, @NonNull ImageView pairingFailIV,
      @NonNull ConstraintLayout step2, @NonNull TextView subCententStep2,
      @NonNull TextView subTitleStep2, @NonNull TextView titleStep2) {
    this.root = rootView;
    this.chooseTv = chooseTv;
    this.connectIV = connectIV;
    this.continueBtn = continueBtn;
    this.group = group;
    this.headBar = headBar;
    this.layoutSetup = layoutSetup;
    this.pairFail1Btn = pairFail1Btn;
    this.pairFail4Btn = pairFail4Btn;
    this.pairFailView = pairFailView;
    this.pairingFailIV = pairingFailIV;
    this.step2 = step2;
    this.subCententStep2 = subCententStep2;
    this.subTitleStep2 = subTitleStep2;
    this.titleStep2 = titleStep2;
  }

  @NonNull
  public static ChimePairBinding3 bind(@NonNull View rootView) {
    int id;
    // Labelled block: a failed lookup breaks out to the throw below. Because id is set before each
    // lookup, it still holds the one that failed. If chooseTv is found but connectIV is not, id
    // equals ViewIds.connectIV on exit, and the later views are never checked.
    missingId: {
      id = ViewIds.chooseTv;
      // ViewBindings.findChildViewById searches the children of rootView and returns null when
      // none matches, which is what the check below relies on.
      TextView chooseTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (chooseTv == null) {
        break missingId;
      }

      id = ViewIds.connectIV;
      LoadingView connectIV = (LoadingView) ViewBindings.findChildViewById(rootView, id);
      if (connectIV == null) {
        break missingId;
      }

      id = ViewIds.continueBtn;
      MaterialButton continueBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = ViewIds.group;
      Group group = (Group) ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.layout_setup;
      ConstraintLayout layoutSetup = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutSetup == null) {
        break missingId;
      }

      id = ViewIds.pairFail1Btn;
      MaterialButton pairFail1Btn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (pairFail1Btn == null) {
        break missingId;
      }

      id = ViewIds.pairFail4Btn;
      MaterialButton pairFail4Btn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (pairFail4Btn == null) {
        break missingId;
      }

      id = ViewIds.pairFailView;
      NestedScrollView pairFailView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (pairFailView == null) {
        break missingId;
      }

      id = ViewIds.pairingFailIV;
      ImageView pairingFailIV = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (pairingFailIV == null) {
        break missingId;
      }

      id = ViewIds.step2;
      ConstraintLayout step2 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = ViewIds.subCententStep2;
      TextView subCententStep2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subCententStep2 == null) {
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

      // Assumes the layout's root element is a ConstraintLayout; any other root type throws
      // ClassCastException here rather than the missing-view error.
      return new ChimePairBinding3((ConstraintLayout) rootView, chooseTv, connectIV, continueBtn,
          group, binding_headBar, layoutSetup, pairFail1Btn, pairFail4Btn, pairFailView,
          pairingFailIV, step2, subCententStep2, subTitleStep2, titleStep2);
    }
    // Turns the numeric id into its resource name, so the message names the absent entry instead
    // of giving a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ChimePairBinding3 inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing false for attach makes the call return the new root rather than parent, while parent
    // still supplies layout parameters. Attaching then happens explicitly through addView.
    View root = inflater.inflate(LayoutResources.fragment_chime_pair4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional attach. When attachToParent is true and a view is missing, the
    // exception is thrown with the root already added to parent.
    return bind(root);
  }

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}
