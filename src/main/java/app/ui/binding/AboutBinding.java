/*
 * Holds typed references to the views of the about screen, so callers can reach them without
 * looking them up again. A binding is made either by inflate, which creates the layout and passes
 * it to bind, or by calling bind on a view that already exists. bind finds each child by id under
 * the root, casts it to its widget type and wraps the navigation bar in its own
 * NavigationBarBinding. It builds the binding only once every lookup has succeeded; otherwise it
 * throws a NullPointerException.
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

public final class AboutBinding {
  @NonNull
  public final ConstraintLayout cardItem;

  @NonNull
  public final ConstraintLayout facialItem;

  @NonNull
  public final ImageView facialIcon;

  @NonNull
  public final TextView facialText;

  @NonNull
  public final NavigationBarBinding navigationBar;

  @NonNull
  public final ConstraintLayout termsItem;

  @NonNull
  public final ImageView termsIcon;

  @NonNull
  public final TextView termsText;

  @NonNull
  public final ConstraintLayout versionItem;

  @NonNull
  public final TextView versionIcon;

  @NonNull
  public final TextView versionText;

  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Stores the root and the eleven child views exactly as given, with no checks; bind is the path
   * that makes sure each view exists before calling this.
   */
  public AboutBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout cardItem,
      @NonNull ConstraintLayout facialItem, @NonNull ImageView facialIcon,
      @NonNull TextView facialText, @NonNull NavigationBarBinding navigationBar,
      @NonNull ConstraintLayout termsItem, @NonNull ImageView termsIcon,
      @NonNull TextView termsText, @NonNull ConstraintLayout versionItem,
      @NonNull TextView versionIcon, @NonNull TextView versionText) {
    this.rootView = rootView;
    this.cardItem = cardItem;
    this.facialItem = facialItem;
    this.facialIcon = facialIcon;
    this.facialText = facialText;
    this.navigationBar = navigationBar;
    this.termsItem = termsItem;
    this.termsIcon = termsIcon;
    this.termsText = termsText;
    this.versionItem = versionItem;
    this.versionIcon = versionIcon;
    this.versionText = versionText;
  }

  /**
   * Returns the view that bind received, which for inflate is the freshly inflated layout.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent and no attaching, so the returned root is left detached.
   */
  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach set to false and attaches by hand afterwards, so layout params still
    // come from parent when one is given; attachToParent true with a null parent fails at addView
    // with a NullPointerException.
    View root = inflater.inflate(LayoutResources.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one is reported by resource name.
    int id;
    // The labelled block lets each failed lookup jump straight to the error code after it, with id
    // still holding the id that was not found.
    missingId: {
      id = ViewIds.card1;
      ConstraintLayout cardItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (cardItem == null) {
        break missingId;
      }

      id = ViewIds.facialItme;
      ConstraintLayout facialItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (facialItem == null) {
        break missingId;
      }

      id = ViewIds.facialIv;
      ImageView facialIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (facialIcon == null) {
        break missingId;
      }

      id = ViewIds.facialTv;
      TextView facialText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (facialText == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // The navigation bar is found as a plain View, and its own children are resolved by
      // NavigationBarBinding.bind before the remaining lookups go on.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.termsItme;
      ConstraintLayout termsItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (termsItem == null) {
        break missingId;
      }

      id = ViewIds.termsIv;
      ImageView termsIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (termsIcon == null) {
        break missingId;
      }

      id = ViewIds.termsTv;
      TextView termsText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (termsText == null) {
        break missingId;
      }

      id = ViewIds.version_item;
      ConstraintLayout versionItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (versionItem == null) {
        break missingId;
      }

      id = ViewIds.versionIv;
      // versionIcon is cast to TextView, not ImageView, so the layout must declare this id as a
      // TextView or the cast throws ClassCastException.
      TextView versionIcon = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (versionIcon == null) {
        break missingId;
      }

      id = ViewIds.versionTv;
      TextView versionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded; the root itself must be a ConstraintLayout
      // or this cast throws.
      return new AboutBinding((ConstraintLayout) rootView, cardItem, facialItem, facialIcon,
          facialText, binding_navigationBar, termsItem, termsIcon, termsText, versionItem,
          versionIcon, versionText);
    }
    // Turns the numeric id into its resource name so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
