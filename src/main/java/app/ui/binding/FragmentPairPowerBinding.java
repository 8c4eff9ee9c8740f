/*
 * Holds final, typed references to the views of one inflated layout, with the included header
 * wrapped in a HeaderBarBinding. inflate builds the hierarchy from
 * LayoutResources.fragment_y0110_pair_power_2 and passes its root to bind, which resolves each id
 * in a fixed order and throws a NullPointerException naming the first one it cannot find.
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

public final class FragmentPairPowerBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton continueBtn;

  /**
   * A nested binding rather than a View, built by HeaderBarBinding.bind from the view with id
   * headBar.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final ImageView image2;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ConstraintLayout layoutSetup;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView tvTitle;

  public FragmentPairPowerBinding(@NonNull ConstraintLayout root,
      @NonNull MaterialButton continueBtn, @NonNull HeaderBarBinding headBar,
      @NonNull ImageView image2, @NonNull ImageView ivImage,
      @NonNull ConstraintLayout layoutSetup, @NonNull TextView text, @NonNull TextView tvTitle) {
    this.rootView = root;
    this.continueBtn = continueBtn;
    this.headBar = headBar;
    this.image2 = image2;
    this.ivImage = ivImage;
    this.layoutSetup = layoutSetup;
    this.text = text;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPairPowerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives the layout root rather than the parent; the parent only
    // lends layout params.
    View root = inflater.inflate(LayoutResources.fragment_y0110_pair_power_2, parent, false);
    // Needs a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPairPowerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the exception can name it.
    int id;
    missingId: {
      id = ViewIds.continueBtn;
      // continueBtn is checked before headBar, so with both absent the message names continueBtn.
      MaterialButton continueBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // If HeaderBarBinding.bind throws, that exception leaves from here and the views from image2
      // onward are never looked up.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.image2;
      ImageView image2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      id = ViewIds.iv_image;
      ImageView ivImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = ViewIds.layout_setup;
      // A view with id layout_setup of another class throws ClassCastException here, not the
      // missing-view message.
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

      // The root must be a ConstraintLayout; this cast runs only after every lookup succeeds.
      return new FragmentPairPowerBinding((ConstraintLayout) rootView, continueBtn,
          binding_headBar, image2, ivImage, layoutSetup, text, tvTitle);
    }
    // id holds the lookup that broke out, for example ViewIds.tv_title when only that view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
