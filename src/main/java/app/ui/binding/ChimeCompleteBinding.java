/*
 * Binds the four child views of the chime-complete fragment layout to typed fields: a background
 * image, a continue button, and the message and title texts. inflate creates the layout and passes
 * it to bind, which looks up each child by id and casts it. bind throws a NullPointerException
 * naming the first view it cannot find.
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

public final class ChimeCompleteBinding {
  @NonNull
  public final ImageView bgImage;

  @NonNull
  public final MaterialButton continueButton;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  public ChimeCompleteBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bgImage,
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
  public static ChimeCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the root by hand afterwards; attachToParent true
    // needs a non-null parent, or addView throws.
    View root = inflater.inflate(LayoutResources.fragment_b0110_chime_complete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChimeCompleteBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one is reported by resource name.
    int id;
    // Each failed lookup breaks out of this labelled block, leaving id set to the id that was not
    // found.
    missingId: {
      id = ViewIds.bgIV;
      ImageView bgImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bgImage == null) {
        break missingId;
      }

      id = ViewIds.continueBtn;
      // continueBtn must be a MaterialButton in the layout; any other widget with that id passes
      // the null check but fails this cast.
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

      // Reached only when all four lookups succeeded; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new ChimeCompleteBinding((ConstraintLayout) rootView, bgImage, continueButton,
          messageText, titleText);
    }
    // The resource name of the failed id makes the exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
