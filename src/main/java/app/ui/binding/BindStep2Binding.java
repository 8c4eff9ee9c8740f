/*
 * Turns one inflated screen layout into typed references to its eight named child views and a
 * nested header binding. inflate builds the view tree from
 * LayoutResources.fragment_b0110_bind_b0210_1 and hands it to bind. bind looks up each required id
 * in a fixed order and calls the constructor only after every lookup has found a view. The first
 * lookup that returns null ends the search, and bind throws a NullPointerException naming that
 * id's resource entry, so a caller never receives an instance with a missing field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

/**
 * Holds references only and changes no view state; each field is assigned exactly once, in the
 * constructor.
 */
public final class BindStep2Binding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton continueButton;

  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final ImageView ivStep2;

  @NonNull
  public final ConstraintLayout layoutSetup;

  @NonNull
  public final MaterialButton moreButton;

  @NonNull
  public final ConstraintLayout step2Layout;

  @NonNull
  public final TextView subTitleStep2;

  @NonNull
  public final TextView titleStep2;

  /**
   * Arguments are positional and two pairs share a type (two MaterialButtons, two TextViews), so
   * swapping such a pair in the call from bind would still compile while wiring the wrong views.
   */
  public BindStep2Binding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton continueButton, @NonNull HeaderBarBinding headBar,
      @NonNull ImageView ivStep2, @NonNull ConstraintLayout layoutSetup,
      @NonNull MaterialButton moreButton, @NonNull ConstraintLayout step2Layout,
      @NonNull TextView subTitleStep2, @NonNull TextView titleStep2) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.headBar = headBar;
    this.ivStep2 = ivStep2;
    this.layoutSetup = layoutSetup;
    this.moreButton = moreButton;
    this.step2Layout = step2Layout;
    this.subTitleStep2 = subTitleStep2;
    this.titleStep2 = titleStep2;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BindStep2Binding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
      boolean attachToParent) {
    // Passing parent lets the inflater create layout params suited to it, while attachToRoot false
    // keeps the return value the inflated layout rather than parent; attaching is done by hand
    // below.
    View root = inflater.inflate(LayoutResources.fragment_b0110_bind_b0210_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BindStep2Binding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this labeled block, skipping the constructor call; each
    // break follows an assignment to id, so id holds the id that was just missing.
    missingId: {
      id = ViewIds.continueBtn;
      MaterialButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // The header is its own layout, so its view is handed to HeaderBarBinding.bind and that
      // binding is stored in place of the raw view.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.ivStep2;
      ImageView ivStep2 = ViewBindings.findChildViewById(rootView, id);
      if (ivStep2 == null) {
        break missingId;
      }

      id = ViewIds.layout_setup;
      ConstraintLayout layoutSetup = ViewBindings.findChildViewById(rootView, id);
      if (layoutSetup == null) {
        break missingId;
      }

      id = ViewIds.moreBtn;
      MaterialButton moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = ViewIds.step2;
      ConstraintLayout step2Layout = ViewBindings.findChildViewById(rootView, id);
      if (step2Layout == null) {
        break missingId;
      }

      id = ViewIds.subTitleStep2;
      TextView subTitleStep2 = ViewBindings.findChildViewById(rootView, id);
      if (subTitleStep2 == null) {
        break missingId;
      }

      id = ViewIds.titleStep2;
      TextView titleStep2 = ViewBindings.findChildViewById(rootView, id);
      if (titleStep2 == null) {
        break missingId;
      }

      // The root cast comes after all lookups, so a root that is not a ConstraintLayout fails with
      // ClassCastException only once every child has been found.
      return new BindStep2Binding((ConstraintLayout) rootView, continueButton, binding_headBar,
          ivStep2, layoutSetup, moreButton, step2Layout, subTitleStep2, titleStep2);
    }
    // Example: if both continueBtn and ivStep2 are absent, the first break happens with id =
    // ViewIds.continueBtn, so only that entry appears in the message; getResourceName gives the
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
