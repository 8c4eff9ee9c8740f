/*
 * Binds the children of a header bar layout that other bindings embed: two action images, an
 * action title, a background image, a DrawableTextView back button, a bottom line, dashboard and
 * title texts, a guideline and a live chat icon. There is no inflate, so the bar is only reached
 * through bind on a view that already exists, as LinkAlexaFailureBinding and PairStepBinding do
 * with their headBar. bind checks each child by id in turn and throws a NullPointerException
 * naming the first one that is missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.widget.CustomFontTextView;
import com.belvivik.android.store.widget.DrawableTextView;

import androidx.viewbinding.ViewBindings;

public final class HeaderBarBinding {
  @NonNull
  public final ImageView actionImage;

  @NonNull
  public final ImageView actionImage2;

  @NonNull
  public final TextView actionTitle;

  @NonNull
  public final DrawableTextView backButton;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final ImageView bottomLine;

  /**
   * Refers to the same view object as rootView; bind fills both from the root.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView dashboardText;

  /**
   * Kept as a plain View with no cast, so any widget type with this id is accepted.
   */
  @NonNull
  public final View guideline;

  @NonNull
  public final ImageView liveChatIcon;

  @NonNull
  public final CustomFontTextView titleText;

  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Parameter order differs from the field order: guideline comes second, backgroundImage comes
   * before backButton, and container comes after titleText. Callers must follow this list, not the
   * field declarations.
   */
  public HeaderBarBinding(@NonNull ConstraintLayout rootView, @NonNull View guideline,
      @NonNull ImageView actionImage, @NonNull ImageView actionImage2, @NonNull TextView actionTitle,
      @NonNull ImageView backgroundImage, @NonNull DrawableTextView backButton,
      @NonNull ImageView bottomLine, @NonNull TextView dashboardText,
      @NonNull CustomFontTextView titleText, @NonNull ConstraintLayout container,
      @NonNull ImageView liveChatIcon) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.actionImage = actionImage;
    this.actionImage2 = actionImage2;
    this.actionTitle = actionTitle;
    this.backgroundImage = backgroundImage;
    this.backButton = backButton;
    this.bottomLine = bottomLine;
    this.dashboardText = dashboardText;
    this.titleText = titleText;
    this.container = container;
    this.liveChatIcon = liveChatIcon;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderBarBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one is reported by resource name.
    int id;
    // Each failed lookup breaks out of this labelled block, leaving id set to the id that was not
    // found.
    missingId: {
      id = ViewIds.guideline;
      View guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = ViewIds.hbActionImage;
      ImageView actionImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (actionImage == null) {
        break missingId;
      }

      id = ViewIds.hbActionImage2;
      ImageView actionImage2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (actionImage2 == null) {
        break missingId;
      }

      id = ViewIds.hbActionTitle;
      TextView actionTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (actionTitle == null) {
        break missingId;
      }

      id = ViewIds.hbBG;
      ImageView backgroundImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = ViewIds.hbBack;
      DrawableTextView backButton = (DrawableTextView) ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = ViewIds.hbBottomLine;
      ImageView bottomLine = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = ViewIds.hbDashboard;
      TextView dashboardText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dashboardText == null) {
        break missingId;
      }

      id = ViewIds.hbTitle;
      CustomFontTextView titleText = (CustomFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // container is not looked up: it is the root itself, cast to ConstraintLayout. It needs no
      // null check, but a root of any other type throws ClassCastException here, before the live
      // chat lookup runs.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = ViewIds.icon_liveChat;
      ImageView liveChatIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (liveChatIcon == null) {
        break missingId;
      }

      return new HeaderBarBinding((ConstraintLayout) rootView, guideline, actionImage, actionImage2,
          actionTitle, backgroundImage, backButton, bottomLine, dashboardText, titleText, container,
          liveChatIcon);
    }
    // The resource name of the failed id goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
