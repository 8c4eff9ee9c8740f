/*
 * Holds final, typed references to the views of one inflated layout so callers reach them without
 * repeated id lookups. A caller either uses inflate, which builds the hierarchy from
 * LayoutResources.activity_add_and_edit_mode and passes its root to bind, or calls bind on a
 * hierarchy it already has. bind resolves each required id in a fixed order and wraps the included
 * header in a HeaderBarBinding. It throws a NullPointerException naming the first id it cannot
 * find, so an instance returned by bind has every view present.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class ActivityAddAndEditModeBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A nested binding rather than a View: bind finds the included header by id and passes it to
   * HeaderBarBinding.bind.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final EditText modeDesTv;

  @NonNull
  public final EditText modeNameTv;

  @NonNull
  public final RelativeLayout notifiLl;

  @NonNull
  public final MaterialButton saveBtn;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView text1;

  @NonNull
  public final RelativeLayout vrLl;

  /**
   * Stores each argument as given; the NonNull annotations are not checked at run time, so only
   * the bind path guarantees the views exist and belong to this layout.
   */
  public ActivityAddAndEditModeBinding(@NonNull ConstraintLayout root,
      @NonNull HeaderBarBinding headBar, @NonNull ImageView ivArrow, @NonNull EditText modeDesTv,
      @NonNull EditText modeNameTv, @NonNull RelativeLayout notifiLl,
      @NonNull MaterialButton saveBtn, @NonNull NestedScrollView scrollView,
      @NonNull TextView text, @NonNull TextView text1, @NonNull RelativeLayout vrLl) {
    this.rootView = root;
    this.headBar = headBar;
    this.ivArrow = ivArrow;
    this.modeDesTv = modeDesTv;
    this.modeNameTv = modeNameTv;
    this.notifiLl = notifiLl;
    this.saveBtn = saveBtn;
    this.scrollView = scrollView;
    this.text = text;
    this.text1 = text1;
    this.vrLl = vrLl;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddAndEditModeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the inflater has no parent to take layout
    // params from and the addView branch is skipped, so the null is never dereferenced.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddAndEditModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, because attaching through the inflater would return the
    // parent instead of the layout root; the parent only lends layout params, and addView below
    // does the attaching.
    View root = inflater.inflate(LayoutResources.activity_add_and_edit_mode, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddAndEditModeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the exception can name it.
    int id;
    missingId: {
      id = ViewIds.headBar;
      // Lookups run in a fixed order, so when several views are absent the message names the
      // earliest, for example headBar before iv_arrow.
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.iv_arrow;
      // A view with this id but another class fails the cast with ClassCastException instead of
      // producing the missing-view message.
      ImageView ivArrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = ViewIds.modeDesTv;
      EditText modeDesTv = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (modeDesTv == null) {
        break missingId;
      }

      id = ViewIds.modeNameTv;
      EditText modeNameTv = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (modeNameTv == null) {
        break missingId;
      }

      id = ViewIds.notifiLl;
      RelativeLayout notifiLl = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (notifiLl == null) {
        break missingId;
      }

      id = ViewIds.saveBtn;
      MaterialButton saveBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = ViewIds.scrollView;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ViewIds.text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = ViewIds.text1;
      TextView text1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = ViewIds.vrLl;
      RelativeLayout vrLl = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (vrLl == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout or this cast throws; it is reached only after
      // every lookup succeeds.
      return new ActivityAddAndEditModeBinding((ConstraintLayout) rootView, binding_headBar,
          ivArrow, modeDesTv, modeNameTv, notifiLl, saveBtn, scrollView, text, text1, vrLl);
    }
    // Reached only by a break, so id still holds the lookup that returned null, and
    // getResourceName renders it as a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
