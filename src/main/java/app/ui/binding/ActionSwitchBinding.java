/*
 * Holds direct references to the views of one inflated layout, so callers reach them without
 * repeated lookups. inflate creates the view tree from LayoutResources.activity_action_switch and
 * hands it to bind. bind resolves six required children by id, casts each to its expected widget
 * type and passes them with the root to the constructor. The constructor only stores the
 * references, so every instance built through bind has all seven fields set. A missing child stops
 * construction with a NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.widget.CustomFontTextView;
import com.belvivik.android.store.widget.DrawableTextView;

import androidx.viewbinding.ViewBindings;

public final class ActionSwitchBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View guideline;

  @NonNull
  public final DrawableTextView hbBack;

  @NonNull
  public final CustomFontTextView hbTitle;

  @NonNull
  public final ConstraintLayout headBarRoot;

  @NonNull
  public final RecyclerView listRv;

  @NonNull
  public final MaterialButton saveBtn;

  public ActionSwitchBinding(@NonNull ConstraintLayout rootView, @NonNull View guideline,
      @NonNull DrawableTextView hbBack, @NonNull CustomFontTextView hbTitle,
      @NonNull ConstraintLayout headBarRoot, @NonNull RecyclerView listRv,
      @NonNull MaterialButton saveBtn) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.hbBack = hbBack;
    this.hbTitle = hbTitle;
    this.headBarRoot = headBarRoot;
    this.listRv = listRv;
    this.saveBtn = saveBtn;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, nothing is attached and no parent supplies
    // layout params, so the caller must place getRoot() into a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. parent is still passed so that it can generate
    // layout params for the root. Attaching is done separately below, so bind sees the same root
    // either way.
    View root = inflater.inflate(LayoutResources.activity_action_switch, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionSwitchBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    // Each step stores its id in id before searching, so a break leaves id naming exactly the view
    // that was not found. For example, if hbTitle is absent, id holds ViewIds.hbTitle and
    // headBarRoot, listRv and saveBtn are never looked up.
    missingId: {
      id = ViewIds.guideline;
      View guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = ViewIds.hbBack;
      DrawableTextView hbBack = (DrawableTextView) ViewBindings.findChildViewById(rootView, id);
      if (hbBack == null) {
        break missingId;
      }

      id = ViewIds.hbTitle;
      CustomFontTextView hbTitle = (CustomFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (hbTitle == null) {
        break missingId;
      }

      id = ViewIds.headBarRoot;
      ConstraintLayout headBarRoot = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (headBarRoot == null) {
        break missingId;
      }

      id = ViewIds.listRv;
      RecyclerView listRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (listRv == null) {
        break missingId;
      }

      id = ViewIds.saveBtn;
      MaterialButton saveBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      // This line is reached only when all six lookups succeed. The cast requires the layout's top
      // element to be a ConstraintLayout, or a ClassCastException is thrown.
      return new ActionSwitchBinding((ConstraintLayout) rootView, guideline, hbBack, hbTitle,
          headBarRoot, listRv, saveBtn);
    }
    // This line is reached only through a break. The numeric id is turned into its resource name
    // so the exception message identifies the view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
