/*
 * Gives typed references to the three required children of a LivePlayerStateView: a Lottie
 * animation view, a message TextView and a retry ImageView. Unlike the layout bindings, it has no
 * inflate or getRoot; callers must already hold the view tree and pass its root to bind. bind
 * either returns a binding or throws, naming the first id that is missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.player.LivePlayerStateView;

public final class LivePlayerStateBinding {
  /**
   * Typed as LivePlayerStateView, so bind accepts only a root of that class.
   */
  public final LivePlayerStateView rootView;

  public final LottieAnimationView liveInternetLoadingLinearLayoutLiveInternetLoadingView;

  public final TextView liveInternetLoadingLinearLayoutLiveInternetMessageTextView;

  public final ImageView liveInternetLoadingLinearLayoutLiveInternetRetryButton;

  public LivePlayerStateBinding(LivePlayerStateView rootView,
      LottieAnimationView liveInternetLoadingLinearLayoutLiveInternetLoadingView,
      TextView liveInternetLoadingLinearLayoutLiveInternetMessageTextView,
      ImageView liveInternetLoadingLinearLayoutLiveInternetRetryButton) {
    this.rootView = rootView;
    this.liveInternetLoadingLinearLayoutLiveInternetLoadingView = liveInternetLoadingLinearLayoutLiveInternetLoadingView;
    this.liveInternetLoadingLinearLayoutLiveInternetMessageTextView = liveInternetLoadingLinearLayoutLiveInternetMessageTextView;
    this.liveInternetLoadingLinearLayoutLiveInternetRetryButton = liveInternetLoadingLinearLayoutLiveInternetRetryButton;
  }

  /**
   * Each id is stored before its lookup, so a break leaves id pointing at the absent child; all
   * three views must exist.
   */
  public static LivePlayerStateBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.live_player_state_loading_view;
      LottieAnimationView liveInternetLoadingLinearLayoutLiveInternetLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (liveInternetLoadingLinearLayoutLiveInternetLoadingView == null) {
        break missingId;
      }

      id = ViewIds.live_player_state_message_tv;
      TextView liveInternetLoadingLinearLayoutLiveInternetMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (liveInternetLoadingLinearLayoutLiveInternetMessageTextView == null) {
        break missingId;
      }

      id = ViewIds.live_player_state_retry_btn;
      ImageView liveInternetLoadingLinearLayoutLiveInternetRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (liveInternetLoadingLinearLayoutLiveInternetRetryButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the root given to bind is not a LivePlayerStateView.
      return new LivePlayerStateBinding((LivePlayerStateView) rootView,
          liveInternetLoadingLinearLayoutLiveInternetLoadingView,
          liveInternetLoadingLinearLayoutLiveInternetMessageTextView,
          liveInternetLoadingLinearLayoutLiveInternetRetryButton);
    }
    // For example, if the loading view is found but the message TextView is not, the error names
    // ViewIds.live_player_state_message_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
