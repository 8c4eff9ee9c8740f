/*
 * Binds the views of the face-profiles screen: a header bar, a list, an empty-state block and an
 * edit menu with selection and delete controls. inflate turns the layout into a view tree, and
 * bind resolves each named child beneath the root in a fixed order. bind constructs the binding
 * only when every view is found; the first absent view aborts it with an exception naming that id.
 * The binding holds references only and keeps no other state.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belvivik.android.store.R;
import com.belvivik.android.store.widget.CustomFontTextView;
import com.belvivik.android.store.widget.DrawableTextView;

import androidx.viewbinding.ViewBindings;

public final class FaceProfilesBinding {
  /**
   * The tree's root, which getRoot returns. bind casts the view it receives to this type.
   */
  public final ConstraintLayout rootView;

  public final ImageView addBtn;

  public final ImageView delBtn;

  public final TextView deleteBtn;

  public final ConstraintLayout editMenuView;

  /**
   * Typed as a plain View because bind fetches it without a cast.
   */
  public final View guideline;

  public final DrawableTextView hbBack;

  public final CustomFontTextView hbTitle;

  public final ConstraintLayout headBarRoot;

  public final ImageView imageIv;

  public final TextView messageTv;

  public final LinearLayout noDataLayout;

  public final RecyclerView rv;

  public final TextView selectAllBtn;

  /**
   * Assigns references unchecked, so a binding built here directly can hold nulls that bind would
   * have rejected.
   */
  public FaceProfilesBinding(ConstraintLayout rootView, ImageView addBtn,
      ImageView delBtn, TextView deleteBtn,
      ConstraintLayout editMenuView, View guideline,
      DrawableTextView hbBack, CustomFontTextView hbTitle,
      ConstraintLayout headBarRoot, ImageView imageIv,
      TextView messageTv, LinearLayout noDataLayout, RecyclerView rv,
      TextView selectAllBtn) {
    this.rootView = rootView;
    this.addBtn = addBtn;
    this.delBtn = delBtn;
    this.deleteBtn = deleteBtn;
    this.editMenuView = editMenuView;
    this.guideline = guideline;
    this.hbBack = hbBack;
    this.hbTitle = hbTitle;
    this.headBarRoot = headBarRoot;
    this.imageIv = imageIv;
    this.messageTv = messageTv;
    this.noDataLayout = noDataLayout;
    this.rv = rv;
    this.selectAllBtn = selectAllBtn;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument inflate exists here. Callers wanting a detached view pass a null
   * parent with attachToParent false.
   */
  public static FaceProfilesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater, so the returned view is the layout root
    // rather than parent. The parent is still passed so the root gets layout params suited to it.
    View root = inflater.inflate(R.layout.fragment_face_profiles, parent, false);
    if (attachToParent) {
      // Throws if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order below, so when several views are missing, the exception names only
   * the first one in this sequence.
   */
  public static FaceProfilesBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Breaking out of this block skips the return, which makes the lines after it run only when a
    // lookup came back null.
    missingId: {
      id = R.id.addBtn;
      ImageView addBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (addBtn == null) {
        break missingId;
      }

      id = R.id.delBtn;
      ImageView delBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (delBtn == null) {
        break missingId;
      }

      id = R.id.deleteBtn;
      TextView deleteBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.edit_menu_view;
      ConstraintLayout editMenuView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (editMenuView == null) {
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

      id = R.id.image_iv;
      ImageView imageIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageIv == null) {
        break missingId;
      }

      id = R.id.message_tv;
      TextView messageTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageTv == null) {
        break missingId;
      }

      id = R.id.noDataLayout;
      LinearLayout noDataLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (noDataLayout == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.select_all_btn;
      TextView selectAllBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (selectAllBtn == null) {
        break missingId;
      }

      // The cast to ConstraintLayout throws ClassCastException if bind was given a root of another
      // type, even though every child was found.
      return new FaceProfilesBinding((ConstraintLayout) rootView, addBtn, delBtn, deleteBtn,
          editMenuView, guideline, hbBack, hbTitle, headBarRoot, imageIv, messageTv, noDataLayout,
          rv, selectAllBtn);
    }
    // For example, if rv is the only view absent, the first eleven lookups succeed, id is left as
    // R.id.rv, and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
