package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.player.PlaybackPlayerView;

import androidx.viewbinding.ViewBindings;

/**
 * Has no inflate method and only binds an existing view: the playerView include of the playback
 * screen (view_media_playback). rootView must be a PlaybackPlayerView, or the final cast throws
 * after all children are found.
 */
public final class PlaybackPlayerBinding {
  public final PlaybackPlayerView rootView;

  public final ImageView forwardBtn;

  public final ImageView playPause;

  public final ImageView rewindBtn;

  public PlaybackPlayerBinding(PlaybackPlayerView rootView, ImageView forwardBtn,
      ImageView playPause, ImageView rewindBtn) {
    this.rootView = rootView;
    this.forwardBtn = forwardBtn;
    this.playPause = playPause;
    this.rewindBtn = rewindBtn;
  }

  public PlaybackPlayerView getRoot() {
    return rootView;
  }

  public static PlaybackPlayerBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = ViewIds.playback_forward_second_iv;
      ImageView forwardBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (forwardBtn == null) {
        break missingId;
      }

      id = ViewIds.playback_play_iv;
      ImageView playPause = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (playPause == null) {
        break missingId;
      }

      id = ViewIds.playback_back_second_iv;
      ImageView rewindBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (rewindBtn == null) {
        break missingId;
      }

      return new PlaybackPlayerBinding((PlaybackPlayerView) rootView, forwardBtn, playPause,
          rewindBtn);
    }
    // Names the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
