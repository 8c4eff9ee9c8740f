/*
 * Holds typed references to the views of a layout with four MultiPlayerView children, four add
 * images, four close images and a back ImageButton, all under a ConstraintLayout root. Callers
 * either call inflate, which builds the view tree and then calls bind, or pass an already inflated
 * root straight to bind. bind looks up each child by id in a fixed order. It either returns a
 * holder with all thirteen children or throws, naming the first id it could not find. All fields
 * are final and set once in the constructor, so a holder stays tied to the view tree it was built
 * from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.widget.MultiPlayerView;

import androidx.viewbinding.ViewBindings;

public final class ActivityMultiLiveBinding {
  /**
   * Root of the layout, cast to ConstraintLayout in bind only after every child lookup has passed.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView addView1;

  @NonNull
  public final ImageView addView2;

  @NonNull
  public final ImageView addView3;

  @NonNull
  public final ImageView addView4;

  @NonNull
  public final ImageView closeView1;

  @NonNull
  public final ImageView closeView2;

  @NonNull
  public final ImageView closeView3;

  @NonNull
  public final ImageView closeView4;

  @NonNull
  public final ImageButton landscapeBackBtn;

  /**
   * Each playerView field must be a MultiPlayerView in the layout, since bind casts the found view
   * to that class.
   */
  @NonNull
  public final MultiPlayerView playerView1;

  @NonNull
  public final MultiPlayerView playerView2;

  @NonNull
  public final MultiPlayerView playerView3;

  @NonNull
  public final MultiPlayerView playerView4;

  /**
   * Stores the arguments as given and checks nothing; bind is the path that ensures each one was
   * found, so a direct caller must supply non-null views itself.
   */
  public ActivityMultiLiveBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addView1, @NonNull ImageView addView2, @NonNull ImageView addView3,
      @NonNull ImageView addView4, @NonNull ImageView closeView1, @NonNull ImageView closeView2,
      @NonNull ImageView closeView3, @NonNull ImageView closeView4,
      @NonNull ImageButton landscapeBackBtn, @NonNull MultiPlayerView playerView1,
      @NonNull MultiPlayerView playerView2, @NonNull MultiPlayerView playerView3,
      @NonNull MultiPlayerView playerView4) {
    this.rootView = rootView;
    this.addView1 = addView1;
    this.addView2 = addView2;
    this.addView3 = addView3;
    this.addView4 = addView4;
    this.closeView1 = closeView1;
    this.closeView2 = closeView2;
    this.closeView3 = closeView3;
    this.closeView4 = closeView4;
    this.landscapeBackBtn = landscapeBackBtn;
    this.playerView1 = playerView1;
    this.playerView2 = playerView2;
    this.playerView3 = playerView3;
    this.playerView4 = playerView4;
  }

  /**
   * Returns the rootView field itself, so repeated calls give the same instance.
   */
  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach, so the root gets no layout parameters from a parent.
   */
  @NonNull
  public static ActivityMultiLiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMultiLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attaching is wanted, so the parent still supplies
    // layout parameters while the returned view stays the layout root; inflating with true would
    // return the parent, and bind would then search from the wrong view.
    View root = inflater.inflate(LayoutResources.activity_multi_live, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws with the root already added to the
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityMultiLiveBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Any failed lookup breaks out of this block to the throw below; reaching the return means all
    // thirteen lookups succeeded.
    missingId: {
      id = ViewIds.add_view1;
      // findChildViewById searches the views below rootView, not rootView itself; a null result
      // passes the cast and is caught by the check that follows.
      ImageView addView1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (addView1 == null) {
        break missingId;
      }

      id = ViewIds.add_view2;
      ImageView addView2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (addView2 == null) {
        break missingId;
      }

      id = ViewIds.add_view3;
      ImageView addView3 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (addView3 == null) {
        break missingId;
      }

      id = ViewIds.add_view4;
      ImageView addView4 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (addView4 == null) {
        break missingId;
      }

      // Lookups run in this order, so if all add views are found but close_view1 and player_view2
      // are both missing, id holds close_view1 at the break and only that id is reported.
      id = ViewIds.close_view1;
      ImageView closeView1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeView1 == null) {
        break missingId;
      }

      id = ViewIds.close_view2;
      ImageView closeView2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeView2 == null) {
        break missingId;
      }

      id = ViewIds.close_view3;
      ImageView closeView3 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeView3 == null) {
        break missingId;
      }

      id = ViewIds.close_view4;
      ImageView closeView4 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeView4 == null) {
        break missingId;
      }

      id = ViewIds.landscapeBackBtn;
      ImageButton landscapeBackBtn = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (landscapeBackBtn == null) {
        break missingId;
      }

      id = ViewIds.player_view1;
      MultiPlayerView playerView1 = (MultiPlayerView) ViewBindings.findChildViewById(rootView, id);
      if (playerView1 == null) {
        break missingId;
      }

      id = ViewIds.player_view2;
      MultiPlayerView playerView2 = (MultiPlayerView) ViewBindings.findChildViewById(rootView, id);
      if (playerView2 == null) {
        break missingId;
      }

      id = ViewIds.player_view3;
      MultiPlayerView playerView3 = (MultiPlayerView) ViewBindings.findChildViewById(rootView, id);
      if (playerView3 == null) {
        break missingId;
      }

      id = ViewIds.player_view4;
      MultiPlayerView playerView4 = (MultiPlayerView) ViewBindings.findChildViewById(rootView, id);
      if (playerView4 == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout but holds every id fails here with
      // ClassCastException, not with the missing-view message.
      return new ActivityMultiLiveBinding((ConstraintLayout) rootView, addView1, addView2, addView3,
          addView4, closeView1, closeView2, closeView3, closeView4, landscapeBackBtn, playerView1,
          playerView2, playerView3, playerView4);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message, and it
    // throws Resources.NotFoundException if the id is not in the app's resources.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported by throwing, so bind never hands back a partly filled holder.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
