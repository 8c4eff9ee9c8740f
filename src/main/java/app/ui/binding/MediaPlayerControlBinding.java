/*
 * Exposes typed references to a media player control overlay whose root view is itself a
 * MediaPlayerControlView. The overlay holds play, audio, download, report, fullscreen, back and
 * close controls, a progress seek bar, start and end time labels, a bottom menu group and a
 * navigation bar. Instances come from bind on a root the caller already has. bind checks ten child
 * ids, casts the root, then checks two more, throwing NullPointerException on the first missing
 * one. controlView and playerView end up holding the same root object.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.player.MediaPlayerControlView;

import androidx.viewbinding.ViewBindings;

public final class MediaPlayerControlBinding {
    public final ImageView audioButton;
    public final ImageButton backButton;
    /**
     * bottomMenu is a ConstraintLayout Group, a helper view that refers to other views by id. bind
     * finds it and stores it like any other child view.
     */
    public final Group bottomMenu;
    public final ImageView closeButton;
    public final ImageView downloadButton;
    public final TextView endTime;
    public final ImageView fullscreenButton;
    /**
     * bind passes the same root object for both controlView and playerView, so calls through
     * either reference act on one view.
     */
    public final MediaPlayerControlView controlView;
    public final ImageView playButton;
    public final SeekBar progressBar;
    public final ImageView reportButton;
    public final MediaPlayerControlView playerView;
    public final TextView startTime;
    public final ConstraintLayout navigationBar;

    /**
     * Unlike the field list, the constructor takes the root first. controlView and playerView
     * share a type, and so do the seven ImageView parameters, so a swapped argument still
     * compiles. The constructor does no null checks.
     */
    public MediaPlayerControlBinding(MediaPlayerControlView controlView,
                                     ImageView audioButton,
                                     ImageButton backButton,
                                     Group bottomMenu,
                                     ImageView closeButton,
                                     ImageView downloadButton,
                                     TextView endTime,
                                     ImageView fullscreenButton,
                                     ImageView playButton,
                                     SeekBar progressBar,
                                     ImageView reportButton,
                                     MediaPlayerControlView playerView,
                                     TextView startTime,
                                     ConstraintLayout navigationBar) {
        this.controlView = controlView;
        this.audioButton = audioButton;
        this.backButton = backButton;
        this.bottomMenu = bottomMenu;
        this.closeButton = closeButton;
        this.downloadButton = downloadButton;
        this.endTime = endTime;
        this.fullscreenButton = fullscreenButton;
        this.playButton = playButton;
        this.progressBar = progressBar;
        this.reportButton = reportButton;
        this.playerView = playerView;
        this.startTime = startTime;
        this.navigationBar = navigationBar;
    }

    /**
     * The root must be a MediaPlayerControlView or the cast below throws ClassCastException. That
     * cast runs only after the first ten lookups pass, so a missing child is reported before a
     * wrong root type.
     */
    public static MediaPlayerControlBinding bind(View rootView) {
        int id;

        // Each lookup goes through ViewBindings.findChildViewById beneath rootView, and a missing
        // id throws NullPointerException with its resource name. For example, a layout without the
        // report button passes nine checks, fails on the tenth, and never reaches the root cast.
        id = ViewIds.media_player_control_audio_btn;
        ImageView audioButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (audioButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.media_player_control_back_btn;
        ImageButton backButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
        if (backButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.media_player_control_bottom_menu_view;
        Group bottomMenu = (Group) ViewBindings.findChildViewById(rootView, id);
        if (bottomMenu == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.media_player_control_close_btn;
        ImageView closeButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (closeButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.media_player_control_download_btn;
        ImageView downloadButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (downloadButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.media_player_control_end_time_tv;
        TextView endTime = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (endTime == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.media_player_control_fullscreen_btn;
        ImageView fullscreenButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (fullscreenButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.media_player_control_play_btn;
        ImageView playButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (playButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.media_player_control_progress_bar;
        SeekBar progressBar = (SeekBar) ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.media_player_control_report_btn;
        ImageView reportButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (reportButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The root itself is the custom MediaPlayerControlView, so binding.playerView is a direct cast.
        MediaPlayerControlView playerView = (MediaPlayerControlView) rootView;

        id = ViewIds.media_player_control_start_time_tv;
        TextView startTime = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (startTime == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.media_player_navigation_bar;
        ConstraintLayout navigationBar = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (navigationBar == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // Arguments follow the constructor's order, not the field order: the root comes first and
        // playerView twelfth.
        return new MediaPlayerControlBinding((MediaPlayerControlView) rootView, audioButton, backButton, bottomMenu,
                closeButton, downloadButton, endTime, fullscreenButton, playButton, progressBar, reportButton,
                playerView, startTime, navigationBar);
    }
}
