/*
 * Holds the views of a layout with two ConstraintLayout items, a sound icon and label, a clear-all
 * text view and a navigation bar. bind looks up six ids in a fixed order and builds a
 * NavigationBarBinding for the navigation bar. It returns a holder only if every lookup succeeds;
 * otherwise it throws, naming the first id that is absent. inflate is the usual entry point: it
 * inflates the layout resource, then calls bind on its root.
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

public final class FragmentFacialManageSoundBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * changeSoundItem and noSoundItem share a type and sit next to each other in the constructor, so
   * swapping them there compiles without error.
   */
  @NonNull
  public final ConstraintLayout changeSoundItem;

  @NonNull
  public final TextView clearAllDataTv;

  /**
   * A nested binding; the navigation bar's inner views are reached through its fields.
   */
  @NonNull
  public final NavigationBarBinding navigationBar;

  @NonNull
  public final ConstraintLayout noSoundItem;

  @NonNull
  public final ImageView soundIv;

  @NonNull
  public final TextView soundTv;

  public FragmentFacialManageSoundBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout changeSoundItem, @NonNull TextView clearAllDataTv,
      @NonNull NavigationBarBinding navigationBar, @NonNull ConstraintLayout noSoundItem,
      @NonNull ImageView soundIv, @NonNull TextView soundTv) {
    this.rootView = rootView;
    this.changeSoundItem = changeSoundItem;
    this.clearAllDataTv = clearAllDataTv;
    this.navigationBar = navigationBar;
    this.noSoundItem = noSoundItem;
    this.soundIv = soundIv;
    this.soundTv = soundTv;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static FragmentFacialManageSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false keeps the returned view as the layout root, and the parent, when given, still
    // supplies layout parameters; attachToParent true needs that parent to be non-null.
    View root = inflater.inflate(LayoutResources.fragment_facial_manage_sound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFacialManageSoundBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each lookup sets id before searching, so the throw below always reports the lookup that
    // failed.
    missingId: {
      id = ViewIds.changeSoundItem;
      // A null result passes the cast; a view of another class with this id throws
      // ClassCastException here instead.
      ConstraintLayout changeSoundItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (changeSoundItem == null) {
        break missingId;
      }

      id = ViewIds.clearAllDataTv;
      TextView clearAllDataTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (clearAllDataTv == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // Runs before noSoundItem is checked, so a failure inside the navigation bar is thrown
      // first.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.noSoundItem;
      ConstraintLayout noSoundItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (noSoundItem == null) {
        break missingId;
      }

      id = ViewIds.soundIv;
      ImageView soundIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (soundIv == null) {
        break missingId;
      }

      id = ViewIds.soundTv;
      TextView soundTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (soundTv == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all six lookups pass.
      return new FragmentFacialManageSoundBinding((ConstraintLayout) rootView, changeSoundItem,
          clearAllDataTv, binding_navigationBar, noSoundItem, soundIv, soundTv);
    }
    // getResourceName throws Resources.NotFoundException if the id is not in the app's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
