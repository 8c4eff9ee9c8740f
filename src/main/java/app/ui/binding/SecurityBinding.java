/*
 * Binds the views of the security fragment layout to typed fields: add and edit image buttons, a
 * status bar placeholder, a title text, a TabLayout and a ViewPager2. inflate creates the layout
 * and passes it to bind. bind looks up each child by id in order and casts it to its widget type.
 * It throws a NullPointerException naming the first view that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class SecurityBinding {
  @NonNull
  public final ImageButton addButton;

  @NonNull
  public final ImageButton editButton;

  @NonNull
  public final View statusBarPlaceholder;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TabLayout typeTabs;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final ConstraintLayout rootView;

  public SecurityBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton addButton,
      @NonNull ImageButton editButton, @NonNull View statusBarPlaceholder,
      @NonNull TextView titleText, @NonNull TabLayout typeTabs, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.editButton = editButton;
    this.statusBarPlaceholder = statusBarPlaceholder;
    this.titleText = titleText;
    this.typeTabs = typeTabs;
    this.viewPager = viewPager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SecurityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the root by hand afterwards; attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(LayoutResources.fragment_security, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SecurityBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one is reported by resource name.
    int id;
    // A failed lookup breaks out of this block, and id then holds the id that was not found.
    missingId: {
      id = ViewIds.add_btn;
      ImageButton addButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = ViewIds.edit_btn;
      ImageButton editButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = ViewIds.status_bar_placeholder;
      // Kept as a plain View with no cast, so any widget type with this id passes.
      View statusBarPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (statusBarPlaceholder == null) {
        break missingId;
      }

      id = ViewIds.titleTv;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.typeTab;
      TabLayout typeTabs = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (typeTabs == null) {
        break missingId;
      }

      id = ViewIds.viewPager2;
      ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new SecurityBinding((ConstraintLayout) rootView, addButton, editButton,
          statusBarPlaceholder, titleText, typeTabs, viewPager);
    }
    // Converts the failed id into its resource name so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
