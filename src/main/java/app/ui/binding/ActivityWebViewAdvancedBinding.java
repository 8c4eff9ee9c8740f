/*
 * Holds the views of a layout with a header bar and an AdvancedWebView under a LinearLayout root.
 * inflate creates the view tree and hands it to bind. bind wraps the header in a nested
 * HeaderBarBinding and finds the web view by id, throwing with the resource name of the first id
 * it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import im.delight.android.webview.AdvancedWebView;

import androidx.viewbinding.ViewBindings;

public final class ActivityWebViewAdvancedBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * A nested binding for the included header rather than the header view; the header's own views
   * are reached through its fields.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final AdvancedWebView webView;

  public ActivityWebViewAdvancedBinding(@NonNull LinearLayout rootView,
      @NonNull HeaderBarBinding headBar, @NonNull AdvancedWebView webView) {
    this.rootView = rootView;
    this.headBar = headBar;
    this.webView = webView;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ActivityWebViewAdvancedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebViewAdvancedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.activity_web_view_advanced, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebViewAdvancedBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // HeaderBarBinding.bind runs before the web view lookup, so a failure inside the header
      // surfaces from this call first, even when webView is also missing.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.webView;
      AdvancedWebView webView = (AdvancedWebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both lookups succeed.
      return new ActivityWebViewAdvancedBinding((LinearLayout) rootView, binding_headBar, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
