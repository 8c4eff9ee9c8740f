/*
 * Inflates or wraps the layout referenced by LayoutResources.fragment_live_y0510 and gathers its
 * buttons, labels, containers and the nested live player into one object of public final fields.
 * inflate creates the root view and hands it to bind. bind searches the root for each child id in
 * a fixed order, casts most results to their view type, and binds the player view through
 * LivePlayerBinding. It calls the constructor only when every lookup succeeds; the first missing
 * id ends the search and is reported in a NullPointerException. The root is cast rather than
 * searched and fills both rootLayout and containerLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

/**
 * Every field is public, final and assigned once by the constructor, so a binding never changes
 * which views it points to. Callers change the views' state, not the references.
 */
public final class LiveLayoutBinding {
    /**
     * Through bind this is the same object as containerLayout, because both come from the one cast
     * of the root view.
     */
    public final ConstraintLayout rootLayout;

    /**
     * The alarm, clarity, light, playback, record, reply, snapshot, speak, tone and volume groups
     * each have an ImageView, a LinearLayout and a TextView. bind looks up all three separately,
     * so one missing member fails the whole bind.
     */
    public final ImageView alarmBtn;

    public final LinearLayout alarmLayout;

    public final TextView alarmTv;

    public final ImageView clarityBtn;

    public final LinearLayout clarityLayout;

    public final TextView clarityTv;

    /**
     * The up, down, left, right and reset ImageViews are found by searching the whole root. bind
     * only checks that each exists, not that it sits inside this container.
     */
    public final ConstraintLayout directionalControlLayout;

    public final ImageView downBtn;

    public final GridLayout horizontalLayout;

    public final TextView humidityTv;

    public final TextView internetSpeedTv;

    public final ImageView leftBtn;

    public final ImageView lightBtn;

    public final LinearLayout lightLayout;

    public final TextView lightTv;

    public final ImageButton liveBackBtn;

    public final ImageView liveFullscreenBtn;

    /**
     * Typed as plain View because its lookup has no cast, so any view type under that id is
     * accepted.
     */
    public final View livePlaceholder;

    public final TextView liveTitleTv;

    public final ConstraintLayout menuView;

    /**
     * Kept as a plain ConstraintLayout: the children under this id are not bound here, unlike
     * CameraStatusLightBinding, which wraps the same id in a NavigationBarBinding.
     */
    public final ConstraintLayout navigationBar;

    public final ImageView playbackBtn;

    public final LinearLayout playbackLayout;

    public final TextView playbackTv;

    /**
     * Holds a LivePlayerBinding, not a view. The LivePlayerView itself is reached through
     * playerView.getRootView().
     */
    public final LivePlayerBinding playerView;

    public final ImageView recordBtn;

    public final LinearLayout recordLayout;

    public final LinearLayout recordTimeLayout;

    public final TextView recordTimeTv;

    public final TextView recordTv;

    public final ImageView replyBtn;

    public final LinearLayout replyLayout;

    public final TextView replyTv;

    public final ImageView resetBtn;

    public final ImageView rightBtn;

    public final ImageView snapshotBtn;

    public final LinearLayout snapshotLayout;

    public final TextView snapshotTv;

    public final ImageView speakBtn;

    public final LinearLayout speakLayout;

    public final TextView speakTv;

    public final ConstraintLayout speedLayout;

    public final TextView temperatureTv;

    public final ImageView toneBtn;

    public final LinearLayout toneLayout;

    public final TextView toneTv;

    /**
     * Set from the same cast root as rootLayout, so either field reaches the root when built
     * through bind.
     */
    public final ConstraintLayout containerLayout;

    public final ImageView upBtn;

    public final ImageView volumeBtn;

    public final LinearLayout volumeLayout;

    public final TextView volumeTv;

