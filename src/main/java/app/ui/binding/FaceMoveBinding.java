/*
 * Gives typed references to the fragment_face_move layout's three required children: a navigation
 * bar, wrapped in a NavigationBarBinding, a RecyclerView and a save button. bind returns a binding
 * only when all three exist and otherwise throws with the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

public final class FaceMoveBinding {
  public final ConstraintLayout rootView;

  public final NavigationBarBinding navigationBar;

  public final RecyclerView rv;

  /**
   * Resolved from the id save_btn, not saveBtn.
   */
  public final MaterialButton saveBtn;

  public FaceMoveBinding(ConstraintLayout rootView,
      NavigationBarBinding navigationBar, RecyclerView rv,
      MaterialButton saveBtn) {
    this.rootView = rootView;
    this.navigationBar = navigationBar;
    this.rv = rv;
    this.saveBtn = saveBtn;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToParent false and attaches manually when requested; parent must then be
   * non-null.
   */
  public static FaceMoveBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.fragment_face_move, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, and id always holds the last one tried, which is what the error
   * reports.
   */
  public static FaceMoveBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // Reached only once the navigation bar view is known to exist.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = ViewIds.save_btn;
      MaterialButton saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      // All three lookups succeeded; the cast requires a ConstraintLayout root.
      return new FaceMoveBinding((ConstraintLayout) rootView, binding_navigationBar, rv, saveBtn);
    }
    // For example, if the navigation bar and rv are found but save_btn is not, the message names
    // ViewIds.save_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
