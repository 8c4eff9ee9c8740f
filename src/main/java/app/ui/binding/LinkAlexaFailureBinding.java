/*
 * Binds the views of the Alexa-link failure layout to typed fields: an agree button, an embedded
 * header bar, an icon, and the content and title texts. inflate creates the layout and passes it
 * to bind. bind looks up each child by id and wraps the header bar view in HeaderBarBinding, which
 * checks that bar's own children. Any missing view ends in a NullPointerException that names it.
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

public final class LinkAlexaFailureBinding {
  @NonNull
  public final Button agreeButton;

  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final ImageView alexaLinkIcon;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView linkAlexaTitleText;

  @NonNull
  public final ConstraintLayout rootView;

  public LinkAlexaFailureBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button agreeButton, @NonNull HeaderBarBinding headBar,
      @NonNull ImageView alexaLinkIcon, @NonNull TextView contentText,
      @NonNull TextView linkAlexaTitleText) {
    this.rootView = rootView;
    this.agreeButton = agreeButton;
    this.headBar = headBar;
    this.alexaLinkIcon = alexaLinkIcon;
    this.contentText = contentText;
    this.linkAlexaTitleText = linkAlexaTitleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinkAlexaFailureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the root by hand afterwards, so a null parent is
    // allowed only when attachToParent is false.
    View root = inflater.inflate(LayoutResources.fragment_link_alexa_failure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinkAlexaFailureBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one is reported by resource name.
    int id;
    // A failed lookup breaks out of this block, and id keeps the id that was not found.
    missingId: {
      id = ViewIds.btn_agreen;
      Button agreeButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (agreeButton == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // HeaderBarBinding.bind searches only inside the headBar view. If one of the header's own
      // children is missing, that call throws with the header child's id rather than an id from
      // this layout.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.iv_alexaLink;
      ImageView alexaLinkIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (alexaLinkIcon == null) {
        break missingId;
      }

      id = ViewIds.tv_content;
      TextView contentText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = ViewIds.tv_linkAlexaTitle;
      TextView linkAlexaTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (linkAlexaTitleText == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new LinkAlexaFailureBinding((ConstraintLayout) rootView, agreeButton, binding_headBar,
          alexaLinkIcon, contentText, linkAlexaTitleText);
    }
    // Converts the failed id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
