/*
 * Binds a screen layout that holds a RecyclerView list and an included navigation bar into one
 * object with typed fields. inflate creates the tree and delegates to bind, which must find both
 * children or throw a NullPointerException naming the first absent ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class DeviceSettingsBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final RecyclerView listRv;

  @NonNull
  public final NavigationBarBinding navigationBar;

  public DeviceSettingsBinding(@NonNull ConstraintLayout root, @NonNull RecyclerView listRv,
      @NonNull NavigationBarBinding navigationBar) {
    this.root = root;
    this.listRv = listRv;
    this.navigationBar = navigationBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static DeviceSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, supplies layout parameters only. When attachToParent is true the view is
    // added afterwards, which requires a non-null parent.
    View root = inflater.inflate(com.belvivik.android.store.LayoutResources.fragment_device_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceSettingsBinding bind(@NonNull View rootView) {
    int id;
    // The list is looked up before the navigation bar, so when both are missing the message names
    // list_rv. The navigation bar's view is found first and only then turned into its own binding.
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
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      return new DeviceSettingsBinding((ConstraintLayout) rootView, listRv, binding_navigationBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
