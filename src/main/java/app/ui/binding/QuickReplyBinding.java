/*
 * Wraps the quick-reply layout. inflate builds it from LayoutResources.fragment_quick_reply and
 * calls bind. bind finds the navigation bar, a RecyclerView and a SwipeRefreshLayout by ID,
 * turning the bar into a nested NavigationBarBinding. The holder exposes these and the root, all
 * final and set once.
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
 * Binding class for view fragment_quick_reply
 */
public final class QuickReplyBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Holds the nested binding built from the navigation_bar view, not the View.
     */
    @NonNull
    public final NavigationBarBinding navigationBar;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeLayout;

    public QuickReplyBinding(@NonNull ConstraintLayout rootView,
            @NonNull NavigationBarBinding navigationBar, @NonNull RecyclerView recyclerView,
            @NonNull SwipeRefreshLayout swipeLayout) {
        this.rootView = rootView;
        this.navigationBar = navigationBar;
        this.recyclerView = recyclerView;
        this.swipeLayout = swipeLayout;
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
    public static QuickReplyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.fragment_quick_reply, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static QuickReplyBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ViewIds.navigation_bar;
            // Taken as a plain View because it is only passed on to NavigationBarBinding.bind.
            View navigationBar = ViewBindings.findChildViewById(rootView, id);
            if (navigationBar == null) {
                break missingId;
            }
            // Runs before recyclerView and swipeLayout are looked up, so a failure inside it is
            // reported ahead of any later missing view.
            NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);
            id = ViewIds.recyclerView;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }
            id = ViewIds.swipeLayout;
            SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
            if (swipeLayout == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded; the root cast throws ClassCastException
            // for a non-ConstraintLayout top element.
            return new QuickReplyBinding((ConstraintLayout) rootView, binding_navigationBar,
                    recyclerView, swipeLayout);
        }
        // Names the first absent ID in the order navigation_bar, recyclerView, swipeLayout. For
        // example, if all three are missing the message names navigation_bar.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
