/*
 * Holds a RecyclerView and a nested NavigationBarBinding found in one inflated layout. inflate
 * builds the hierarchy from LayoutResources.fragment_sensitivity_setting and passes its root to
 * bind, which throws a NullPointerException naming the first required id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class FragmentSensitivitySettingBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView listRv;

  /**
   * A nested binding built by NavigationBarBinding.bind from the view with id navigation_bar, not
   * a View itself.
   */
  @NonNull
  public final NavigationBarBinding navigationBar;

  public FragmentSensitivitySettingBinding(@NonNull ConstraintLayout root,
      @NonNull RecyclerView listRv, @NonNull NavigationBarBinding navigationBar) {
    this.rootView = root;
    this.listRv = listRv;
    this.navigationBar = navigationBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSensitivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Stays detached so bind gets the layout root; a true attachToParent then needs a non-null
    // parent for addView.
    View root = inflater.inflate(LayoutResources.fragment_sensitivity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSensitivitySettingBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the exception can name it.
    int id;
    missingId: {
      id = ViewIds.list_rv;
      // list_rv is checked first, so if both views are absent the message names list_rv.
      RecyclerView listRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (listRv == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // Runs only after list_rv was found; if it throws, that exception leaves from here.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      return new FragmentSensitivitySettingBinding((ConstraintLayout) rootView, listRv,
          binding_navigationBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
