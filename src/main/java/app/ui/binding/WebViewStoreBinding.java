/*
 * Binds the web-view store activity's layout: a LinearLayout root holding a header bar and an
 * AdvancedWebView. The header's back, close, open and refresh controls, its title, bottom line and
 * container are bound here directly, not through a nested header binding. Two inflate overloads
 * both end in bind, which finds the nine children in order and throws on the first missing one,
 * naming its id. The fields are final, so one binding always refers to one inflated tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.widget.CustomFontTextView;
import com.belvivik.android.store.widget.DrawableTextView;
import androidx.viewbinding.ViewBindings;

import im.delight.android.webview.AdvancedWebView;

public final class WebViewStoreBinding {
  /**
   * A LinearLayout root, unlike the ConstraintLayout roots of the fragment bindings; bind casts to
   * this type.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * Kept as a plain View, so bind checks only that something with ViewIds.guideline exists.
   */
  @NonNull
  public final View guideline;

  @NonNull
  public final DrawableTextView hbBack;

  @NonNull
  public final ImageView hbBottomLine;

  @NonNull
  public final ImageView hbClose;

  @NonNull
  public final ImageView hbOpen;

  @NonNull
  public final ImageView hbRefresh;

  @NonNull
  public final CustomFontTextView hbTitle;

  /**
   * Container of the header views; the hb fields are searched from the layout root, not from
   * inside this container.
   */
  @NonNull
  public final ConstraintLayout headBarRoot;

  @NonNull
  public final AdvancedWebView webView;

  /**
   * Parameters follow the same order as the lookups in bind. Nothing is checked here; bind is the
   * path that ensures every argument was found.
   */
  public WebViewStoreBinding(@NonNull LinearLayout rootView, @NonNull View guideline,
      @NonNull DrawableTextView hbBack, @NonNull ImageView hbBottomLine,
      @NonNull ImageView hbClose, @NonNull ImageView hbOpen, @NonNull ImageView hbRefresh,
      @NonNull CustomFontTextView hbTitle, @NonNull ConstraintLayout headBarRoot,
      @NonNull AdvancedWebView webView) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.hbBack = hbBack;
    this.hbBottomLine = hbBottomLine;
    this.hbClose = hbClose;
    this.hbOpen = hbOpen;
    this.hbRefresh = hbRefresh;
    this.hbTitle = hbTitle;
    this.headBarRoot = headBarRoot;
    this.webView = webView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebViewStoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Activity-style entry point with no parent. The root is inflated without layout params from a
    // parent and is attached by the caller, for example through setContentView with getRoot.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the method returns the inflated LinearLayout itself, not parent;
    // attaching happens explicitly below.
    View root = inflater.inflate(LayoutResources.activity_web_view_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewStoreBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by its resource name.
    int id;
    // Each lookup sets id first and breaks out on null, so id names the first missing view at the
    // throw. For example, if hbClose is absent, the later hbOpen through webView lookups never
    // run.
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

      id = ViewIds.hbBottomLine;
      ImageView hbBottomLine = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (hbBottomLine == null) {
        break missingId;
      }

      id = ViewIds.hbClose;
      ImageView hbClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (hbClose == null) {
        break missingId;
      }

      id = ViewIds.hbOpen;
      ImageView hbOpen = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (hbOpen == null) {
        break missingId;
      }

      id = ViewIds.hbRefresh;
      ImageView hbRefresh = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (hbRefresh == null) {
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

      id = ViewIds.webView;
      AdvancedWebView webView = (AdvancedWebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only after all nine children were found. The cast requires the layout's root to be
      // a LinearLayout.
      return new WebViewStoreBinding((LinearLayout) rootView, guideline, hbBack, hbBottomLine,
          hbClose, hbOpen, hbRefresh, hbTitle, headBarRoot, webView);
    }
    // Converts the stored id of the failed lookup to its resource name so the exception message
    // shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
