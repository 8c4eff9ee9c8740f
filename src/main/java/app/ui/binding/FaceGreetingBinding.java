/*
 * Gives typed references to the fragment_face_greeting layout's two required children: a
 * navigation bar, wrapped in a NavigationBarBinding, and a RecyclerView. bind throws, naming the
 * missing id, if either is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

public final class FaceGreetingBinding {
  public final ConstraintLayout rootView;

  public final NavigationBarBinding navigationBar;

  public final RecyclerView rv;

  public FaceGreetingBinding(ConstraintLayout rootView,
      NavigationBarBinding navigationBar, RecyclerView rv) {
    this.rootView = rootView;
    this.navigationBar = navigationBar;
    this.rv = rv;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Adds the root to parent only when attachToParent is true, which then requires a non-null
   * parent.
   */
  public static FaceGreetingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.fragment_face_greeting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id tracks the lookup in progress, so a break reports whichever of the two views was missing.
   */
  public static FaceGreetingBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a ConstraintLayout.
      return new FaceGreetingBinding((ConstraintLayout) rootView, binding_navigationBar, rv);
    }
    // For example, if the navigation bar is found but rv is not, id is ViewIds.rv and the message
    // names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
