/*
 * Holds typed references to the controls inside a LivePlayerControlView. This class has no inflate
 * method or getRoot. Callers pass an existing view tree to bind, which finds sixteen children in a
 * fixed order and casts the root to LivePlayerControlView only after all are found. The record,
 * reply, snapshot, speak and tone actions each come as an ImageView and TextView pair. Alongside
 * them are a back ImageButton, a fullscreen icon, a title, a menu container, a navigation bar
 * container and an untyped placeholder.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.R;
import com.belvivik.android.store.player.LivePlayerControlView;

import androidx.viewbinding.ViewBindings;

public final class LivePlayerControlBinding {
  /**
   * This field is typed as LivePlayerControlView, not ConstraintLayout, so bind must receive that
   * view or a subclass, or the final cast throws ClassCastException.
   */
  @NonNull
  public final LivePlayerControlView rootView;

  /**
   * Only the back control is an ImageButton; the other icon controls are ImageViews, so changing
   * their widget types in the layout breaks the matching casts in bind.
   */
  @NonNull
  public final ImageButton livePlayerControlBackBtn;

  @NonNull
  public final ImageView livePlayerControlFullscreenBtn;

  @NonNull
  public final ConstraintLayout livePlayerControlMenuView;

  /**
   * Declared as a plain View, so bind accepts whatever widget carries
   * R.id.live_player_control_placeholder without a cast.
   */
  @NonNull
  public final View livePlayerControlPlaceholder;

  @NonNull
  public final ImageView livePlayerControlRecordBtn;

  @NonNull
  public final TextView livePlayerControlRecordTv;

  @NonNull
  public final ImageView livePlayerControlReplyBtn;

  @NonNull
  public final TextView livePlayerControlReplyTv;

  @NonNull
  public final ImageView livePlayerControlSnapshotBtn;

  @NonNull
  public final TextView livePlayerControlSnapshotTv;

  @NonNull
  public final ImageView livePlayerControlSpeakBtn;

  @NonNull
  public final TextView livePlayerControlSpeakTv;

  @NonNull
  public final TextView livePlayerControlTitle;

  @NonNull
  public final ImageView livePlayerControlToneBtn;

  @NonNull
  public final TextView livePlayerControlToneTv;

  @NonNull
  public final ConstraintLayout livePlayerNavigationBar;

  /**
   * Takes every reference already resolved and performs no checks; bind is the only caller in this
   * class, so a direct caller must supply non-null views itself.
   */
  public LivePlayerControlBinding(@NonNull LivePlayerControlView rootView,
      @NonNull ImageButton livePlayerControlBackBtn,
      @NonNull ImageView livePlayerControlFullscreenBtn,
      @NonNull ConstraintLayout livePlayerControlMenuView,
      @NonNull View livePlayerControlPlaceholder, @NonNull ImageView livePlayerControlRecordBtn,
      @NonNull TextView livePlayerControlRecordTv, @NonNull ImageView livePlayerControlReplyBtn,
      @NonNull TextView livePlayerControlReplyTv, @NonNull ImageView livePlayerControlSnapshotBtn,
      @NonNull TextView livePlayerControlSnapshotTv, @NonNull ImageView livePlayerControlSpeakBtn,
      @NonNull TextView livePlayerControlSpeakTv, @NonNull TextView livePlayerControlTitle,
      @NonNull ImageView livePlayerControlToneBtn, @NonNull TextView livePlayerControlToneTv,
      @NonNull ConstraintLayout livePlayerNavigationBar) {
    this.rootView = rootView;
    this.livePlayerControlBackBtn = livePlayerControlBackBtn;
    this.livePlayerControlFullscreenBtn = livePlayerControlFullscreenBtn;
    this.livePlayerControlMenuView = livePlayerControlMenuView;
    this.livePlayerControlPlaceholder = livePlayerControlPlaceholder;
    this.livePlayerControlRecordBtn = livePlayerControlRecordBtn;
    this.livePlayerControlRecordTv = livePlayerControlRecordTv;
    this.livePlayerControlReplyBtn = livePlayerControlReplyBtn;
    this.livePlayerControlReplyTv = livePlayerControlReplyTv;
    this.livePlayerControlSnapshotBtn = livePlayerControlSnapshotBtn;
    this.livePlayerControlSnapshotTv = livePlayerControlSnapshotTv;
    this.livePlayerControlSpeakBtn = livePlayerControlSpeakBtn;
    this.livePlayerControlSpeakTv = livePlayerControlSpeakTv;
    this.livePlayerControlTitle = livePlayerControlTitle;
    this.livePlayerControlToneBtn = livePlayerControlToneBtn;
    this.livePlayerControlToneTv = livePlayerControlToneTv;
    this.livePlayerNavigationBar = livePlayerNavigationBar;
  }

  /**
   * This is the only factory in this class: the view tree must already exist, and bind does no
   * inflating or attaching.
   */
  @NonNull
  public static LivePlayerControlBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its id.
    int id;
    // id is reassigned before each lookup, so on a break it names the missing control; for
    // example, a layout lacking the tone label leaves id at R.id.live_player_control_tone_tv.
    missingId: {
      id = R.id.live_player_control_back_btn;
      ImageButton livePlayerControlBackBtn = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (livePlayerControlBackBtn == null) {
        break missingId;
      }

      id = R.id.live_player_control_fullscreen_btn;
      ImageView livePlayerControlFullscreenBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (livePlayerControlFullscreenBtn == null) {
        break missingId;
      }

      id = R.id.live_player_control_menu_view;
      ConstraintLayout livePlayerControlMenuView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (livePlayerControlMenuView == null) {
        break missingId;
      }

      id = R.id.live_player_control_placeholder;
      // No cast follows this lookup, so only the placeholder's presence is checked.
      View livePlayerControlPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (livePlayerControlPlaceholder == null) {
        break missingId;
      }

      // Each action pair is looked up icon first, then label; if both halves of a pair are
      // missing, the icon's id is the one reported.
      id = R.id.live_player_control_record_btn;
      ImageView livePlayerControlRecordBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (livePlayerControlRecordBtn == null) {
        break missingId;
      }

      id = R.id.live_player_control_record_tv;
      TextView livePlayerControlRecordTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (livePlayerControlRecordTv == null) {
        break missingId;
      }

      id = R.id.live_player_control_reply_btn;
      ImageView livePlayerControlReplyBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (livePlayerControlReplyBtn == null) {
        break missingId;
      }

      id = R.id.live_player_control_reply_tv;
      TextView livePlayerControlReplyTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (livePlayerControlReplyTv == null) {
        break missingId;
      }

      id = R.id.live_player_control_snapshot_btn;
      ImageView livePlayerControlSnapshotBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (livePlayerControlSnapshotBtn == null) {
        break missingId;
      }

      id = R.id.live_player_control_snapshot_tv;
      TextView livePlayerControlSnapshotTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (livePlayerControlSnapshotTv == null) {
        break missingId;
      }

      id = R.id.live_player_control_speak_btn;
      ImageView livePlayerControlSpeakBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (livePlayerControlSpeakBtn == null) {
        break missingId;
      }

      id = R.id.live_player_control_speak_tv;
      TextView livePlayerControlSpeakTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (livePlayerControlSpeakTv == null) {
        break missingId;
      }

      id = R.id.live_player_control_title;
      TextView livePlayerControlTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (livePlayerControlTitle == null) {
        break missingId;
      }

      id = R.id.live_player_control_tone_btn;
      ImageView livePlayerControlToneBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (livePlayerControlToneBtn == null) {
        break missingId;
      }

      id = R.id.live_player_control_tone_tv;
      TextView livePlayerControlToneTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (livePlayerControlToneTv == null) {
        break missingId;
      }

      // The navigation bar is kept as a plain ConstraintLayout, not a nested binding, so its
      // children are not resolved by this class.
      id = R.id.live_player_navigation_bar;
      ConstraintLayout livePlayerNavigationBar = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (livePlayerNavigationBar == null) {
        break missingId;
      }

      // All sixteen children were found; the root cast comes last, so a wrong root type yields
      // ClassCastException rather than the missing-view error.
      return new LivePlayerControlBinding((LivePlayerControlView) rootView,
          livePlayerControlBackBtn, livePlayerControlFullscreenBtn, livePlayerControlMenuView,
          livePlayerControlPlaceholder, livePlayerControlRecordBtn, livePlayerControlRecordTv,
          livePlayerControlReplyBtn, livePlayerControlReplyTv, livePlayerControlSnapshotBtn,
          livePlayerControlSnapshotTv, livePlayerControlSpeakBtn, livePlayerControlSpeakTv,
          livePlayerControlTitle, livePlayerControlToneBtn, livePlayerControlToneTv,
          livePlayerNavigationBar);
    }
    // getResourceName renders the failing id as package:type/name, which is appended to the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
