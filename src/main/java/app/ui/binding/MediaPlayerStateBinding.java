package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.player.MediaPlayerStateView;

import androidx.viewbinding.ViewBindings;

/**
 * Binding whose root must be a MediaPlayerStateView. It has no inflate method, so callers pass an
 * already-built view to bind.
 */
public final class MediaPlayerStateBinding {

    /**
     * Reference to the root view.
     */
    public final MediaPlayerStateView root;

    /**
     * Reference to the loading view used to show a loading animation.
     */
    public final LottieAnimationView loadingView;

    /**
     * Reference to the TextView that shows a message to the user.
     */
    public final TextView messageTv;

    /**
     * Reference to the retry button, which allows the user to trigger a retry action.
     */
    public final ImageView retryBtn;

    /**
     * Constructor for the MediaPlayerStateBinding class.
     *
     * @param root The root view of the layout.
     * @param loadingView The loading view used to show a loading animation.
     * @param messageTv The TextView used to display a message to the user.
     * @param retryBtn The button that allows the user to retry an action.
     */
    public MediaPlayerStateBinding(final MediaPlayerStateView root,
                                   final LottieAnimationView loadingView,
                                   final TextView messageTv,
                                   final ImageView retryBtn) {
        this.root = root;
        this.loadingView = loadingView;
        this.messageTv = messageTv;
        this.retryBtn = retryBtn;
    }

    /**
     * Binds the provided root view to a {@link MediaPlayerStateBinding} instance.
     *
     * @param rootView The root view of the layout.
     * @return A new instance of {@link MediaPlayerStateBinding}.
     */
    public static MediaPlayerStateBinding bind(final View rootView) {
        // All three ids carry the media_player_state_ prefix. Lookups stop at the first missing
        // view, and id keeps that view's id for the error.
        int id = ViewIds.media_player_state_loading_view;
        final LottieAnimationView loadingView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
        if (loadingView != null) {
            id = ViewIds.media_player_state_message_tv;
            final TextView messageTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (messageTv != null) {
                id = ViewIds.media_player_state_retry_btn;
                final ImageView retryBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (retryBtn != null) {
                    // The cast throws ClassCastException if rootView is any other view type.
                    return new MediaPlayerStateBinding((MediaPlayerStateView) rootView, loadingView, messageTv, retryBtn);
                }
            }
        }

        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
