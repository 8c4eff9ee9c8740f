/*
 * Binds a screen layout into one object: a RecyclerView, an included navigation bar, a
 * ConstraintLayout Placeholder, a SwipeRefreshLayout and a title TextView. inflate creates the
 * tree and calls bind, which finds the five children in order and throws a NullPointerException
 * naming the first missing ID. The constructor runs only when all are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Placeholder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class RingtoneSettingBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final RecyclerView listRv;

  @NonNull
  public final NavigationBarBinding navigationBar;

  /**
   * Filled from the placeholder_view ID and cast to the ConstraintLayout Placeholder class.
   */
  @NonNull
  public final Placeholder placeholder;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final TextView titleTv;

  public RingtoneSettingBinding(@NonNull ConstraintLayout root, @NonNull RecyclerView listRv,
      @NonNull NavigationBarBinding navigationBar, @NonNull Placeholder placeholder,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull TextView titleTv) {
    this.root = root;
    this.listRv = listRv;
    this.navigationBar = navigationBar;
    this.placeholder = placeholder;
    this.refreshLayout = refreshLayout;
    this.titleTv = titleTv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static RingtoneSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only. When attachToParent is true the view is added
    // afterwards via parent.addView, which then needs a non-null parent.
    View root = inflater.inflate(com.belvivik.android.store.LayoutResources.fragment_ringtone_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RingtoneSettingBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the view being sought so a break reports it. With list_rv and navigation_bar
    // present but no placeholder_view, the third lookup breaks and the message names
    // placeholder_view.
    missingId: {
      id = ViewIds.list_rv;
      RecyclerView listRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (listRv == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // The constructor receives the binding built from the found navigation bar view, not the
      // view itself.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.placeholder_view;
      Placeholder placeholder = (Placeholder) ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = ViewIds.refresh_layout;
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ViewIds.title_tv;
      TextView titleTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      return new RingtoneSettingBinding((ConstraintLayout) rootView, listRv, binding_navigationBar,
          placeholder, refreshLayout, titleTv);
    }
    // getResourceName gives the package:type/entry form of id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
