/*
 * Gives typed access to the views of one inflated screen: a button, an included header bar, an
 * image and two text views. inflate builds the view tree and passes it straight to bind. bind
 * looks up each required child by id. It either returns a binding with every field set or throws,
 * naming the first id it could not find. All fields are final and set only in the constructor, so
 * one binding always describes the same tree.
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
import androidx.viewbinding.ViewBindings;

public final class AlexaLinkBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnAgreen;

  /**
   * Holds a nested binding for the included header rather than the raw view, so the header's own
   * children are reached through it.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final ImageView ivAlexaLink;

  @NonNull
  public final TextView tvBody;

  @NonNull
  public final TextView tvContent;

  /**
   * Does no checks of its own; bind is the path that guarantees each argument is non-null.
   */
  public AlexaLinkBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAgreen,
                          @NonNull HeaderBarBinding headBar, @NonNull ImageView ivAlexaLink,
                          @NonNull TextView tvBody, @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.btnAgreen = btnAgreen;
    this.headBar = headBar;
    this.ivAlexaLink = ivAlexaLink;
    this.tvBody = tvBody;
    this.tvContent = tvContent;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlexaLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout parameters for the
    // new root. The addView below does the attaching, which means parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(com.belvivik.android.store.LayoutResources.fragment_link_alexa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlexaLinkBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view so its id can be reported.
    int id;
    missingId: {
      id = com.belvivik.android.store.ViewIds.btn_agreen;
      Button btnAgreen = ViewBindings.findChildViewById(rootView, id);
      if (btnAgreen == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.headBar;
      // Typed as a plain View because it is only handed on to HeaderBarBinding.bind, whose result
      // is what gets stored.
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = com.belvivik.android.store.ViewIds.iv_alexaLink;
      ImageView ivAlexaLink = ViewBindings.findChildViewById(rootView, id);
      if (ivAlexaLink == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.tv_body;
      TextView tvBody = ViewBindings.findChildViewById(rootView, id);
      if (tvBody == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException rather than the missing-view error.
      return new AlexaLinkBinding((ConstraintLayout) rootView, btnAgreen, binding_headBar,
          ivAlexaLink, tvBody, tvContent);
    }
    // id still holds the lookup that failed. For example, if btn_agreen and headBar resolve but
    // iv_alexaLink does not, the message names iv_alexaLink, and tv_body and tv_content are never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
