/*
 * Holds the views of a layout with a background image, two text views and a continue
 * MaterialButton under a ConstraintLayout root. inflate loads a layout resource whose name differs
 * from the class name, then calls bind. bind checks four ids in order and either returns the
 * filled holder or throws with the resource name of the first id that is missing.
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

public final class FragmentPairCompleteBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView bgIV;

  @NonNull
  public final MaterialButton continueBtn;

  @NonNull
  public final TextView messageTV;

  @NonNull
  public final TextView titleTV;

  /**
   * The two TextView parameters can be swapped without a compile error, which would put each text
   * in the other field.
   */
  public FragmentPairCompleteBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bgIV,
      @NonNull MaterialButton continueBtn, @NonNull TextView messageTV,
      @NonNull TextView titleTV) {
    this.rootView = rootView;
    this.bgIV = bgIV;
    this.continueBtn = continueBtn;
    this.messageTV = messageTV;
    this.titleTV = titleTV;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static FragmentPairCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The resource inflated is fragment_pair_complete_y0310, so changes to the views this class
    // holds go in that layout; attachToParent true needs a non-null parent.
    View root = inflater.inflate(LayoutResources.fragment_pair_complete_y0310, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPairCompleteBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Worked case: if bgIV is found and continueBtn is not, the break leaves id at continueBtn,
    // and messageTV and titleTV are never looked up.
    missingId: {
      id = ViewIds.bgIV;
      ImageView bgIV = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bgIV == null) {
        break missingId;
      }

      id = ViewIds.continueBtn;
      MaterialButton continueBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = ViewIds.messageTV;
      TextView messageTV = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageTV == null) {
        break missingId;
      }

      id = ViewIds.titleTV;
      TextView titleTV = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleTV == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all four children are found.
      return new FragmentPairCompleteBinding((ConstraintLayout) rootView, bgIV, continueBtn,
          messageTV, titleTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is reported by throwing, so callers never receive a partly filled holder.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
