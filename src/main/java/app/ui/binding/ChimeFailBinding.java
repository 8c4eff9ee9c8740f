/*
 * Wraps the views of LayoutResources.fragment_b0110_chime_fail in typed fields: an image, a button
 * and two text views under a ConstraintLayout root. inflate creates the tree and defers to bind,
 * which resolves each child by id in a fixed order and gives up at the first one that is absent.
 * Field names differ from the ids they come from; for example, bgImage is read from ViewIds.bgIV
 * and continueButton from ViewIds.continueBtn. Renaming one side therefore does not rename the
 * other.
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

public final class ChimeFailBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView bgImage;

  @NonNull
  public final MaterialButton continueButton;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView titleText;

  public ChimeFailBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bgImage,
      @NonNull MaterialButton continueButton, @NonNull TextView messageText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.bgImage = bgImage;
    this.continueButton = continueButton;
    this.messageText = messageText;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChimeFailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.fragment_b0110_chime_fail, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChimeFailBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    // Lookups run in the order bgIV, continueBtn, messageTV, titleTV. If both messageTV and
    // titleTV are missing, the exception names messageTV, because the search stops there and
    // titleTV is never checked.
    missingId: {
      id = ViewIds.bgIV;
      ImageView bgImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bgImage == null) {
        break missingId;
      }

      id = ViewIds.continueBtn;
      // The cast needs the view with id continueBtn to be a MaterialButton. A view of another type
      // there raises ClassCastException instead of the missing-view exception.
      MaterialButton continueButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = ViewIds.messageTV;
      TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = ViewIds.titleTV;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // This line is reached only after all four lookups succeed. The root is cast to
      // ConstraintLayout, so the layout's top element must be one.
      return new ChimeFailBinding((ConstraintLayout) rootView, bgImage, continueButton, messageText,
          titleText);
    }
    // id still holds the value set just before the failed lookup, so the message names that view's
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
