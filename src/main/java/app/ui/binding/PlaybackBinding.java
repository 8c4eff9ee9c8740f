/*
 * Binds the playback fragment's views: the player area, which is its own nested binding, and the
 * control row with the date, previous and next day buttons. It also covers the mute, record,
 * snapshot and speed icons, the custom TimeLineView, the record-time label and a RecyclerView.
 * inflate builds the tree and calls bind. bind looks up nineteen children in a fixed order, wraps
 * only the player view in a nested binding, and passes the rest through as found. A missing child
 * ends binding with an exception carrying its resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.widget.timeline.TimeLineView;
import androidx.viewbinding.ViewBindings;

public final class PlaybackBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView filterBtn;

  @NonNull
  public final ImageView fullscreenBtn;

  /**
   * Bound from ViewIds.live_player_control_back_btn, so the field name and the layout id differ.
   * The same holds for liveControlPlaceholder and liveControlTitle.
   */
  @NonNull
  public final ImageButton liveControlBackBtn;

  /**
   * Held as a plain View, so any view class in the layout satisfies bind; only its presence is
   * checked.
   */
  @NonNull
  public final View liveControlPlaceholder;

  @NonNull
  public final TextView liveControlTitle;

  /**
   * A plain ConstraintLayout here, not a nested binding, so the bar's inner views are not reached
   * through this object.
   */
  @NonNull
  public final ConstraintLayout navigationBar;

  @NonNull
  public final ImageView nextDayIv;

  @NonNull
  public final TextView playbackDateBtn;

  @NonNull
  public final ImageView playbackMuteIv;

  @NonNull
  public final ImageView playbackRecordIv;

  @NonNull
  public final ImageView playbackSnapshotIv;

  @NonNull
  public final ImageView playbackSpeedIv;

  /**
   * Nested binding created by PlaybackPlayerBinding.bind from the view under ViewIds.playerView;
   * the player's inner views are reached through it.
   */
  @NonNull
  public final PlaybackPlayerBinding playerView;

  @NonNull
  public final ImageView preDayIv;

  @NonNull
  public final LinearLayout recordTimeLayout;

  @NonNull
  public final TextView recordTimeTv;

  @NonNull
  public final RecyclerView rv;

  /**
   * Custom timeline view; bind casts the found view to TimeLineView, so the layout must declare
   * that class there.
   */
  @NonNull
  public final TimeLineView timeline;

  @NonNull
  public final ImageView toTop;

  /**
   * The argument order matches both the order of lookups in bind and the order of the field
   * declarations. The constructor only stores the references.
   */
  public PlaybackBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView filterBtn,
      @NonNull ImageView fullscreenBtn, @NonNull ImageButton liveControlBackBtn,
      @NonNull View liveControlPlaceholder, @NonNull TextView liveControlTitle,
      @NonNull ConstraintLayout navigationBar, @NonNull ImageView nextDayIv,
      @NonNull TextView playbackDateBtn, @NonNull ImageView playbackMuteIv,
      @NonNull ImageView playbackRecordIv, @NonNull ImageView playbackSnapshotIv,
      @NonNull ImageView playbackSpeedIv, @NonNull PlaybackPlayerBinding playerView,
      @NonNull ImageView preDayIv, @NonNull LinearLayout recordTimeLayout,
      @NonNull TextView recordTimeTv, @NonNull RecyclerView rv, @NonNull TimeLineView timeline,
      @NonNull ImageView toTop) {
    this.rootView = rootView;
    this.filterBtn = filterBtn;
    this.fullscreenBtn = fullscreenBtn;
    this.liveControlBackBtn = liveControlBackBtn;
    this.liveControlPlaceholder = liveControlPlaceholder;
    this.liveControlTitle = liveControlTitle;
    this.navigationBar = navigationBar;
    this.nextDayIv = nextDayIv;
    this.playbackDateBtn = playbackDateBtn;
    this.playbackMuteIv = playbackMuteIv;
    this.playbackRecordIv = playbackRecordIv;
    this.playbackSnapshotIv = playbackSnapshotIv;
    this.playbackSpeedIv = playbackSpeedIv;
    this.playerView = playerView;
    this.preDayIv = preDayIv;
    this.recordTimeLayout = recordTimeLayout;
    this.recordTimeTv = recordTimeTv;
    this.rv = rv;
    this.timeline = timeline;
    this.toTop = toTop;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaybackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so the inflated root, not parent, comes back; parent only supplies
    // layout params until the explicit addView below.
    View root = inflater.inflate(LayoutResources.fragment_playback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaybackBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by its resource name.
    int id;
    // Every lookup below sets id before searching, and a null result breaks out of this block. At
    // the throw, id is therefore the first missing view in this order. For example, if
    // playback_date_Btn and toTop are both absent, the message names playback_date_Btn.
    missingId: {
      id = ViewIds.filter_btn;
      ImageView filterBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (filterBtn == null) {
        break missingId;
      }

      id = ViewIds.fullscreenBtn;
      ImageView fullscreenBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (fullscreenBtn == null) {
        break missingId;
      }

      id = ViewIds.live_player_control_back_btn;
      ImageButton liveControlBackBtn = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (liveControlBackBtn == null) {
        break missingId;
      }

      id = ViewIds.live_player_control_placeholder;
      View liveControlPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (liveControlPlaceholder == null) {
        break missingId;
      }

      id = ViewIds.live_player_control_title;
      TextView liveControlTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (liveControlTitle == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      // The view under ViewIds.navigation_bar is kept as a raw ConstraintLayout here, unlike in
      // screens that wrap the same id in NavigationBarBinding.
      ConstraintLayout navigationBar = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = ViewIds.next_day_iv;
      ImageView nextDayIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (nextDayIv == null) {
        break missingId;
      }

      id = ViewIds.playback_date_Btn;
      TextView playbackDateBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (playbackDateBtn == null) {
        break missingId;
      }

      id = ViewIds.playbackMuteIv;
      ImageView playbackMuteIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (playbackMuteIv == null) {
        break missingId;
      }

      id = ViewIds.playbackRecordIv;
      ImageView playbackRecordIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (playbackRecordIv == null) {
        break missingId;
      }

      id = ViewIds.playbackSnapshotIv;
      ImageView playbackSnapshotIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (playbackSnapshotIv == null) {
        break missingId;
      }

      id = ViewIds.playback_speed_iv;
      ImageView playbackSpeedIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (playbackSpeedIv == null) {
        break missingId;
      }

      id = ViewIds.playerView;
      View playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }
      // Runs only after the null check, so PlaybackPlayerBinding.bind receives the found player
      // view.
      PlaybackPlayerBinding binding_playerView = PlaybackPlayerBinding.bind(playerView);

      id = ViewIds.pre_day_iv;
      ImageView preDayIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (preDayIv == null) {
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

      id = ViewIds.rv;
      RecyclerView rv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = ViewIds.timeline;
      TimeLineView timeline = (TimeLineView) ViewBindings.findChildViewById(rootView, id);
      if (timeline == null) {
        break missingId;
      }

      id = ViewIds.toTop;
      ImageView toTop = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (toTop == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeed. The cast requires the layout root to be a
      // ConstraintLayout.
      return new PlaybackBinding((ConstraintLayout) rootView, filterBtn, fullscreenBtn,
          liveControlBackBtn, liveControlPlaceholder, liveControlTitle, navigationBar, nextDayIv,
          playbackDateBtn, playbackMuteIv, playbackRecordIv, playbackSnapshotIv, playbackSpeedIv,
          binding_playerView, preDayIv, recordTimeLayout, recordTimeTv, rv, timeline, toTop);
    }
    // getResourceName turns the stored numeric id into its resource name for the message. The
    // exception replaces a binding that would otherwise hold a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