    /**
     * Assigns each argument to the field of the same name without checks. The arguments are
     * positional and many share a type, so reordering parameters here or in the call in bind would
     * still compile and silently put views in the wrong fields.
     */
    public LiveLayoutBinding(ConstraintLayout rootLayout,
            ImageView alarmBtn,
            LinearLayout alarmLayout,
            TextView alarmTv,
            ImageView clarityBtn,
            LinearLayout clarityLayout,
            TextView clarityTv,
            ConstraintLayout directionalControlLayout,
            ImageView downBtn,
            GridLayout horizontalLayout,
            TextView humidityTv,
            TextView internetSpeedTv,
            ImageView leftBtn,
            ImageView lightBtn,
            LinearLayout lightLayout,
            TextView lightTv,
            ImageButton liveBackBtn,
            ImageView liveFullscreenBtn,
            View livePlaceholder,
            TextView liveTitleTv,
            ConstraintLayout menuView,
            ConstraintLayout navigationBar,
            ImageView playbackBtn,
            LinearLayout playbackLayout,
            TextView playbackTv,
            LivePlayerBinding playerView,
            ImageView recordBtn,
            LinearLayout recordLayout,
            LinearLayout recordTimeLayout,
            TextView recordTimeTv,
            TextView recordTv,
            ImageView replyBtn,
            LinearLayout replyLayout,
            TextView replyTv,
            ImageView resetBtn,
            ImageView rightBtn,
            ImageView snapshotBtn,
            LinearLayout snapshotLayout,
            TextView snapshotTv,
            ImageView speakBtn,
            LinearLayout speakLayout,
            TextView speakTv,
            ConstraintLayout speedLayout,
            TextView temperatureTv,
            ImageView toneBtn,
            LinearLayout toneLayout,
            TextView toneTv,
            ConstraintLayout containerLayout,
            ImageView upBtn,
            ImageView volumeBtn,
            LinearLayout volumeLayout,
            TextView volumeTv) {
        this.rootLayout = rootLayout;
        this.alarmBtn = alarmBtn;
        this.alarmLayout = alarmLayout;
        this.alarmTv = alarmTv;
        this.clarityBtn = clarityBtn;
        this.clarityLayout = clarityLayout;
        this.clarityTv = clarityTv;
        this.directionalControlLayout = directionalControlLayout;
        this.downBtn = downBtn;
        this.horizontalLayout = horizontalLayout;
        this.humidityTv = humidityTv;
        this.internetSpeedTv = internetSpeedTv;
        this.leftBtn = leftBtn;
        this.lightBtn = lightBtn;
        this.lightLayout = lightLayout;
        this.lightTv = lightTv;
        this.liveBackBtn = liveBackBtn;
        this.liveFullscreenBtn = liveFullscreenBtn;
        this.livePlaceholder = livePlaceholder;
        this.liveTitleTv = liveTitleTv;
        this.menuView = menuView;
        this.navigationBar = navigationBar;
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
        this.resetBtn = resetBtn;
        this.rightBtn = rightBtn;
        this.snapshotBtn = snapshotBtn;
        this.snapshotLayout = snapshotLayout;
        this.snapshotTv = snapshotTv;
        this.speakBtn = speakBtn;
        this.speakLayout = speakLayout;
        this.speakTv = speakTv;
        this.speedLayout = speedLayout;
        this.temperatureTv = temperatureTv;
        this.toneBtn = toneBtn;
        this.toneLayout = toneLayout;
        this.toneTv = toneTv;
        this.containerLayout = containerLayout;
        this.upBtn = upBtn;
        this.volumeBtn = volumeBtn;
        this.volumeLayout = volumeLayout;
        this.volumeTv = volumeTv;
    }

