/*
 * Binds an existing media player view tree made of a render surface, a zoom container and two
 * included sub-layouts that get their own bindings. There is no inflate here, so callers must
 * already hold the root view. That root must be a MediaPlayerView. bind resolves each child by id
 * and delegates the included layouts to their own bind methods.
 */
package app.ui.binding;

import android.view.SurfaceView;
import android.view.View;

import com.otaliastudios.zoom.ZoomLayout;
import com.belvivik.android.store.R;
import com.belvivik.android.store.player.MediaPlayerView;

import androidx.viewbinding.ViewBindings;

public final class MediaPlayerBinding {
  public final MediaPlayerView rootView;

  public final MediaPlayerControlBinding controlView;

  public final SurfaceView renderView;

  public final MediaPlayerStateBinding stateView;

  public final ZoomLayout zoomView;

  public MediaPlayerBinding(MediaPlayerView rootView,
      MediaPlayerControlBinding controlView, SurfaceView renderView,
      MediaPlayerStateBinding stateView, ZoomLayout zoomView) {
    this.rootView = rootView;
    this.controlView = controlView;
    this.renderView = renderView;
    this.stateView = stateView;
    this.zoomView = zoomView;
  }

  public MediaPlayerView getRoot() {
    return rootView;
  }

  /**
   * The nested bind calls run in the middle of this sequence. A missing view inside the control
   * layout therefore surfaces from MediaPlayerControlBinding.bind before the render, state and
   * zoom views are even checked.
   */
  public static MediaPlayerBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.media_player_control_view;
      View controlView = ViewBindings.findChildViewById(rootView, id);
      if (controlView == null) {
        break missingId;
      }
      // The included control layout is wrapped in its own binding, so its inner views are reached
      // through controlView rather than through this class.
      MediaPlayerControlBinding binding_controlView = MediaPlayerControlBinding.bind(controlView);

      id = R.id.media_player_render_view;
      SurfaceView renderView = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
      if (renderView == null) {
        break missingId;
      }

      id = R.id.media_player_state_view;
      View stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }
      // Done the same way as the control view, and only once the render surface has been found.
      MediaPlayerStateBinding binding_stateView = MediaPlayerStateBinding.bind(stateView);

      id = R.id.media_player_zoom_view;
      ZoomLayout zoomView = (ZoomLayout) ViewBindings.findChildViewById(rootView, id);
      if (zoomView == null) {
        break missingId;
      }

      // The root is cast to MediaPlayerView, so binding any other root type fails here after all
      // lookups pass.
      return new MediaPlayerBinding((MediaPlayerView) rootView, binding_controlView, renderView,
          binding_stateView, zoomView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
