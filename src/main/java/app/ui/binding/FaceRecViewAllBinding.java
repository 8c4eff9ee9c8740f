/*
 * Gives typed access to the views of the layout LayoutResources.fragment_face_rec_view_all, among
 * them a RecyclerView, a SwipeRefreshLayout, a ChipGroup and several MaterialButtons. inflate
 * creates the tree and hands the root to bind. bind resolves each child by its ViewIds constant in
 * a fixed order, wraps the header bar in a HeaderBarBinding, and passes everything to the
 * constructor. All fields are final, and root and rootLayout point to the same view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class FaceRecViewAllBinding {
  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final MaterialButton deleteBtn;

  @NonNull
  public final ConstraintLayout deleteGroup;

  @NonNull
  public final TextView filterBtn;

  @NonNull
  public final MaterialButton filterConfirm;

  @NonNull
  public final ConstraintLayout filterLayout;

  @NonNull
  public final MaterialButton filterReset;

  @NonNull
  public final ImageView filterTriangle;

  /**
   * Nested binding built from the view under ViewIds.headBar; its subviews are read through its
   * own fields rather than through this class.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final ConstraintLayout labelFilterParent;

  @NonNull
  public final ImageView line;

  @NonNull
  public final ImageView lineB;

  @NonNull
  public final ImageView lineH;

  @NonNull
  public final ImageView lineHH;

  @NonNull
  public final ImageView midDivider;

  @NonNull
  public final RecyclerView recyclerViewAll;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final MaterialButton selectAll;

  /**
   * Same object as root: bind assigns rootView, cast to ConstraintLayout, to both. Either field
   * may be used, and neither is a separate child.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  public FaceRecViewAllBinding(@NonNull ConstraintLayout rootView, @NonNull ChipGroup chipGroup,
      @NonNull MaterialButton deleteBtn, @NonNull ConstraintLayout deleteGroup,
      @NonNull TextView filterBtn, @NonNull MaterialButton filterConfirm,
      @NonNull ConstraintLayout filterLayout, @NonNull MaterialButton filterReset,
      @NonNull ImageView filterTriangle, @NonNull HeaderBarBinding headBar,
      @NonNull ConstraintLayout labelFilterParent, @NonNull ImageView line, @NonNull ImageView lineB,
      @NonNull ImageView lineH, @NonNull ImageView lineHH, @NonNull ImageView midDivider,
      @NonNull RecyclerView recyclerViewAll, @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull MaterialButton selectAll, @NonNull ConstraintLayout rootLayout) {
    this.root = rootView;
    this.chipGroup = chipGroup;
    this.deleteBtn = deleteBtn;
    this.deleteGroup = deleteGroup;
    this.filterBtn = filterBtn;
    this.filterConfirm = filterConfirm;
    this.filterLayout = filterLayout;
    this.filterReset = filterReset;
    this.filterTriangle = filterTriangle;
    this.headBar = headBar;
    this.labelFilterParent = labelFilterParent;
    this.line = line;
    this.lineB = lineB;
    this.lineH = lineH;
    this.lineHH = lineHH;
    this.midDivider = midDivider;
    this.recyclerViewAll = recyclerViewAll;
    this.refreshLayout = refreshLayout;
    this.selectAll = selectAll;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public static FaceRecViewAllBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block that any failed lookup leaves via break. id is written before each lookup, so
    // on exit it names the first missing view. With chipGroup and deleteBtn present and
    // deleteGroup absent, id holds ViewIds.deleteGroup and no later lookup runs.
    missingId: {
      id = ViewIds.chipGroup;
      // findChildViewById looks only among rootView's children and yields null when nothing
      // matches, so the null check below is the whole presence test.
      ChipGroup chipGroup = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = ViewIds.deleteBtn;
      MaterialButton deleteBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = ViewIds.deleteGroup;
      ConstraintLayout deleteGroup = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (deleteGroup == null) {
        break missingId;
      }

      id = ViewIds.filterBtn;
      TextView filterBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (filterBtn == null) {
        break missingId;
      }

      id = ViewIds.filterConfirm;
      MaterialButton filterConfirm = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (filterConfirm == null) {
        break missingId;
      }

      id = ViewIds.filterLayout;
      ConstraintLayout filterLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (filterLayout == null) {
        break missingId;
      }

      id = ViewIds.filterReset;
      MaterialButton filterReset = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (filterReset == null) {
        break missingId;
      }

      id = ViewIds.filterTriangle;
      ImageView filterTriangle = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (filterTriangle == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // Reached only after the null check, so HeaderBarBinding.bind is never handed null by this
      // method.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.labelFilterParent;
      ConstraintLayout labelFilterParent = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (labelFilterParent == null) {
        break missingId;
      }

      id = ViewIds.line;
      ImageView line = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = ViewIds.lineB;
      ImageView lineB = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lineB == null) {
        break missingId;
      }

      id = ViewIds.lineH;
      ImageView lineH = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lineH == null) {
        break missingId;
      }

      id = ViewIds.lineHH;
      ImageView lineHH = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lineHH == null) {
        break missingId;
      }

      id = ViewIds.midDivider;
      ImageView midDivider = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (midDivider == null) {
        break missingId;
      }

      id = ViewIds.recyclerViewAll;
      RecyclerView recyclerViewAll = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewAll == null) {
        break missingId;
      }

      id = ViewIds.refreshLayout;
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ViewIds.selectAll;
      MaterialButton selectAll = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (selectAll == null) {
        break missingId;
      }

      // Taken from rootView itself rather than looked up, since findChildViewById searches only
      // the children. There is nothing here that can be missing, so no null check follows.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      // The cast to ConstraintLayout, here and just above, throws ClassCastException if the
      // layout's root is another type, before the constructor runs.
      return new FaceRecViewAllBinding((ConstraintLayout) rootView, chipGroup, deleteBtn,
          deleteGroup, filterBtn, filterConfirm, filterLayout, filterReset, filterTriangle,
          binding_headBar, labelFilterParent, line, lineB, lineH, lineHH, midDivider,
          recyclerViewAll, refreshLayout, selectAll, rootLayout);
    }
    // Converts the failing id into its resource name for the message. The thrown
    // NullPointerException is how callers of bind and inflate learn that the layout lacks a
    // required view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static FaceRecViewAllBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // With attach set to false, the inflater returns the new root rather than parent, while parent
    // still provides layout parameters. The optional attach follows as a separate addView.
    View root = inflater.inflate(LayoutResources.fragment_face_rec_view_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Called after any addView, so a failing bind leaves the root attached to parent when
    // attachToParent is true.
    return bind(root);
  }

  /**
   * The inflated tree's top view, the same object as rootLayout; getRoot returns it.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}
