/*
 * Wraps the views of the camera pairing layout in typed, final fields. inflate builds the layout
 * and hands its root to bind. bind looks up each required child by id and wraps the included
 * header bar in a HeaderBarBinding. It returns a binding only when every lookup succeeds, and
 * otherwise throws naming the missing id. The root must be a ConstraintLayout for the final cast
 * to pass.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

/**
 * Binding for fragment_camera_pair7 (the step after the camera is bound to the base station).
 */
public final class CameraPairBinding4 {
  public final ConstraintLayout rootView;

  public final MaterialButton continueBtn;

  /**
   * Holds the HeaderBarBinding made from the headBar view in bind, not the view itself.
   */
  public final HeaderBarBinding headBar;

  public final ImageView image;

  public final ImageView image2;

  public final TextView titleStep2;

  public CameraPairBinding4(ConstraintLayout rootView, MaterialButton continueBtn,
      HeaderBarBinding headBar, ImageView image, ImageView image2, TextView titleStep2) {
    this.rootView = rootView;
    this.continueBtn = continueBtn;
    this.headBar = headBar;
    this.image = image;
    this.image2 = image2;
    this.titleStep2 = titleStep2;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CameraPairBinding4 inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attachToRoot false so the parent still supplies layout params. Attaching is
    // done separately below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutResources.fragment_camera_pair7, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Views are checked in field order; the first missing one is reported. */
  public static CameraPairBinding4 bind(View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to that view, so the
    // code after the block can name it. Reaching the return means all five views were found.
    missingId: {
      id = ViewIds.continueBtn;
      MaterialButton continueBtn = ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = ViewIds.image2;
      ImageView image2 = ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      id = ViewIds.titleStep2;
      TextView titleStep2 = ViewBindings.findChildViewById(rootView, id);
      if (titleStep2 == null) {
        break missingId;
      }

      return new CameraPairBinding4((ConstraintLayout) rootView, continueBtn, binding_headBar,
          image, image2, titleStep2);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message, so a
    // missing image2 is reported by that name rather than by a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
