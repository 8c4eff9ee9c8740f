/*
 * Resolves the views of one layout into typed fields, so callers need no findViewById calls.
 * inflate creates the tree from a LayoutResources constant and passes it to bind. bind looks up a
 * Button, an included header view, an ImageView and two TextViews by id. The header view is
 * wrapped in a HeaderBarBinding, so its own children are reached through headBar. A missing child
 * ends bind with a NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class LinkAlexaSuccessBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Read from ViewIds.btn_agreen. The cast in bind means that view must be a Button or a subclass
   * of it.
   */
  @NonNull
  public final Button btnAgreen;

  /**
   * Holds the header's binding rather than its raw view.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final ImageView ivAlexaLink;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvLinkAlexaTitle;

  public LinkAlexaSuccessBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAgreen,
      @NonNull HeaderBarBinding headBar, @NonNull ImageView ivAlexaLink,
      @NonNull TextView tvContent, @NonNull TextView tvLinkAlexaTitle) {
    this.rootView = rootView;
    this.btnAgreen = btnAgreen;
    this.headBar = headBar;
    this.ivAlexaLink = ivAlexaLink;
    this.tvContent = tvContent;
    this.tvLinkAlexaTitle = tvLinkAlexaTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinkAlexaSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.fragment_link_alexa_success, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinkAlexaSuccessBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    // id is overwritten before each lookup, so at a break it names the first child not found. For
    // example, if tv_content is missing, id holds ViewIds.tv_content and the title text view is
    // never searched for.
    missingId: {
      id = ViewIds.btn_agreen;
      Button btnAgreen = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnAgreen == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // The header is bound between lookups. If HeaderBarBinding.bind throws, the image and text
      // views after it are never searched for.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.iv_alexaLink;
      ImageView ivAlexaLink = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAlexaLink == null) {
        break missingId;
      }

      id = ViewIds.tv_content;
      TextView tvContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = ViewIds.tv_linkAlexaTitle;
      TextView tvLinkAlexaTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLinkAlexaTitle == null) {
        break missingId;
      }

      // This line is reached only when all five lookups succeed. The root itself must be a
      // ConstraintLayout for the cast to work.
      return new LinkAlexaSuccessBinding((ConstraintLayout) rootView, btnAgreen, binding_headBar,
          ivAlexaLink, tvContent, tvLinkAlexaTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name of the last attempted id goes into the message, so the failing view can be
    // identified without decoding the number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
