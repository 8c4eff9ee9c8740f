/*
 * Binds a small layout of a MaterialButton and a TextView under a ConstraintLayout root. Either
 * inflate overload creates the tree from LayoutResources.view_dialog_not_have_bs and hands it to
 * bind. bind looks up okBtn, then tipsTv, and throws a NullPointerException naming the first one
 * missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class NotHaveBsDialogBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton okBtn;

  @NonNull
  public final TextView tipsTv;

  public NotHaveBsDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton okBtn, @NonNull TextView tipsTv) {
    this.rootView = rootView;
    this.okBtn = okBtn;
    this.tipsTv = tipsTv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotHaveBsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without parent-derived layout params, so the caller must place
    // getRoot() into a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotHaveBsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.view_dialog_not_have_bs, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotHaveBsDialogBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    // If okBtn is absent, id stays ViewIds.okBtn and tipsTv is never searched for.
    missingId: {
      id = ViewIds.okBtn;
      // The cast needs the view with id okBtn to be a MaterialButton. A view of another type there
      // raises ClassCastException.
      MaterialButton okBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (okBtn == null) {
        break missingId;
      }

      id = ViewIds.tipsTv;
      TextView tipsTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tipsTv == null) {
        break missingId;
      }

      // This line is reached only when both lookups succeed. The root must be a ConstraintLayout
      // for the cast.
      return new NotHaveBsDialogBinding((ConstraintLayout) rootView, okBtn, tipsTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name of the id left from the failed lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
