/*
 * Holds direct references to the views of one camera pairing layout so callers can use them
 * without searching the tree again. inflate builds the tree from
 * LayoutResources.fragment_camera_pair8 and hands its root to bind, which looks up each required
 * child by id, wraps the header bar view in a HeaderBarBinding, and passes everything to the
 * constructor. bind stops at the first absent view and throws, so an instance returned by bind has
 * every field set. All fields are final and assigned once, fixing the instance to the tree it was
 * bound to.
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
import com.belvivik.android.store.widget.HintRecyclerView;

public final class CameraPairBinding5 {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton continueBtn;

  /**
   * Stores the HeaderBarBinding built from the header bar view, not the view itself.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final HintRecyclerView hintRv;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ConstraintLayout layoutSetup;

  @NonNull
  public final ConstraintLayout step2;

  @NonNull
  public final TextView titleStep2;

  public CameraPairBinding5(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton continueBtn, @NonNull HeaderBarBinding headBar,
      @NonNull HintRecyclerView hintRv, @NonNull ImageView image,
      @NonNull ConstraintLayout layoutSetup, @NonNull ConstraintLayout step2,
      @NonNull TextView titleStep2) {
    this.rootView = rootView;
    this.continueBtn = continueBtn;
    this.headBar = headBar;
    this.hintRv = hintRv;
    this.image = image;
    this.layoutSetup = layoutSetup;
    this.step2 = step2;
    this.titleStep2 = titleStep2;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object held in the rootView field.
    return rootView;
  }

  @NonNull
  public static CameraPairBinding5 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false still lets parent supply layout parameters for the new root, and keeps the
    // return value the layout's own root instead of the parent, which is what bind expects;
    // attaching is then done by hand.
    View root = inflater.inflate(LayoutResources.fragment_camera_pair8, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraPairBinding5 bind(@NonNull View rootView) {
    // Each lookup stores its id first so a failure can report the missing view.
    int id;
    // Every failed lookup breaks out of this block straight to the error lines below, skipping the
    // return, so those lines run only when a view is absent, and id then holds the first absent
    // one in lookup order; if both headBar and image are missing, only headBar is reported.
    missingId: {
      id = ViewIds.continueBtn;
      MaterialButton continueBtn = (MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found, before the remaining lookups, so
      // a later missing view throws after this binding was made and then dropped.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.hintRv;
      HintRecyclerView hintRv = (HintRecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (hintRv == null) {
        break missingId;
      }

      id = ViewIds.image;
      ImageView image = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = ViewIds.layout_setup;
      ConstraintLayout layoutSetup = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (layoutSetup == null) {
        break missingId;
      }

      id = ViewIds.step2;
      ConstraintLayout step2 = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = ViewIds.titleStep2;
      TextView titleStep2 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleStep2 == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ConstraintLayout; a root of another type throws
      // ClassCastException here even though every lookup succeeded.
      return new CameraPairBinding5((ConstraintLayout) rootView, continueBtn, binding_headBar,
          hintRv, image, layoutSetup, step2, titleStep2);
    }
    // getResourceName turns the numeric id back into its full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
