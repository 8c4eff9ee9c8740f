/*
 * Gives typed access to the two children of the activity_buy_cloud_storage layout: a header
 * subtree wrapped as a HeaderBarBinding, and an AdvancedWebView. inflate builds the tree and
 * passes its root to bind. bind finds both children, fails on the first missing id, and returns an
 * immutable holder.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.R;

import im.delight.android.webview.AdvancedWebView;

import androidx.viewbinding.ViewBindings;

public final class BuyCloudStorageBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final AdvancedWebView webView;

  public BuyCloudStorageBinding(@NonNull ConstraintLayout rootView, @NonNull HeaderBarBinding headBar,
      @NonNull AdvancedWebView webView) {
    this.rootView = rootView;
    this.headBar = headBar;
    this.webView = webView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BuyCloudStorageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuyCloudStorageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root, and the parent
    // only supplies layout params. addView below does the attaching when asked, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_buy_cloud_storage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuyCloudStorageBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its id.
    int id;
    missingId: {
      id = R.id.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = R.id.webView;
      // The cast assumes the view under R.id.webView is an AdvancedWebView; any other type throws
      // ClassCastException here instead of the missing-view error.
      AdvancedWebView webView = (AdvancedWebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new BuyCloudStorageBinding((ConstraintLayout) rootView, binding_headBar, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
