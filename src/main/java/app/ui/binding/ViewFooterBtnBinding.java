/*
 * Holds the single MaterialButton of one inflated layout, found by id under a ConstraintLayout
 * root; bind throws a NullPointerException naming add_btn when that view is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class ViewFooterBtnBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton addBtn;

  public ViewFooterBtnBinding(@NonNull ConstraintLayout root, @NonNull MaterialButton addBtn) {
    this.rootView = root;
    this.addBtn = addBtn;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFooterBtnBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false skips addView, so the null is never dereferenced.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFooterBtnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps the returned view the layout root; the parent, if any, only lends
    // layout params.
    View root = inflater.inflate(LayoutResources.view_footer_btn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFooterBtnBinding bind(@NonNull View rootView) {
    // With one required view no labeled block is needed; the check throws at once.
    int id = ViewIds.add_btn;
    MaterialButton addBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
    if (addBtn == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a ConstraintLayout or this cast throws ClassCastException.
    return new ViewFooterBtnBinding((ConstraintLayout) rootView, addBtn);
  }
}
