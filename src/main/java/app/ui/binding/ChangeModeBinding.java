/*
 * Gives typed references to the views of the activity_change_mode layout. Either inflate overload
 * builds the tree and passes its root to bind, which resolves six required children in order and
 * wraps the header view in a HeaderBarBinding. A binding comes back only when every view exists;
 * otherwise bind throws, naming the first id that failed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

public final class ChangeModeBinding {
  public final ConstraintLayout rootView;

  public final MaterialButton createModeBtn;

  /**
   * Stores the HeaderBarBinding made from the found header view rather than the view itself.
   */
  public final HeaderBarBinding headBar;

  public final RecyclerView listRv;

  public final LinearLayout noDataLayout;

  public final SwipeRefreshLayout refreshLayout;

  public final MaterialButton saveBtn;

  public ChangeModeBinding(ConstraintLayout rootView,
      MaterialButton createModeBtn, HeaderBarBinding headBar,
      RecyclerView listRv, LinearLayout noDataLayout,
      SwipeRefreshLayout refreshLayout, MaterialButton saveBtn) {
    this.rootView = rootView;
    this.createModeBtn = createModeBtn;
    this.headBar = headBar;
    this.listRv = listRv;
    this.noDataLayout = noDataLayout;
    this.refreshLayout = refreshLayout;
    this.saveBtn = saveBtn;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Overload for a root with no parent: it passes null with attachToParent false, so addView is
   * skipped and no parent layout parameters are applied.
   */
  public static ChangeModeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and then adds the root when attachToParent is true, so in that case parent
   * must be non-null.
   */
  public static ChangeModeBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.activity_change_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is overwritten before each search, so a break leaves it naming the missing view, and no
   * binding is created for a partial tree.
   */
  public static ChangeModeBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.createModeBtn;
      MaterialButton createModeBtn = ViewBindings.findChildViewById(rootView, id);
      if (createModeBtn == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // Built only after the header view lookup has returned non-null.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.listRv;
      RecyclerView listRv = ViewBindings.findChildViewById(rootView, id);
      if (listRv == null) {
        break missingId;
      }

      id = ViewIds.noDataLayout;
      LinearLayout noDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (noDataLayout == null) {
        break missingId;
      }

      id = ViewIds.refreshLayout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ViewIds.saveBtn;
      MaterialButton saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other type throws
      // ClassCastException here.
      return new ChangeModeBinding((ConstraintLayout) rootView, createModeBtn, binding_headBar,
          listRv, noDataLayout, refreshLayout, saveBtn);
    }
    // For example, if createModeBtn and the header are found but listRv is not, the exception
    // message names ViewIds.listRv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
