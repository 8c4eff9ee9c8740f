/*
 * Holds typed references to the views of LayoutResources.fragment_security_device under a
 * ConstraintLayout root. These are a SwipeRefreshLayout, a RecyclerView, a LinearLayout, an
 * ImageView, a ConstraintLayout group and three TextViews. inflate builds the tree and bind
 * resolves these eight children by id in a fixed order, casting each to its declared type. A
 * missing child makes bind throw a NullPointerException naming that id. A child of the wrong type
 * makes a cast fail with ClassCastException instead.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class SecurityDeviceBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * changeModeBtn and selectAllBtn are typed as TextView, so any TextView subclass, including
   * Button, satisfies the cast in bind.
   */
  @NonNull
  public final TextView changeModeBtn;

  @NonNull
  public final ConstraintLayout editMenuView;

  @NonNull
  public final ImageView imageIv;

  @NonNull
  public final TextView messageTv;

  @NonNull
  public final LinearLayout noDataLayout;

  /**
   * refreshLayout and rv are each looked up from the root on their own; bind does not check
   * whether one contains the other.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView selectAllBtn;

  public SecurityDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView changeModeBtn, @NonNull ConstraintLayout editMenuView,
      @NonNull ImageView imageIv, @NonNull TextView messageTv, @NonNull LinearLayout noDataLayout,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull RecyclerView rv,
      @NonNull TextView selectAllBtn) {
    this.rootView = rootView;
    this.changeModeBtn = changeModeBtn;
    this.editMenuView = editMenuView;
    this.imageIv = imageIv;
    this.messageTv = messageTv;
    this.noDataLayout = noDataLayout;
    this.refreshLayout = refreshLayout;
    this.rv = rv;
    this.selectAllBtn = selectAllBtn;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SecurityDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. It must be non-null when attachToParent is true, or
    // addView throws.
    View root = inflater.inflate(LayoutResources.fragment_security_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SecurityDeviceBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    // If message_tv is missing, changeModeBtn, edit_menu_view and image_iv are found first. id
    // then holds ViewIds.message_tv, and the last four lookups are skipped.
    missingId: {
      id = ViewIds.changeModeBtn;
      TextView changeModeBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (changeModeBtn == null) {
        break missingId;
      }

      id = ViewIds.edit_menu_view;
      ConstraintLayout editMenuView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (editMenuView == null) {
        break missingId;
      }

      id = ViewIds.image_iv;
      ImageView imageIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageIv == null) {
        break missingId;
      }

      id = ViewIds.message_tv;
      TextView messageTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageTv == null) {
        break missingId;
      }

      id = ViewIds.noDataLayout;
      LinearLayout noDataLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (noDataLayout == null) {
        break missingId;
      }

      id = ViewIds.refreshLayout;
      // The cast requires the androidx SwipeRefreshLayout class. A differently typed view with
      // this id fails here with ClassCastException rather than with the missing-view exception.
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ViewIds.rv;
      RecyclerView rv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = ViewIds.select_all_btn;
      TextView selectAllBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (selectAllBtn == null) {
        break missingId;
      }

      // This line is reached only after all eight lookups succeed. The root must be a
      // ConstraintLayout for this cast.
      return new SecurityDeviceBinding((ConstraintLayout) rootView, changeModeBtn, editMenuView,
          imageIv, messageTv, noDataLayout, refreshLayout, rv, selectAllBtn);
    }
    // id still holds the value set before the failed lookup, so its resource name identifies the
    // missing view in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
