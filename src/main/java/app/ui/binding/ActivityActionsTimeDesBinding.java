/*
 * Holds typed references to the views of the activity_actions_time_des_new layout, so callers
 * reach them without repeated lookups. inflate builds the view tree from the layout resource, adds
 * it to a parent when asked, and hands the root to bind. bind looks up each required child by id
 * and casts it to its expected widget type. It then either returns one binding holding them all or
 * throws, naming the first id it could not find. All fields are final and set once, so a binding
 * stays tied to the tree it was built from.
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
import com.belvivik.android.store.widget.CustomFontTextView;
import com.belvivik.android.store.widget.DrawableTextView;

import androidx.viewbinding.ViewBindings;

public final class ActivityActionsTimeDesBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final View guideline;

  @NonNull
  public final DrawableTextView hbBack;

  @NonNull
  public final CustomFontTextView hbTitle;

  @NonNull
  public final ConstraintLayout headBarRoot;

  @NonNull
  public final RecyclerView rv;

  /**
   * Stores views that have already been resolved and does no checks of its own; bind is the path
   * that checks each view exists before calling this.
   */
  public ActivityActionsTimeDesBinding(@NonNull ConstraintLayout root, @NonNull View guideline,
      @NonNull DrawableTextView hbBack, @NonNull CustomFontTextView hbTitle,
      @NonNull ConstraintLayout headBarRoot, @NonNull RecyclerView rv) {
    this.root = root;
    this.guideline = guideline;
    this.hbBack = hbBack;
    this.hbTitle = hbTitle;
    this.headBarRoot = headBarRoot;
    this.rv = rv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityActionsTimeDesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActionsTimeDesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the parent only supplies layout params; the addView below does the
    // attaching, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(LayoutResources.activity_actions_time_des_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActionsTimeDesBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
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

      id = ViewIds.rv;
      RecyclerView rv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      // Reached only when all five lookups returned a view; the cast assumes the layout's root is
      // a ConstraintLayout and throws ClassCastException otherwise.
      return new ActivityActionsTimeDesBinding((ConstraintLayout) rootView, guideline, hbBack,
          hbTitle, headBarRoot, rv);
    }
    // id still holds the last value assigned before the break: if guideline and hbBack are found
    // but hbTitle is not, id is ViewIds.hbTitle and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
