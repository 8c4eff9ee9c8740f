/*
 * Wraps the user-management layout. inflate builds LayoutResources.fragment_user_management and
 * passes the root to bind. bind finds a RecyclerView, the navigation bar and a SwipeRefreshLayout
 * by ID, turning the bar into a nested NavigationBarBinding. All references are final and set once
 * in the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

/**
 * Binding class for view fragment_user_management
 */
public final class UserManagementBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView listRv;

    /**
     * Holds the nested binding created from the navigation_bar view, not the View.
     */
    @NonNull
    public final NavigationBarBinding navigationBar;

    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    public UserManagementBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView listRv,
            @NonNull NavigationBarBinding navigationBar,
            @NonNull SwipeRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.listRv = listRv;
        this.navigationBar = navigationBar;
        this.refreshLayout = refreshLayout;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates unattached so the new root is returned, then adds it to parent by hand only when
     * asked. A null parent with attachToParent true fails at addView.
     */
    @NonNull
    public static UserManagementBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.fragment_user_management, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UserManagementBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ViewIds.list_rv;
            RecyclerView listRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (listRv == null) {
                break missingId;
            }
            id = ViewIds.navigation_bar;
            // Looked up without a cast because it is only given to NavigationBarBinding.bind.
            View navigationBar = ViewBindings.findChildViewById(rootView, id);
            if (navigationBar == null) {
                break missingId;
            }
            // Runs before refresh_layout is checked, so an exception from the nested bind surfaces
            // even when refresh_layout is also absent.
            NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);
            id = ViewIds.refresh_layout;
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            // The root cast throws ClassCastException unless the top element is a
            // ConstraintLayout.
            return new UserManagementBinding((ConstraintLayout) rootView, listRv,
                    binding_navigationBar, refreshLayout);
        }
        // Lookups run list_rv, navigation_bar, refresh_layout. If list_rv is missing, the other
        // two are never checked and the message names only list_rv.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
