/*
 * Gives typed access to the views of a list screen layout: a refreshable RecyclerView, a banner, a
 * navigation bar, several action buttons and a guide overlay. inflate creates the tree, and bind
 * resolves 26 child ids one by one before the constructor stores them with the root. All lookups
 * happen once, at bind time, so callers read plain final fields afterwards. A missing id aborts
 * binding with a NullPointerException that names the resource, so a layout edit that drops or
 * renames any of these ids breaks every caller of bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.github.jalbeno.Banner;
import com.belvivik.android.store.R;

public final class DeviceListBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton addBtn;

  @NonNull
  public final ImageView arrowIv;

  @NonNull
  public final Banner banner;

  @NonNull
  public final ImageView bannerClose;

  @NonNull
  public final ImageView bgIv;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final Button confirmBtn;

  @NonNull
  public final View guideBg;

  /**
   * A ConstraintLayout Group is a helper whose visibility is applied to the views it references,
   * so toggling this field shows or hides the guide views together.
   */
  @NonNull
  public final Group guideGroup;

  @NonNull
  public final ImageView hbBg;

  @NonNull
  public final ImageView hbBottomLine;

  @NonNull
  public final ImageButton helpBtn;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView iv;

  @NonNull
  public final RecyclerView listRv;

  @NonNull
  public final ImageButton multiBtn;

  @NonNull
  public final ConstraintLayout navigationBar;

  @NonNull
  public final TextView navigationBarTvTitle;

  @NonNull
  public final ConstraintLayout networkView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  /**
   * Kept as a plain View, so callers get only View methods here unless they cast.
   */
  @NonNull
  public final View settingsBtn;

  @NonNull
  public final ImageButton sortBtn;

  @NonNull
  public final View statusBarPlaceholder;

  @NonNull
  public final TextView tv;

  @NonNull
  public final TextView tv1;

  /**
   * Takes the root plus 26 children, 27 references in all, in field declaration order; arguments
   * are stored without checks because bind has already ruled out nulls.
   */
  public DeviceListBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton addBtn,
      @NonNull ImageView arrowIv, @NonNull Banner banner, @NonNull ImageView bannerClose,
      @NonNull ImageView bgIv, @NonNull CardView cardView, @NonNull ImageView closeBtn,
      @NonNull Button confirmBtn, @NonNull View guideBg, @NonNull Group guideGroup,
      @NonNull ImageView hbBg, @NonNull ImageView hbBottomLine, @NonNull ImageButton helpBtn,
      @NonNull ImageView image, @NonNull ImageView iv, @NonNull RecyclerView listRv,
      @NonNull ImageButton multiBtn, @NonNull ConstraintLayout navigationBar,
      @NonNull TextView navigationBarTvTitle, @NonNull ConstraintLayout networkView,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull View settingsBtn,
      @NonNull ImageButton sortBtn, @NonNull View statusBarPlaceholder, @NonNull TextView tv,
      @NonNull TextView tv1) {
    this.rootView = rootView;
    this.addBtn = addBtn;
    this.arrowIv = arrowIv;
    this.banner = banner;
    this.bannerClose = bannerClose;
    this.bgIv = bgIv;
    this.cardView = cardView;
    this.closeBtn = closeBtn;
    this.confirmBtn = confirmBtn;
    this.guideBg = guideBg;
    this.guideGroup = guideGroup;
    this.hbBg = hbBg;
    this.hbBottomLine = hbBottomLine;
    this.helpBtn = helpBtn;
    this.image = image;
    this.iv = iv;
    this.listRv = listRv;
    this.multiBtn = multiBtn;
    this.navigationBar = navigationBar;
    this.navigationBarTvTitle = navigationBarTvTitle;
    this.networkView = networkView;
    this.refreshLayout = refreshLayout;
    this.settingsBtn = settingsBtn;
    this.sortBtn = sortBtn;
    this.statusBarPlaceholder = statusBarPlaceholder;
    this.tv = tv;
    this.tv1 = tv1;
  }

  /**
   * Returns the same root instance that bind received, not a copy or a new lookup.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater resolve the root's layout
    // parameters without adding it yet. If attachToParent is true, parent must not be null, since
    // addView is then called on it directly.
    View root = inflater.inflate(R.layout.fragment_device_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Views added by hand above are still bound from the same root, so attaching or not makes no
    // difference to the lookups.
    return bind(root);
  }

  @NonNull
  public static DeviceListBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before searching, so a break leaves the last written id pointing at the
    // missing view; the code after the block reports it.
    missingId: {
      // The lookup order decides which id is reported when several are missing at once; it has no
      // other effect.
      id = R.id.add_btn;
      ImageButton addBtn = ViewBindings.findChildViewById(rootView, id);
      if (addBtn == null) {
        break missingId;
      }

      id = R.id.arrow_iv;
      ImageView arrowIv = ViewBindings.findChildViewById(rootView, id);
      if (arrowIv == null) {
        break missingId;
      }

      id = R.id.banner;
      // findChildViewById is generic, so a view of another class under this id fails with
      // ClassCastException at this assignment instead of reaching the null check.
      Banner banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.banner_close;
      ImageView bannerClose = ViewBindings.findChildViewById(rootView, id);
      if (bannerClose == null) {
        break missingId;
      }

      id = R.id.bg_iv;
      ImageView bgIv = ViewBindings.findChildViewById(rootView, id);
      if (bgIv == null) {
        break missingId;
      }

      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.closeBtn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.confirm_btn;
      Button confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.guideBg;
      View guideBg = ViewBindings.findChildViewById(rootView, id);
      if (guideBg == null) {
        break missingId;
      }

      id = R.id.guideGroup;
      Group guideGroup = ViewBindings.findChildViewById(rootView, id);
      if (guideGroup == null) {
        break missingId;
      }

      // The resource id is spelled hbBG while the field is hbBg; search the layout by the resource
      // spelling.
      id = R.id.hbBG;
      ImageView hbBg = ViewBindings.findChildViewById(rootView, id);
      if (hbBg == null) {
        break missingId;
      }

      id = R.id.hbBottomLine;
      ImageView hbBottomLine = ViewBindings.findChildViewById(rootView, id);
      if (hbBottomLine == null) {
        break missingId;
      }

      id = R.id.help_btn;
      ImageButton helpBtn = ViewBindings.findChildViewById(rootView, id);
      if (helpBtn == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.iv;
      ImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      id = R.id.list_rv;
      RecyclerView listRv = ViewBindings.findChildViewById(rootView, id);
      if (listRv == null) {
        break missingId;
      }

      id = R.id.multi_btn;
      ImageButton multiBtn = ViewBindings.findChildViewById(rootView, id);
      if (multiBtn == null) {
        break missingId;
      }

      // Looked up directly as a ConstraintLayout, not wrapped in a nested binding as the included
      // bars in the other bindings are.
      id = R.id.navigation_bar;
      ConstraintLayout navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.navigation_bar_tv_title;
      TextView navigationBarTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (navigationBarTvTitle == null) {
        break missingId;
      }

      id = R.id.network_view;
      ConstraintLayout networkView = ViewBindings.findChildViewById(rootView, id);
      if (networkView == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.settings_btn;
      View settingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtn == null) {
        break missingId;
      }

      id = R.id.sort_btn;
      ImageButton sortBtn = ViewBindings.findChildViewById(rootView, id);
      if (sortBtn == null) {
        break missingId;
      }

      id = R.id.status_bar_placeholder;
      View statusBarPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (statusBarPlaceholder == null) {
        break missingId;
      }

      id = R.id.tv;
      TextView tv = ViewBindings.findChildViewById(rootView, id);
      if (tv == null) {
        break missingId;
      }

      id = R.id.tv1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      // Reached only when all 26 lookups succeeded; the cast requires the root to be a
      // ConstraintLayout and otherwise throws ClassCastException.
      return new DeviceListBinding((ConstraintLayout) rootView, addBtn, arrowIv, banner,
          bannerClose, bgIv, cardView, closeBtn, confirmBtn, guideBg, guideGroup, hbBg,
          hbBottomLine, helpBtn, image, iv, listRv, multiBtn, navigationBar, navigationBarTvTitle,
          networkView, refreshLayout, settingsBtn, sortBtn, statusBarPlaceholder, tv, tv1);
    }
    // For example, if every view but tv1 is present, 25 lookups succeed, the last sets id to
    // R.id.tv1, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
