/*
 * Binds the views of LayoutResources.fragment_camera_pair0 into typed fields. inflate builds the
 * tree, and bind resolves a header view and a RecyclerView by id. The header is wrapped in its own
 * HeaderBarBinding rather than stored as a raw view, so callers reach its children through
 * headBar. A missing child ends bind with a NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class CameraPairBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final RecyclerView recyclerViewChime;

  public CameraPairBinding(@NonNull ConstraintLayout rootView, @NonNull HeaderBarBinding headBar,
      @NonNull RecyclerView recyclerViewChime) {
    this.rootView = rootView;
    this.headBar = headBar;
    this.recyclerViewChime = recyclerViewChime;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the check below. Passing parent here still lets the inflater derive
    // layout params for the root, and a non-null parent is required when attachToParent is true.
    View root = inflater.inflate(LayoutResources.fragment_camera_pair0, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraPairBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    missingId: {
      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // The included header subtree is bound before the next lookup. If HeaderBarBinding.bind
      // throws, recyclerViewChime is never searched for.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.recyclerViewChime;
      RecyclerView recyclerViewChime = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewChime == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so the layout's top element must be one.
      return new CameraPairBinding((ConstraintLayout) rootView, binding_headBar,
          recyclerViewChime);
    }
    // On a break, id still holds the id whose lookup returned null. For example, without
    // recyclerViewChime the message carries ViewIds.recyclerViewChime's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
