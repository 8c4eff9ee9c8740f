/*
 * Holds direct references to every view of the screen layout for editing an action's time
 * settings, so callers avoid repeated findViewById lookups. The inflate methods turn the layout
 * resource into a view tree and hand its root to bind. bind resolves each child by id in a fixed
 * order, stopping at the first absent view. bind then either builds the binding through the
 * constructor or throws, naming the missing id. All fields are final and set once, so a binding
 * always reflects the single view tree it was made from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.R;
import com.belvivik.android.store.widget.CustomFontTextView;
import com.belvivik.android.store.widget.DrawableTextView;

import androidx.viewbinding.ViewBindings;

public final class EditActionsTimeBinding {
  /**
   * Root of the bound tree, the same object passed to bind. It must be a ConstraintLayout or bind
   * fails on the cast.
   */
  public final ConstraintLayout rootView;

  public final TextView actionNameTv;

  public final SwitchCompat actionSw;

  public final TextView activeDay;

  public final ImageView arrowIv;

  public final ImageView arrowIv2;

  public final RecyclerView daysListRv;

  public final ImageView delTv;

  public final TextView endSubtitle;

  /**
   * Kept as a plain View because its lookup in bind applies no cast, so any view type with this id
   * is accepted.
   */
  public final View guideline;

  public final DrawableTextView hbBack;

  public final CustomFontTextView hbTitle;

  public final ConstraintLayout headBarRoot;

  public final ConstraintLayout openActiveDaysCl;

  public final ConstraintLayout openEndTimeCl;

  public final RelativeLayout openRl;

  public final ConstraintLayout openStartTimeCl;

  public final MaterialButton saveBtn;

  public final NestedScrollView scrollView;

  public final TextView startSubtitle;

  /**
   * Stores the references as given and checks none of them. Going through bind is what guarantees
   * that every field is non-null and belongs to one tree.
   */
  public EditActionsTimeBinding(ConstraintLayout rootView, TextView actionNameTv,
      SwitchCompat actionSw, TextView activeDay, ImageView arrowIv,
      ImageView arrowIv2, RecyclerView daysListRv, ImageView delTv,
      TextView endSubtitle, View guideline, DrawableTextView hbBack,
      CustomFontTextView hbTitle, ConstraintLayout headBarRoot,
      ConstraintLayout openActiveDaysCl, ConstraintLayout openEndTimeCl,
      RelativeLayout openRl, ConstraintLayout openStartTimeCl,
      MaterialButton saveBtn, NestedScrollView scrollView,
      TextView startSubtitle) {
    this.rootView = rootView;
    this.actionNameTv = actionNameTv;
    this.actionSw = actionSw;
    this.activeDay = activeDay;
    this.arrowIv = arrowIv;
    this.arrowIv2 = arrowIv2;
    this.daysListRv = daysListRv;
    this.delTv = delTv;
    this.endSubtitle = endSubtitle;
    this.guideline = guideline;
    this.hbBack = hbBack;
    this.hbTitle = hbTitle;
    this.headBarRoot = headBarRoot;
    this.openActiveDaysCl = openActiveDaysCl;
    this.openEndTimeCl = openEndTimeCl;
    this.openRl = openRl;
    this.openStartTimeCl = openStartTimeCl;
    this.saveBtn = saveBtn;
    this.scrollView = scrollView;
    this.startSubtitle = startSubtitle;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. By standard LayoutInflater behaviour, layout_
   * attributes on the layout's root are then not resolved against a parent, so callers that need
   * them should use the three-argument form.
   */
  public static EditActionsTimeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static EditActionsTimeBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. That way it
    // returns the layout's own root rather than the parent, which is the view bind needs. The
    // parent is still passed so the root's layout params are built for it.
    View root = inflater.inflate(R.layout.activity_edit_actions_time, parent, false);
    if (attachToParent) {
      // Attaching is done by hand after inflation. parent must be non-null whenever attachToParent
      // is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires rootView to be the layout's root. The id lookups search beneath it, and the final
   * cast requires a ConstraintLayout.
   */
  public static EditActionsTimeBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // The labelled block lets each failed lookup jump straight to the error path with id still
    // holding the id that failed. Code after the block runs only on a failure, because a full
    // success returns from inside it.
    missingId: {
      id = R.id.actionNameTv;
      // Each cast throws ClassCastException if a view with this id exists but has a different
      // type, which is a separate failure from the missing-view exception below.
      TextView actionNameTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (actionNameTv == null) {
        break missingId;
      }

      id = R.id.actionSw;
      SwitchCompat actionSw = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (actionSw == null) {
        break missingId;
      }

      id = R.id.active_day;
      TextView activeDay = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (activeDay == null) {
        break missingId;
      }

      id = R.id.arrow_iv;
      ImageView arrowIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrowIv == null) {
        break missingId;
      }

      id = R.id.arrow_iv2;
      ImageView arrowIv2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrowIv2 == null) {
        break missingId;
      }

      id = R.id.daysListRv;
      RecyclerView daysListRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (daysListRv == null) {
        break missingId;
      }

      id = R.id.delTv;
      ImageView delTv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (delTv == null) {
        break missingId;
      }

      id = R.id.end_subtitle;
      TextView endSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (endSubtitle == null) {
        break missingId;
      }

      id = R.id.guideline;
      View guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.hbBack;
      DrawableTextView hbBack = (DrawableTextView) ViewBindings.findChildViewById(rootView, id);
      if (hbBack == null) {
        break missingId;
      }

      id = R.id.hbTitle;
      CustomFontTextView hbTitle = (CustomFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (hbTitle == null) {
        break missingId;
      }

      id = R.id.headBarRoot;
      ConstraintLayout headBarRoot = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (headBarRoot == null) {
        break missingId;
      }

      id = R.id.openActiveDaysCl;
      ConstraintLayout openActiveDaysCl = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (openActiveDaysCl == null) {
        break missingId;
      }

      id = R.id.openEndTimeCl;
      ConstraintLayout openEndTimeCl = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (openEndTimeCl == null) {
        break missingId;
      }

      id = R.id.openRl;
      RelativeLayout openRl = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (openRl == null) {
        break missingId;
      }

      id = R.id.openStartTimeCl;
      ConstraintLayout openStartTimeCl = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (openStartTimeCl == null) {
        break missingId;
      }

      id = R.id.saveBtn;
      MaterialButton saveBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.start_subtitle;
      TextView startSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (startSubtitle == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeeded.
      return new EditActionsTimeBinding((ConstraintLayout) rootView, actionNameTv, actionSw,
          activeDay, arrowIv, arrowIv2, daysListRv, delTv, endSubtitle, guideline, hbBack, hbTitle,
          headBarRoot, openActiveDaysCl, openEndTimeCl, openRl, openStartTimeCl, saveBtn, scrollView,
          startSubtitle);
    }
    // The id is turned into its full resource name, of the form package:id/entry. For example, if
    // active_day is absent, lookups stop after actionNameTv and actionSw, id holds
    // R.id.active_day, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as NullPointerException, so callers catching other exception
    // types will not intercept this failure.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
