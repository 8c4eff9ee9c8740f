/*
 * Gives typed access to the views of the view_empty layout, whose root is an EmptyView rather than
 * a plain layout. inflate builds the tree, attaches it when requested and delegates to bind. bind
 * finds the action and refresh buttons, the background container, the image and the message view
 * by id. It returns them together, or throws naming the first missing id.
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

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.widget.EmptyView;

import androidx.viewbinding.ViewBindings;

public final class EmptyViewBinding {
  /**
   * Typed as EmptyView because bind casts the given root to that class; binding a root of any
   * other type throws ClassCastException.
   */
  @NonNull
  public final EmptyView root;

  @NonNull
  public final MaterialButton actionBtn;

  @NonNull
  public final LinearLayout bg;

  @NonNull
  public final ImageView imageIv;

  @NonNull
  public final TextView messageTv;

  @NonNull
  public final MaterialButton refreshBtn;

  public EmptyViewBinding(@NonNull EmptyView root, @NonNull MaterialButton actionBtn,
      @NonNull LinearLayout bg, @NonNull ImageView imageIv, @NonNull TextView messageTv,
      @NonNull MaterialButton refreshBtn) {
    this.root = root;
    this.actionBtn = actionBtn;
    this.bg = bg;
    this.imageIv = imageIv;
    this.messageTv = messageTv;
    this.refreshBtn = refreshBtn;
  }

  @NonNull
  public EmptyView getRoot() {
    return root;
  }

  @NonNull
  public static EmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload that inflates with no parent and never attaches.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; the parent only lends layout params, and the explicit
    // addView below requires it to be non-null when attaching.
    View root = inflater.inflate(LayoutResources.view_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyViewBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = ViewIds.action_btn;
      MaterialButton actionBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (actionBtn == null) {
        break missingId;
      }

      id = ViewIds.bg;
      LinearLayout bg = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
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

      id = ViewIds.refresh_btn;
      MaterialButton refreshBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      // Reached only after all five children were found and cast to their expected types.
      return new EmptyViewBinding((EmptyView) rootView, actionBtn, bg, imageIv, messageTv,
          refreshBtn);
    }
    // If action_btn and bg exist but image_iv does not, the loop breaks with id equal to
    // ViewIds.image_iv, and that resource name ends up in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
