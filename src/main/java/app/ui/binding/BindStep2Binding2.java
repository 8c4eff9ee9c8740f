/*
 * Holds typed references to the views of one inflated layout, so callers can reach them without
 * repeated lookups. inflate builds the view tree and hands it to bind. bind looks up each required
 * child by id in a fixed order and stops at the first one it cannot find. The constructor only
 * stores what bind found, and the header bar is wrapped in its own nested binding instead of being
 * kept as a raw view.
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
import com.belvivik.android.store.R;

public final class BindStep2Binding2 {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton continueBtn;

  /**
   * Nested binding for the included header bar, built by HeaderBarBinding.bind from the view found
   * under R.id.headBar.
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

  /**
   * Stores each reference as given; bind is the only caller shown here, and it reaches this point
   * only after every lookup returned non-null.
   */
  public BindStep2Binding2(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton continueBtn, @NonNull HeaderBarBinding headBar,
      @NonNull ImageView ivStep2, @NonNull ConstraintLayout layoutSetup,
      @NonNull MaterialButton moreBtn, @NonNull ConstraintLayout step2,
      @NonNull TextView subTitleStep2, @NonNull TextView titleStep2) {
    this.rootView = rootView;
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
    return rootView;
  }

  @NonNull
  public static BindStep2Binding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only so the root's layout attributes are resolved against
    // it; attaching is done by hand below. When attachToParent is true, parent must be non-null,
    // or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_b0110_bind_b0210_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BindStep2Binding2 bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the first child that was not found;
    // the labeled block gives every check one shared failure path below.
    missingId: {
      id = R.id.continueBtn;
      MaterialButton continueBtn = ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = R.id.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found, before the remaining ids are
      // checked.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = R.id.ivStep2;
      ImageView ivStep2 = ViewBindings.findChildViewById(rootView, id);
      if (ivStep2 == null) {
        break missingId;
      }

      id = R.id.layout_setup;
      ConstraintLayout layoutSetup = ViewBindings.findChildViewById(rootView, id);
      if (layoutSetup == null) {
        break missingId;
      }

      id = R.id.moreBtn;
      MaterialButton moreBtn = ViewBindings.findChildViewById(rootView, id);
      if (moreBtn == null) {
        break missingId;
      }

      id = R.id.step2;
      ConstraintLayout step2 = ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = R.id.subTitleStep2;
      TextView subTitleStep2 = ViewBindings.findChildViewById(rootView, id);
      if (subTitleStep2 == null) {
        break missingId;
      }

      id = R.id.titleStep2;
      TextView titleStep2 = ViewBindings.findChildViewById(rootView, id);
      if (titleStep2 == null) {
        break missingId;
      }

      // The cast requires the root passed in to be a ConstraintLayout; any other root type fails
      // here with ClassCastException.
      return new BindStep2Binding2((ConstraintLayout) rootView, continueBtn, binding_headBar,
          ivStep2, layoutSetup, moreBtn, step2, subTitleStep2, titleStep2);
    }
    // For example, if only ivStep2 is absent, continueBtn and headBar are found first, id still
    // holds R.id.ivStep2, and the message ends with its name in "package:id/ivStep2" form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
