/*
 * Holds final, typed references to the views of one inflated layout, including a nested
 * LivePlayerBinding, so callers reach them without repeated id lookups. inflate builds the
 * hierarchy from LayoutResources.fragment_live and hands its root to bind; bind can also be called
 * on an existing hierarchy. bind resolves each required id in one fixed sequence and casts each
 * found view to its field type. It stops at the first absent id by breaking out of a labeled
 * block, then throws a NullPointerException naming that id. rootView and rootLayout are filled
 * from casts of the same root, so both refer to one object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class FragmentLiveBinding {
  /**
   * The same object as rootLayout; bind fills both from the view it was given.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Typed as TextView, like denyBtn, so callers get TextView members even though the name ends in
   * Btn; the layout must give accept_btn a TextView or the cast in bind fails.
   */
  @NonNull
  public final TextView acceptBtn;

  /**
   * Starts the groups that share a prefix: alarm, clarity, light, playback, record, reply,
   * snapshot, speak, tone and volume. Each group holds an ImageView, a LinearLayout and a
   * TextView, and record also has recordTimeLayout and recordTimeTv.
   */
  @NonNull
  public final ImageView alarmBtn;

  @NonNull
  public final LinearLayout alarmLayout;

  @NonNull
  public final TextView alarmTv;

  @NonNull
  public final TextView callTitle;

  /**
   * callView, menuView and speedLayout are ConstraintLayouts looked up by id under the root,
   * unlike rootLayout, which is the root itself.
   */
  @NonNull
  public final ConstraintLayout callView;

  @NonNull
  public final ImageView clarityBtn;

  @NonNull
  public final LinearLayout clarityLayout;

  @NonNull
  public final TextView clarityTv;

  @NonNull
  public final TextView denyBtn;

  /**
   * Declared as the framework android.widget.GridLayout, so the view with id horizontal_layout
   * must be that class, not another grid type, or the cast in bind throws.
   */
  @NonNull
  public final GridLayout horizontalLayout;

  /**
   * humidity and temperature are TextViews with no matching button or layout field, and they are
   * required like the rest.
   */
  @NonNull
  public final TextView humidity;

  @NonNull
  public final TextView internetSpeedTv;

  @NonNull
  public final ImageView lightBtn;

  @NonNull
  public final LinearLayout lightLayout;

  @NonNull
  public final TextView lightTv;

  @NonNull
  public final ConstraintLayout menuView;

  @NonNull
  public final ImageView playbackBtn;

  @NonNull
  public final LinearLayout playbackLayout;

  @NonNull
  public final TextView playbackTv;

  /**
   * A nested LivePlayerBinding rather than a View: bind finds player_view and passes it to
   * LivePlayerBinding.bind, whose result is stored here.
   */
  @NonNull
  public final LivePlayerBinding playerView;

  @NonNull
  public final ImageView recordBtn;

  @NonNull
  public final LinearLayout recordLayout;

  @NonNull
  public final LinearLayout recordTimeLayout;

  @NonNull
  public final TextView recordTimeTv;

  @NonNull
  public final TextView recordTv;

  @NonNull
  public final ImageView replyBtn;

  @NonNull
  public final LinearLayout replyLayout;

  @NonNull
  public final TextView replyTv;

  @NonNull
  public final ImageView snapshotBtn;

  @NonNull
  public final LinearLayout snapshotLayout;

  @NonNull
  public final TextView snapshotTv;

  @NonNull
  public final ImageView speakBtn;

  @NonNull
  public final LinearLayout speakLayout;

  @NonNull
  public final TextView speakTv;

  @NonNull
  public final ConstraintLayout speedLayout;

  @NonNull
  public final TextView temperature;

  @NonNull
  public final ImageView toneBtn;

  @NonNull
  public final LinearLayout toneLayout;

  @NonNull
  public final TextView toneTv;

  /**
   * Never looked up: bind fills it by casting the root, so it is the same instance as rootView and
   * as the value of getRoot.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView volumeBtn;

  @NonNull
  public final LinearLayout volumeLayout;

  @NonNull
  public final TextView volumeTv;

  /**
   * Arguments are positional and many share a type, such as the TextView and LinearLayout ones, so
   * swapping two neighbours compiles but wires the wrong view; the values are stored without
   * checks.
   */
  public FragmentLiveBinding(@NonNull ConstraintLayout root, @NonNull TextView acceptBtn,
      @NonNull ImageView alarmBtn, @NonNull LinearLayout alarmLayout, @NonNull TextView alarmTv,
      @NonNull TextView callTitle, @NonNull ConstraintLayout callView,
      @NonNull ImageView clarityBtn, @NonNull LinearLayout clarityLayout,
      @NonNull TextView clarityTv, @NonNull TextView denyBtn, @NonNull GridLayout horizontalLayout,
      @NonNull TextView humidity, @NonNull TextView internetSpeedTv, @NonNull ImageView lightBtn,
      @NonNull LinearLayout lightLayout, @NonNull TextView lightTv,
      @NonNull ConstraintLayout menuView, @NonNull ImageView playbackBtn,
      @NonNull LinearLayout playbackLayout, @NonNull TextView playbackTv,
      @NonNull LivePlayerBinding playerView, @NonNull ImageView recordBtn,
      @NonNull LinearLayout recordLayout, @NonNull LinearLayout recordTimeLayout,
      @NonNull TextView recordTimeTv, @NonNull TextView recordTv, @NonNull ImageView replyBtn,
      @NonNull LinearLayout replyLayout, @NonNull TextView replyTv, @NonNull ImageView snapshotBtn,
      @NonNull LinearLayout snapshotLayout, @NonNull TextView snapshotTv,
      @NonNull ImageView speakBtn, @NonNull LinearLayout speakLayout, @NonNull TextView speakTv,
      @NonNull ConstraintLayout speedLayout, @NonNull TextView temperature,
      @NonNull ImageView toneBtn, @NonNull LinearLayout toneLayout, @NonNull TextView toneTv,
      @NonNull ConstraintLayout rootLayout, @NonNull ImageView volumeBtn,
      @NonNull LinearLayout volumeLayout, @NonNull TextView volumeTv) {
    this.rootView = root;
    this.acceptBtn = acceptBtn;
    this.alarmBtn = alarmBtn;
    this.alarmLayout = alarmLayout;
    this.alarmTv = alarmTv;
    this.callTitle = callTitle;
    this.callView = callView;
    this.clarityBtn = clarityBtn;
    this.clarityLayout = clarityLayout;
    this.clarityTv = clarityTv;
    this.denyBtn = denyBtn;
    this.horizontalLayout = horizontalLayout;
    this.humidity = humidity;
    this.internetSpeedTv = internetSpeedTv;
    this.lightBtn = lightBtn;
    this.lightLayout = lightLayout;
    this.lightTv = lightTv;
    this.menuView = menuView;
    this.playbackBtn = playbackBtn;
    this.playbackLayout = playbackLayout;
    this.playbackTv = playbackTv;
    this.playerView = playerView;
    this.recordBtn = recordBtn;
    this.recordLayout = recordLayout;
    this.recordTimeLayout = recordTimeLayout;
    this.recordTimeTv = recordTimeTv;
    this.recordTv = recordTv;
    this.replyBtn = replyBtn;
    this.replyLayout = replyLayout;
    this.replyTv = replyTv;
    this.snapshotBtn = snapshotBtn;
    this.snapshotLayout = snapshotLayout;
    this.snapshotTv = snapshotTv;
    this.speakBtn = speakBtn;
    this.speakLayout = speakLayout;
    this.speakTv = speakTv;
    this.speedLayout = speedLayout;
    this.temperature = temperature;
    this.toneBtn = toneBtn;
    this.toneLayout = toneLayout;
    this.toneTv = toneTv;
    this.rootLayout = rootLayout;
    this.volumeBtn = volumeBtn;
    this.volumeLayout = volumeLayout;
    this.volumeTv = volumeTv;
  }

  /**
   * Returns rootView, which after bind is the same object as rootLayout.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params; inflation stays detached so the value handed to bind is
    // the layout root rather than the parent, and addView below does the attaching.
    View root = inflater.inflate(LayoutResources.fragment_live, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLiveBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the exception can name it.
    int id;
    missingId: {
      id = ViewIds.accept_btn;
      // Lookups follow the constructor's argument order, so when several views are absent the
      // message names the earliest; with alarmTv and volumeTv both gone, for example, it reports
      // alarmTv.
      TextView acceptBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (acceptBtn == null) {
        break missingId;
      }

      id = ViewIds.alarmBtn;
      ImageView alarmBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (alarmBtn == null) {
        break missingId;
      }

      id = ViewIds.alarmLayout;
      LinearLayout alarmLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (alarmLayout == null) {
        break missingId;
      }

      id = ViewIds.alarmTv;
      TextView alarmTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alarmTv == null) {
        break missingId;
      }

      id = ViewIds.call_title;
      TextView callTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (callTitle == null) {
        break missingId;
      }

      id = ViewIds.call_view;
      // If call_view exists but is not a ConstraintLayout, this cast throws ClassCastException
      // rather than reaching the missing-view message.
      ConstraintLayout callView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (callView == null) {
        break missingId;
      }

      id = ViewIds.clarityBtn;
      ImageView clarityBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (clarityBtn == null) {
        break missingId;
      }

      id = ViewIds.clarityLayout;
      LinearLayout clarityLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (clarityLayout == null) {
        break missingId;
      }

      id = ViewIds.clarityTv;
      TextView clarityTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (clarityTv == null) {
        break missingId;
      }

      id = ViewIds.deny_btn;
      TextView denyBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (denyBtn == null) {
        break missingId;
      }

      id = ViewIds.horizontal_layout;
      GridLayout horizontalLayout = (GridLayout) ViewBindings.findChildViewById(rootView, id);
      if (horizontalLayout == null) {
        break missingId;
      }

      id = ViewIds.humidity;
      TextView humidity = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (humidity == null) {
        break missingId;
      }

      id = ViewIds.internetSpeedTv;
      TextView internetSpeedTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (internetSpeedTv == null) {
        break missingId;
      }

      id = ViewIds.lightBtn;
      ImageView lightBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lightBtn == null) {
        break missingId;
      }

      id = ViewIds.lightLayout;
      LinearLayout lightLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (lightLayout == null) {
        break missingId;
      }

      id = ViewIds.lightTv;
      TextView lightTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lightTv == null) {
        break missingId;
      }

      id = ViewIds.menu_view;
      ConstraintLayout menuView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (menuView == null) {
        break missingId;
      }

      id = ViewIds.playback_btn;
      ImageView playbackBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (playbackBtn == null) {
        break missingId;
      }

      id = ViewIds.playbackLayout;
      LinearLayout playbackLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (playbackLayout == null) {
        break missingId;
      }

      id = ViewIds.playback_tv;
      TextView playbackTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (playbackTv == null) {
        break missingId;
      }

      id = ViewIds.player_view;
      // Fetched as a plain View and not cast, because only LivePlayerBinding.bind needs it.
      View playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }
      // If LivePlayerBinding.bind throws, the exception leaves from this call and the lookups from
      // record_btn on never run.
      LivePlayerBinding binding_playerView = LivePlayerBinding.bind(playerView);

      id = ViewIds.record_btn;
      ImageView recordBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (recordBtn == null) {
        break missingId;
      }

      id = ViewIds.recordLayout;
      LinearLayout recordLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (recordLayout == null) {
        break missingId;
      }

      id = ViewIds.recordTimeLayout;
      // recordTimeLayout and recordTimeTv are required like every other view, so the layout must
      // contain them even while they are hidden, since lookup by id ignores visibility.
      LinearLayout recordTimeLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (recordTimeLayout == null) {
        break missingId;
      }

      id = ViewIds.recordTimeTv;
      TextView recordTimeTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (recordTimeTv == null) {
        break missingId;
      }

      id = ViewIds.record_tv;
      TextView recordTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (recordTv == null) {
        break missingId;
      }

      id = ViewIds.reply_btn;
      ImageView replyBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (replyBtn == null) {
        break missingId;
      }

      id = ViewIds.replyLayout;
      LinearLayout replyLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (replyLayout == null) {
        break missingId;
      }

      id = ViewIds.reply_tv;
      TextView replyTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (replyTv == null) {
        break missingId;
      }

      id = ViewIds.snapshot_btn;
      ImageView snapshotBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (snapshotBtn == null) {
        break missingId;
      }

      id = ViewIds.snapshotLayout;
      LinearLayout snapshotLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (snapshotLayout == null) {
        break missingId;
      }

      id = ViewIds.snapshot_tv;
      TextView snapshotTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (snapshotTv == null) {
        break missingId;
      }

      id = ViewIds.speak_btn;
      ImageView speakBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (speakBtn == null) {
        break missingId;
      }

      id = ViewIds.speakLayout;
      LinearLayout speakLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (speakLayout == null) {
        break missingId;
      }

      id = ViewIds.speak_tv;
      TextView speakTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (speakTv == null) {
        break missingId;
      }

      id = ViewIds.speed_layout;
      ConstraintLayout speedLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (speedLayout == null) {
        break missingId;
      }

      id = ViewIds.temperature;
      TextView temperature = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (temperature == null) {
        break missingId;
      }

      id = ViewIds.tone_btn;
      ImageView toneBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (toneBtn == null) {
        break missingId;
      }

      id = ViewIds.toneLayout;
      LinearLayout toneLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (toneLayout == null) {
        break missingId;
      }

      id = ViewIds.tone_tv;
      TextView toneTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (toneTv == null) {
        break missingId;
      }

      // Taken from the root by cast, not looked up, so it adds no break and id keeps tone_tv until
      // volumeBtn is assigned. A root of another class throws ClassCastException here, before the
      // volume views are checked.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = ViewIds.volumeBtn;
      ImageView volumeBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (volumeBtn == null) {
        break missingId;
      }

      id = ViewIds.volumeLayout;
      LinearLayout volumeLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (volumeLayout == null) {
        break missingId;
      }

      id = ViewIds.volumeTv;
      TextView volumeTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (volumeTv == null) {
        break missingId;
      }

      // Repeats the cast used for rootLayout, so rootView and rootLayout end up as the same
      // object.
      return new FragmentLiveBinding((ConstraintLayout) rootView, acceptBtn, alarmBtn, alarmLayout,
          alarmTv, callTitle, callView, clarityBtn, clarityLayout, clarityTv, denyBtn,
          horizontalLayout, humidity, internetSpeedTv, lightBtn, lightLayout, lightTv, menuView,
          playbackBtn, playbackLayout, playbackTv, binding_playerView, recordBtn, recordLayout,
          recordTimeLayout, recordTimeTv, recordTv, replyBtn, replyLayout, replyTv, snapshotBtn,
          snapshotLayout, snapshotTv, speakBtn, speakLayout, speakTv, speedLayout, temperature,
          toneBtn, toneLayout, toneTv, rootLayout, volumeBtn, volumeLayout, volumeTv);
    }
    // id still holds the lookup that broke out, for example ViewIds.volumeTv if only that view is
    // absent, and getResourceName renders it as a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
