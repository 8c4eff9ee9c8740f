/*
 * Gives typed access to the views of an event-list screen: navigation buttons, a date label,
 * edit-mode controls, two RecyclerViews, a swipe-to-refresh container, a playback notice with a
 * close icon, and an embedded media player. inflate builds the tree from
 * LayoutResources.fragment_event_list and passes it to bind. bind resolves each required child by
 * id in a fixed order, throws naming the first one that is absent, and otherwise passes all
 * references to the constructor. The player section gets its own nested MediaPlayerBinding, and
 * getRoot exposes the root ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

public final class EventListBinding {

  /**
   * When built by bind, this holds the same object as contentLayout, since bind passes the cast
   * root view for both parameters.
   */
  public final ConstraintLayout rootLayout;

  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  public final ImageButton backButton;
  public final TextView dateText;
  public final TextView deleteButton;
  public final ImageButton editButton;
  public final ConstraintLayout editMenuLayout;
  public final ImageButton filterButton;
  public final RecyclerView filterListView;
  public final TextView fromPlaybackText;
  public final ImageView fromPlaybackClose;
  public final RecyclerView listView;
  public final ConstraintLayout navigationBar;
  public final ImageButton nextButton;
  public final MediaPlayerBinding playerView;
  public final ImageButton prevButton;
  public final SwipeRefreshLayout refreshLayout;
  /**
   * Not looked up by id: bind fills it with rootView itself, so it refers to the root rather than
   * to a separate child.
   */
  public final ConstraintLayout contentLayout;
  public final TextView selectAllButton;
  public final View statusBarPlaceholder;

  public EventListBinding(ConstraintLayout rootLayout,
      ImageButton backButton,
      TextView dateText,
      TextView deleteButton,
      ImageButton editButton,
      ConstraintLayout editMenuLayout,
      ImageButton filterButton,
      RecyclerView filterListView,
      TextView fromPlaybackText,
      ImageView fromPlaybackClose,
      RecyclerView listView,
      ConstraintLayout navigationBar,
      ImageButton nextButton,
      MediaPlayerBinding playerView,
      ImageButton prevButton,
      SwipeRefreshLayout refreshLayout,
      ConstraintLayout contentLayout,
      TextView selectAllButton,
      View statusBarPlaceholder) {
    this.rootLayout = rootLayout;
    this.backButton = backButton;
    this.dateText = dateText;
    this.deleteButton = deleteButton;
    this.editButton = editButton;
    this.editMenuLayout = editMenuLayout;
    this.filterButton = filterButton;
    this.filterListView = filterListView;
    this.fromPlaybackText = fromPlaybackText;
    this.fromPlaybackClose = fromPlaybackClose;
    this.listView = listView;
    this.navigationBar = navigationBar;
    this.nextButton = nextButton;
    this.playerView = playerView;
    this.prevButton = prevButton;
    this.refreshLayout = refreshLayout;
    this.contentLayout = contentLayout;
    this.selectAllButton = selectAllButton;
    this.statusBarPlaceholder = statusBarPlaceholder;
  }

  /**
   * Requires rootView to be a ConstraintLayout and all seventeen looked-up children to exist with
   * their declared types; a child of the wrong type fails with ClassCastException at its cast, not
   * with the missing-view message.
   */
  public static EventListBinding bind(View rootView) {
    // Any missing required child leaves this block with its id set.
    int id;
    // Each id is written before its lookup so a break leaves the failing id behind; if list_rv is
    // missing, the nine earlier lookups have succeeded and the message names list_rv, while the
    // later ids are never searched.
    missingId: {
      id = ViewIds.back_btn;
      ImageButton backButton = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) { break missingId; }

      id = ViewIds.date_tv;
      TextView dateText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) { break missingId; }

      id = ViewIds.delete_btn;
      TextView deleteButton = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) { break missingId; }

      id = ViewIds.edit_btn;
      ImageButton editButton = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) { break missingId; }

      id = ViewIds.edit_menu_view;
      ConstraintLayout editMenuLayout = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (editMenuLayout == null) { break missingId; }

      id = ViewIds.filter_btn;
      ImageButton filterButton = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) { break missingId; }

      id = ViewIds.filter_list_rv;
      RecyclerView filterListView = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (filterListView == null) { break missingId; }

      id = ViewIds.from_playback;
      TextView fromPlaybackText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (fromPlaybackText == null) { break missingId; }

      id = ViewIds.from_playback_close;
      ImageView fromPlaybackClose = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (fromPlaybackClose == null) {
        break missingId;
      }

      id = ViewIds.list_rv;
      RecyclerView listView = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (listView == null) { break missingId; }

      id = ViewIds.navigation_bar;
      ConstraintLayout navigationBar = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = ViewIds.next_btn;
      ImageButton nextButton = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) { break missingId; }

      id = ViewIds.player_view;
      // The player section is found as a plain View and then bound by MediaPlayerBinding.bind, so
      // its inner views are resolved only after the thirteen preceding lookups have passed.
      View playerViewRoot = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (playerViewRoot == null) { break missingId; }
      MediaPlayerBinding playerView = MediaPlayerBinding.bind(playerViewRoot);

      id = ViewIds.prev_btn;
      ImageButton prevButton = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) { break missingId; }

      id = ViewIds.refresh_layout;
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The root is cast partway through the sequence, so a root of another type throws
      // ClassCastException only if the fourteen lookups before this point succeed; an earlier
      // missing child ends the method first with the missing-view message.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = ViewIds.select_all_btn;
      TextView selectAllButton = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (selectAllButton == null) { break missingId; }

      id = ViewIds.status_bar_placeholder;
      // Kept as an untyped View because no widget-specific cast is applied to it; the only
      // requirement is that the view is present.
      View statusBarPlaceholder = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (statusBarPlaceholder == null) {
        break missingId;
      }

      return new EventListBinding(contentLayout, backButton, dateText, deleteButton,
          editButton, editMenuLayout, filterButton, filterListView, fromPlaybackText,
          fromPlaybackClose, listView, navigationBar, nextButton, playerView, prevButton,
          refreshLayout, contentLayout, selectAllButton, statusBarPlaceholder);
    }
    // Reached only through a break; getResourceName turns the numeric id into a readable name for
    // the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static EventListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so parent can still provide layout params, then attaches
    // manually; passing attachToParent true with a null parent throws at addView.
    View view = inflater.inflate(LayoutResources.fragment_event_list, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }
}
