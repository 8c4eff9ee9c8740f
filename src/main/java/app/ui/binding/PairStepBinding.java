/*
 * Binds the views of a pairing step layout: an embedded header bar, plus a power row and a wiring
 * row, each with its arrow image and text, and a power tip text. inflate creates the layout and
 * passes it to bind. bind resolves the header bar first through HeaderBarBinding, then looks up
 * the row views by id in order. The binding is built only when every view is found; otherwise a
 * NullPointerException names the missing one.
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

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class PairStepBinding {
  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final ImageView powerArrow;

  @NonNull
  public final ConstraintLayout powerItem;

  @NonNull
  public final TextView powerTip;

  @NonNull
  public final TextView powerText;

  @NonNull
  public final ImageView wiringArrow;

  @NonNull
  public final ConstraintLayout wiringItem;

  @NonNull
  public final TextView wiringText;

  @NonNull
  public final ConstraintLayout rootView;

  public PairStepBinding(@NonNull ConstraintLayout rootView, @NonNull HeaderBarBinding headBar,
      @NonNull ImageView powerArrow, @NonNull ConstraintLayout powerItem,
      @NonNull TextView powerTip, @NonNull TextView powerText, @NonNull ImageView wiringArrow,
      @NonNull ConstraintLayout wiringItem, @NonNull TextView wiringText) {
    this.rootView = rootView;
    this.headBar = headBar;
    this.powerArrow = powerArrow;
    this.powerItem = powerItem;
    this.powerTip = powerTip;
    this.powerText = powerText;
    this.wiringArrow = wiringArrow;
    this.wiringItem = wiringItem;
    this.wiringText = wiringText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PairStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and attaches manually afterwards; attachToParent true with
    // a null parent fails at addView.
    View root = inflater.inflate(LayoutResources.fragment_y0110_pair_0_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PairStepBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one is reported by resource name.
    int id;
    // Each failed lookup breaks out of this labelled block, leaving id set to the id that was not
    // found.
    missingId: {
      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // The header bar is bound before anything else, so a missing header child throws from
      // HeaderBarBinding.bind before any power or wiring lookup runs.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.powerArrow;
      ImageView powerArrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (powerArrow == null) {
        break missingId;
      }

      id = ViewIds.powerItem;
      ConstraintLayout powerItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (powerItem == null) {
        break missingId;
      }

      id = ViewIds.powerTip;
      TextView powerTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (powerTip == null) {
        break missingId;
      }

      id = ViewIds.powerTv;
      TextView powerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (powerText == null) {
        break missingId;
      }

      id = ViewIds.wiringArrow;
      ImageView wiringArrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (wiringArrow == null) {
        break missingId;
      }

      id = ViewIds.wiringItem;
      ConstraintLayout wiringItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (wiringItem == null) {
        break missingId;
      }

      id = ViewIds.wiringTv;
      TextView wiringText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (wiringText == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root must be a ConstraintLayout or this cast
      // throws.
      return new PairStepBinding((ConstraintLayout) rootView, binding_headBar, powerArrow,
          powerItem, powerTip, powerText, wiringArrow, wiringItem, wiringText);
    }
    // The resource name of the failed id goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