    /**
     * Returns the root that bind cast, the same object as containerLayout.
     */
    public ConstraintLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Inflating with attachToRoot false lets parent supply layout parameters without attaching the
     * view. It is added by hand only when attachToParent is true, so parent must be non-null in
     * that case or addView fails.
     */
    public static LiveLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        int resourceId = LayoutResources.fragment_live_y0510;
        View view = inflater.inflate(resourceId, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Builds nothing until every lookup has succeeded, so it either returns a fully filled binding
     * or throws. It never returns a binding with null fields.
     */
    public static LiveLayoutBinding bind(View rootView) {
        // Each lookup records its id first, so a missing view can be reported by resource name.
        int id;
        // A failed lookup breaks out of this labeled block, skipping the return and landing on the
        // throw with id holding the constant that failed.
        missingId: {
            id = ViewIds.alarmBtn;
          // A cast like this one throws ClassCastException if the view under that id has another
          // type. That error is not turned into the missing-view message.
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

          id = ViewIds.directionalControlLayout;
          ConstraintLayout directionalControlLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
          if (directionalControlLayout == null) {
              break missingId;
          }

          id = ViewIds.downBtn;
          ImageView downBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
          if (downBtn == null) {
              break missingId;
          }

          id = ViewIds.horizontal_layout;
          // Must be a GridLayout, not just any ViewGroup, or the cast fails.
          GridLayout horizontalLayout = (GridLayout) ViewBindings.findChildViewById(rootView, id);
          if (horizontalLayout == null) {
              break missingId;
          }

          // The field name differs from the id: humidityTv is found under ViewIds.humidity, and
          // temperatureTv under ViewIds.temperature. Renaming either layout id means changing the
          // constant used here.
          id = ViewIds.humidity;
          TextView humidityTv = (TextView) ViewBindings.findChildViewById(rootView, id);
          if (humidityTv == null) {
              break missingId;
          }

          id = ViewIds.internetSpeedTv;
          TextView internetSpeedTv = (TextView) ViewBindings.findChildViewById(rootView, id);
          if (internetSpeedTv == null) {
              break missingId;
          }

          id = ViewIds.leftBtn;
          ImageView leftBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
          if (leftBtn == null) {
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

          // This lookup needs an ImageButton, while the other buttons here are cast to ImageView.
          id = ViewIds.live_player_control_back_btn;
          ImageButton liveBackBtn = (ImageButton) ViewBindings.findChildViewById(rootView, id);
          if (liveBackBtn == null) {
              break missingId;
          }

          id = ViewIds.live_player_control_fullscreen_btn;
          ImageView liveFullscreenBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
          if (liveFullscreenBtn == null) {
              break missingId;
          }

          id = ViewIds.live_player_control_placeholder;
          View livePlaceholder = ViewBindings.findChildViewById(rootView, id);
          if (livePlaceholder == null) {
              break missingId;
          }

          id = ViewIds.live_player_control_title;
          TextView liveTitleTv = (TextView) ViewBindings.findChildViewById(rootView, id);
          if (liveTitleTv == null) {
              break missingId;
          }

          id = ViewIds.menu_view;
          ConstraintLayout menuView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
          if (menuView == null) {
              break missingId;
          }

          id = ViewIds.navigation_bar;
          ConstraintLayout navigationBar = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
          if (navigationBar == null) {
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
          // Only the found view is passed on. LivePlayerBinding.bind casts it to LivePlayerView
          // and searches its own children, so a child missing there throws with that child's id
          // before record_btn is looked up here.
          View playerView = ViewBindings.findChildViewById(rootView, id);
          if (playerView == null) {
              break missingId;
          }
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

          id = ViewIds.resetBtn;
          ImageView resetBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
          if (resetBtn == null) {
              break missingId;
          }

          id = ViewIds.rightBtn;
          ImageView rightBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
          if (rightBtn == null) {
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
          TextView temperatureTv = (TextView) ViewBindings.findChildViewById(rootView, id);
          if (temperatureTv == null) {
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

          // The root is cast directly instead of searched. Because this cast sits after the
          // tone_tv lookup, a root that is not a ConstraintLayout fails with ClassCastException
          // only once every earlier lookup has passed.
          ConstraintLayout containerLayout = (ConstraintLayout) rootView;

          id = ViewIds.upBtn;
          ImageView upBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
          if (upBtn == null) {
              break missingId;
          }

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

          // containerLayout is passed twice, as the rootLayout argument and as the containerLayout
          // argument, which is why the two fields hold the same object.
          return new LiveLayoutBinding(containerLayout, alarmBtn, alarmLayout,
              alarmTv, clarityBtn, clarityLayout, clarityTv, directionalControlLayout, downBtn,
              horizontalLayout, humidityTv, internetSpeedTv, leftBtn, lightBtn, lightLayout,
              lightTv, liveBackBtn, liveFullscreenBtn, livePlaceholder, liveTitleTv,
              menuView, navigationBar, playbackBtn, playbackLayout, playbackTv, binding_playerView,
              recordBtn, recordLayout, recordTimeLayout, recordTimeTv, recordTv, replyBtn,
              replyLayout, replyTv, resetBtn, rightBtn, snapshotBtn, snapshotLayout,
              snapshotTv, speakBtn, speakLayout, speakTv, speedLayout, temperatureTv, toneBtn,
              toneLayout, toneTv, containerLayout, upBtn, volumeBtn, volumeLayout, volumeTv);
        }
        // getResourceName turns the numeric id into its full resource name. For example, if
        // alarmTv and volumeTv were both missing, only alarmTv's name is reported, because the
        // search stopped at the first miss.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
