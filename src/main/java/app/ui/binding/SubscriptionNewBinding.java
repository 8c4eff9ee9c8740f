/*
 * Gathers the views of a subscription settings screen, including two lists and a pull-to-refresh
 * container, into final public fields. inflate builds the tree from
 * LayoutResources.fragment_setting_payment_subscription_new and passes its root to bind, which
 * looks up each child by id in a fixed order, wraps the header bar view in a HeaderBarBinding, and
 * constructs the instance only after all of them are found. If any lookup comes back null, bind
 * throws with the first missing id and no instance is made. getRoot returns the root stored in
 * rootView.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

public final class SubscriptionNewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrowIv;

  @NonNull
  public final ConstraintLayout cloudServiceCl;

  @NonNull
  public final RecyclerView cloudStorageRv;

  @NonNull
  public final TextView cloudStorageTipsTv;

  @NonNull
  public final TextView cloudStorageTv;

  @NonNull
  public final TextView deviceNameTv;

  /**
   * Holds the HeaderBarBinding made from the header bar view rather than the view itself.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  /**
   * The pull-to-refresh container is a child of the root, not the root; the root itself must be a
   * ConstraintLayout.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final TextView timeTv;

  @NonNull
  public final RecyclerView trialRv;

  @NonNull
  public final TextView trialTip;

  @NonNull
  public final TextView trialTv;

  public SubscriptionNewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrowIv,
      @NonNull ConstraintLayout cloudServiceCl, @NonNull RecyclerView cloudStorageRv,
      @NonNull TextView cloudStorageTipsTv, @NonNull TextView cloudStorageTv,
      @NonNull TextView deviceNameTv, @NonNull HeaderBarBinding headBar,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull TextView timeTv,
      @NonNull RecyclerView trialRv, @NonNull TextView trialTip, @NonNull TextView trialTv) {
    this.rootView = rootView;
    this.arrowIv = arrowIv;
    this.cloudServiceCl = cloudServiceCl;
    this.cloudStorageRv = cloudStorageRv;
    this.cloudStorageTipsTv = cloudStorageTipsTv;
    this.cloudStorageTv = cloudStorageTv;
    this.deviceNameTv = deviceNameTv;
    this.headBar = headBar;
    this.refreshLayout = refreshLayout;
    this.timeTv = timeTv;
    this.trialRv = trialRv;
    this.trialTip = trialTip;
    this.trialTv = trialTv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object stored in rootView.
    return rootView;
  }

  @NonNull
  public static SubscriptionNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument makes the call return this layout's root rather than parent, while parent
    // can still provide layout parameters; the attach then happens by hand so bind receives that
    // root.
    View root = inflater.inflate(LayoutResources.fragment_setting_payment_subscription_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionNewBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a failure can report the missing view.
    int id;
    // Every failed lookup breaks to the lines after this block, skipping the return, and leaves id
    // on the first view missing in this order; if cloudStorageRv and trialTip are both absent,
    // cloudStorageRv is named.
    missingId: {
      id = ViewIds.arrow_iv;
      ImageView arrowIv = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (arrowIv == null) {
        break missingId;
      }

      id = ViewIds.cloudServiceCl;
      ConstraintLayout cloudServiceCl = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (cloudServiceCl == null) {
        break missingId;
      }

      id = ViewIds.cloudStorageRv;
      // The cast ties each id to its declared class, so a view found under this id but of an
      // unrelated class throws ClassCastException rather than the missing-view message.
      RecyclerView cloudStorageRv = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (cloudStorageRv == null) {
        break missingId;
      }

      id = ViewIds.cloudStorageTipsTv;
      TextView cloudStorageTipsTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (cloudStorageTipsTv == null) {
        break missingId;
      }

      id = ViewIds.cloudStorageTv;
      TextView cloudStorageTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (cloudStorageTv == null) {
        break missingId;
      }

      id = ViewIds.deviceNameTv;
      TextView deviceNameTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (deviceNameTv == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      // Taken as a plain View because only the binding built from it is kept.
      View headBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // Bound midway through the sequence, so if a later lookup fails this nested binding is
      // thrown away along with the method's locals.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.refreshLayout;
      // The view under refreshLayout must be a SwipeRefreshLayout or subclass for this cast to
      // pass.
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ViewIds.timeTv;
      TextView timeTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (timeTv == null) {
        break missingId;
      }

      id = ViewIds.trialRv;
      RecyclerView trialRv = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (trialRv == null) {
        break missingId;
      }

      id = ViewIds.trialTip;
      TextView trialTip = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (trialTip == null) {
        break missingId;
      }

      id = ViewIds.trialTv;
      TextView trialTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (trialTv == null) {
        break missingId;
      }

      // Casting the root requires it to be a ConstraintLayout; another root type throws here only
      // after all twelve lookups succeeded.
      return new SubscriptionNewBinding((ConstraintLayout) rootView, arrowIv, cloudServiceCl,
          cloudStorageRv, cloudStorageTipsTv, cloudStorageTv, deviceNameTv, binding_headBar,
          refreshLayout, timeTv, trialRv, trialTip, trialTv);
    }
    // getResourceName turns the numeric id back into its full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
