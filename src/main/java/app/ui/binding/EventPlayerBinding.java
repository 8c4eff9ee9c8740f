/*
 * Wraps the fragment_event_player layout in typed fields: a from_playback label with its close
 * icon, a MediaPlayerBinding for the player_view subtree, and the root container. inflate inflates
 * and optionally attaches the layout. bind then resolves the three children and returns the
 * holder, or throws on the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.R;

import androidx.viewbinding.ViewBindings;

public final class EventPlayerBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView fromPlayback;

  @NonNull
  public final ImageView fromPlaybackClose;

  @NonNull
  public final MediaPlayerBinding playerView;

  /**
   * root is the same ConstraintLayout object as rootView; bind fills both from the view it was
   * given, with no separate child lookup.
   */
  @NonNull
  public final ConstraintLayout root;

  public EventPlayerBinding(@NonNull ConstraintLayout rootView, @NonNull TextView fromPlayback,
      @NonNull ImageView fromPlaybackClose, @NonNull MediaPlayerBinding playerView,
      @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.fromPlayback = fromPlayback;
    this.fromPlaybackClose = fromPlaybackClose;
    this.playerView = playerView;
    this.root = root;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_event_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventPlayerBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its id.
    int id;
    missingId: {
      id = R.id.from_playback;
      TextView fromPlayback = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fromPlayback == null) {
        break missingId;
      }

      id = R.id.from_playback_close;
      ImageView fromPlaybackClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (fromPlaybackClose == null) {
        break missingId;
      }

      id = R.id.player_view;
      View playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }
      // The player subtree is bound through MediaPlayerBinding.bind, so its own children are
      // reached through playerView.
      MediaPlayerBinding binding_playerView = MediaPlayerBinding.bind(playerView);

      ConstraintLayout root = (ConstraintLayout) rootView;

      return new EventPlayerBinding((ConstraintLayout) rootView, fromPlayback, fromPlaybackClose,
          binding_playerView, root);
    }
    // Example: if player_view is absent, id still holds R.id.player_view, so the thrown message
    // names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
