/*
 * Binds the views a face profile screen needs into one object of final public fields, so callers
 * reach each one directly. inflate creates the tree from
 * LayoutResources.fragment_face_profiles_des and passes its root to bind, which runs eighteen
 * lookups by id in a fixed order, wraps the navigation bar view in a NavigationBarBinding, and
 * calls the constructor only after all of them succeed. If any lookup fails, nothing is
 * constructed and an exception naming the first missing id is thrown. getRoot returns the same
 * root view held in rootView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

public final class FaceProfilesDescBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout amongLayout;

  @NonNull
  public final TextView deleteBtn;

  @NonNull
  public final ImageButton editBtn;

  @NonNull
  public final ConstraintLayout editMenuView;

  @NonNull
  public final ConstraintLayout eventsCl;

  @NonNull
  public final ConstraintLayout greetingsCl;

  @NonNull
  public final TextView greetingsSv;

  @NonNull
  public final ImageView greetingsSw;

  @NonNull
  public final TextView greetingsTv;

  @NonNull
  public final ConstraintLayout manageSoundCl;

  @NonNull
  public final TextView nameSv;

  @NonNull
  public final ImageView nameSw;

  @NonNull
  public final TextView nameTv;

  /**
   * Keeps the NavigationBarBinding built from the bar's view rather than the view itself.
   */
  @NonNull
  public final NavigationBarBinding navigationBar;

  @NonNull
  public final ConstraintLayout profileLayout;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView selectAllBtn;

  @NonNull
  public final ConstraintLayout updateNameCl;

  public FaceProfilesDescBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout amongLayout, @NonNull TextView deleteBtn,
      @NonNull ImageButton editBtn, @NonNull ConstraintLayout editMenuView,
      @NonNull ConstraintLayout eventsCl, @NonNull ConstraintLayout greetingsCl,
      @NonNull TextView greetingsSv, @NonNull ImageView greetingsSw, @NonNull TextView greetingsTv,
      @NonNull ConstraintLayout manageSoundCl, @NonNull TextView nameSv, @NonNull ImageView nameSw,
      @NonNull TextView nameTv, @NonNull NavigationBarBinding navigationBar,
      @NonNull ConstraintLayout profileLayout, @NonNull RecyclerView rv,
      @NonNull TextView selectAllBtn, @NonNull ConstraintLayout updateNameCl) {
    this.rootView = rootView;
    this.amongLayout = amongLayout;
    this.deleteBtn = deleteBtn;
    this.editBtn = editBtn;
    this.editMenuView = editMenuView;
    this.eventsCl = eventsCl;
    this.greetingsCl = greetingsCl;
    this.greetingsSv = greetingsSv;
    this.greetingsSw = greetingsSw;
    this.greetingsTv = greetingsTv;
    this.manageSoundCl = manageSoundCl;
    this.nameSv = nameSv;
    this.nameSw = nameSw;
    this.nameTv = nameTv;
    this.navigationBar = navigationBar;
    this.profileLayout = profileLayout;
    this.rv = rv;
    this.selectAllBtn = selectAllBtn;
    this.updateNameCl = updateNameCl;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the exact object stored in rootView, not a fresh lookup.
    return rootView;
  }

  @NonNull
  public static FaceProfilesDescBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false means the call returns the layout's own root, not parent, while parent
    // can still provide layout parameters; the optional attach happens afterwards so bind gets
    // that root.
    View root = inflater.inflate(LayoutResources.fragment_face_profiles_des, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaceProfilesDescBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a failure can report the missing view.
    int id;
    // A failed lookup breaks to the lines after this block, bypassing the return; the id variable
    // then names the first view missing in the order below, so if deleteBtn and rv are both
    // absent, the message names deleteBtn.
    missingId: {
      id = ViewIds.amongLayout;
      // Each result is cast to the class its field declares, so a view carrying this id but of an
      // unrelated class fails with ClassCastException instead of the missing-view message.
      ConstraintLayout amongLayout = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (amongLayout == null) {
        break missingId;
      }

      id = ViewIds.deleteBtn;
      TextView deleteBtn = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = ViewIds.editBtn;
      // The expected class here is ImageButton, unlike the TextView used for the delete and
      // select-all entries, so the layout must place an ImageButton or a subclass under this id.
      ImageButton editBtn = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (editBtn == null) {
        break missingId;
      }

      id = ViewIds.edit_menu_view;
      ConstraintLayout editMenuView = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (editMenuView == null) {
        break missingId;
      }

      id = ViewIds.eventsCl;
      ConstraintLayout eventsCl = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (eventsCl == null) {
        break missingId;
      }

      id = ViewIds.greetingsCl;
      ConstraintLayout greetingsCl = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (greetingsCl == null) {
        break missingId;
      }

      id = ViewIds.greetingsSv;
      TextView greetingsSv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (greetingsSv == null) {
        break missingId;
      }

      id = ViewIds.greetingsSw;
      // Both greetingsSw and nameSw are read as ImageView, so whatever sits under these ids must
      // extend ImageView to pass the cast.
      ImageView greetingsSw = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (greetingsSw == null) {
        break missingId;
      }

      id = ViewIds.greetingsTv;
      TextView greetingsTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (greetingsTv == null) {
        break missingId;
      }

      id = ViewIds.manageSoundCl;
      ConstraintLayout manageSoundCl = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (manageSoundCl == null) {
        break missingId;
      }

      id = ViewIds.nameSv;
      TextView nameSv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (nameSv == null) {
        break missingId;
      }

      id = ViewIds.nameSw;
      ImageView nameSw = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (nameSw == null) {
        break missingId;
      }

      id = ViewIds.nameTv;
      TextView nameTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      // Fetched as a plain View with no cast, since only the binding made from it is stored.
      View navigationBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // Made in the middle of the sequence, so a later missing view throws after this nested
      // binding was built and discarded with the local variable.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.profile_layout;
      ConstraintLayout profileLayout = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (profileLayout == null) {
        break missingId;
      }

      id = ViewIds.rv;
      RecyclerView rv = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = ViewIds.select_all_btn;
      TextView selectAllBtn = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (selectAllBtn == null) {
        break missingId;
      }

      id = ViewIds.updateNameCl;
      ConstraintLayout updateNameCl = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (updateNameCl == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast; it is applied only after all eighteen
      // lookups succeeded.
      return new FaceProfilesDescBinding((ConstraintLayout) rootView, amongLayout, deleteBtn,
          editBtn, editMenuView, eventsCl, greetingsCl, greetingsSv, greetingsSw, greetingsTv,
          manageSoundCl, nameSv, nameSw, nameTv, binding_navigationBar, profileLayout, rv,
          selectAllBtn, updateNameCl);
    }
    // Converts the numeric id of the first missing view into its full resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
