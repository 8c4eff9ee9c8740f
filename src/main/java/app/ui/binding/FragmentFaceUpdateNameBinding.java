/*
 * Holds the views of a name-editing layout: a hint label, an EditText, a MaterialButton and a
 * navigation bar under a ConstraintLayout root. inflate builds the tree and defers to bind. bind
 * resolves hintTv, nameEt, navigation_bar and saveBtn in that order and throws with the resource
 * name of the first one that is unresolved. The navigation bar is exposed as its own
 * NavigationBarBinding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class FragmentFaceUpdateNameBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView hintTv;

  @NonNull
  public final EditText nameEt;

  @NonNull
  public final NavigationBarBinding navigationBar;

  /**
   * Must be a MaterialButton in the layout, since bind casts to that class rather than to a plain
   * Button.
   */
  @NonNull
  public final MaterialButton saveBtn;

  public FragmentFaceUpdateNameBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView hintTv, @NonNull EditText nameEt,
      @NonNull NavigationBarBinding navigationBar, @NonNull MaterialButton saveBtn) {
    this.rootView = rootView;
    this.hintTv = hintTv;
    this.nameEt = nameEt;
    this.navigationBar = navigationBar;
    this.saveBtn = saveBtn;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static FragmentFaceUpdateNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the root use the parent's layout parameters, and the
    // add below then happens once; inflating with true as well would add the same view twice.
    View root = inflater.inflate(LayoutResources.fragment_face_update_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFaceUpdateNameBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Worked case: if hintTv and nameEt resolve but navigation_bar is absent, id holds
    // navigation_bar at the break and saveBtn is never looked up.
    missingId: {
      id = ViewIds.hintTv;
      TextView hintTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hintTv == null) {
        break missingId;
      }

      id = ViewIds.nameEt;
      EditText nameEt = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (nameEt == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // The nested bind runs before saveBtn is looked up and can throw for the navigation bar's
      // own children.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.saveBtn;
      MaterialButton saveBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all four lookups pass.
      return new FragmentFaceUpdateNameBinding((ConstraintLayout) rootView, hintTv, nameEt,
          binding_navigationBar, saveBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name, not the raw id, goes into the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
