/*
 * Wraps an already inflated LivePlayerView and exposes its render surface, touch view, and nested
 * control and state bindings. It has no inflate method; LiveLayoutBinding.bind passes in a view it
 * has already found. bind looks up four children in order and builds each nested binding as soon
 * as its view is found. It throws a NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.View;

import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.player.LivePlayerView;
import com.belvivik.android.store.widget.MyZoomSurfaceView;

import androidx.viewbinding.ViewBindings;

public final class LivePlayerBinding {
    public final LivePlayerView rootView;

    public final LivePlayerControlBinding controlsView;

    public final MyZoomSurfaceView renderView;

    public final LivePlayerStateBinding stateView;

    public final View touchView;

    public LivePlayerBinding(LivePlayerView rootView,
            LivePlayerControlBinding controlsView,
            MyZoomSurfaceView renderView,
            LivePlayerStateBinding stateView,
            View touchView) {
        this.rootView = rootView;
        this.controlsView = controlsView;
        this.renderView = renderView;
        this.stateView = stateView;
        this.touchView = touchView;
    }

    public LivePlayerView getRootView() {
        return rootView;
    }

    public static LivePlayerBinding bind(View rootView) {
        // Each lookup records its id first, so a missing view can be reported by resource name.
        int id;
        // A miss breaks out here to the throw with id set to the failed lookup. An exception from
        // LivePlayerControlBinding.bind or LivePlayerStateBinding.bind propagates as is, before
        // later lookups run.
        missingId: {
            id = ViewIds.live_player_control_view;
          View controlsView = ViewBindings.findChildViewById(rootView, id);
          if (controlsView == null) {
              break missingId;
          }
          LivePlayerControlBinding binding_controlsView = LivePlayerControlBinding.bind(controlsView);

          id = ViewIds.live_player_render_view;
          // The render view must be a MyZoomSurfaceView, or this cast throws ClassCastException
          // instead of the missing-view error.
          MyZoomSurfaceView renderView = (MyZoomSurfaceView) ViewBindings.findChildViewById(rootView, id);
          if (renderView == null) {
              break missingId;
          }

          id = ViewIds.live_player_state_view;
          View stateView = ViewBindings.findChildViewById(rootView, id);
          if (stateView == null) {
              break missingId;
          }
          LivePlayerStateBinding binding_stateView = LivePlayerStateBinding.bind(stateView);

          id = ViewIds.live_player_touch_view;
          View touchView = ViewBindings.findChildViewById(rootView, id);
          if (touchView == null) {
              break missingId;
          }

          // The root is cast, not searched, so it must be a LivePlayerView or a ClassCastException
          // is thrown here after all four lookups have passed.
          return new LivePlayerBinding((LivePlayerView) rootView, binding_controlsView, renderView,
              binding_stateView, touchView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
