/*
 * Holds the views of a setup-step layout: a continue MaterialButton, a header bar, an image, a
 * ConstraintLayout group and two text views under a ConstraintLayout root. inflate creates the
 * tree and passes it to bind. bind resolves six ids in a fixed order and wraps the header in a
 * nested HeaderBarBinding. It either returns the full holder or throws with the resource name of
 * the first id that is missing.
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

public final class FragmentY0110PairWiring7Binding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton continueBtn;

  /**
   * A nested binding for the included header; its own views are reached through its fields, not by
   * lookups on this root.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ConstraintLayout layoutSetup;

  /**
   * text and tvTitle are both TextView and sit next to each other in the constructor, so swapping
   * them compiles without error.
   */
  @NonNull
  public final TextView text;

  @NonNull
  public final TextView tvTitle;

  public FragmentY0110PairWiring7Binding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton continueBtn, @NonNull HeaderBarBinding headBar,
      @NonNull ImageView ivImage, @NonNull ConstraintLayout layoutSetup, @NonNull TextView text,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.continueBtn = continueBtn;
    this.headBar = headBar;
    this.ivImage = ivImage;
    this.layoutSetup = layoutSetup;
    this.text = text;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static FragmentY0110PairWiring7Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the returned view as the layout root while the parent supplies layout
    // parameters; attachToParent true needs a non-null parent.
    View root = inflater.inflate(LayoutResources.fragment_y0110_pair_wiring_7, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentY0110PairWiring7Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Worked case: if continueBtn and headBar resolve but iv_image does not, id holds iv_image at
    // the break, and layout_setup, text and tv_title are never looked up.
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
      // HeaderBarBinding.bind runs before iv_image is checked, so a failure inside the header is
      // thrown ahead of any later missing id.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.iv_image;
      ImageView ivImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = ViewIds.layout_setup;
      ConstraintLayout layoutSetup = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutSetup == null) {
        break missingId;
      }

      id = ViewIds.text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = ViewIds.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all six lookups pass.
      return new FragmentY0110PairWiring7Binding((ConstraintLayout) rootView, continueBtn,
          binding_headBar, ivImage, layoutSetup, text, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name, not the raw number, goes into the message, so a log shows which view is
    // absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
