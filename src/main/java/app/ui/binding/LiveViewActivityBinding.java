/*
 * Binds the views of the LayoutResources.activity_live_view layout to typed final fields. Two
 * inflate overloads feed into bind, one without a parent. bind casts the root first, then resolves
 * each child id in order and throws on the first one missing. Unlike the other lookups, the
 * container field is not looked up at all: it is the root itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class LiveViewActivityBinding {
    @NonNull
    public final ConstraintLayout root;

    /**
     * Holds the same object as root, because bind passes the root for both parameters.
     */
    @NonNull
    public final ConstraintLayout containerLayout;

    /**
     * Filled from the contentFrame id, not an id of the same name.
     */
    @NonNull
    public final FragmentContainerView fragmentContainer;

    @NonNull
    public final ConstraintLayout navigationBar;

    @NonNull
    public final ImageButton navigationBarBtnLeft;

    @NonNull
    public final TextView navigationBarTvTitle;

    @NonNull
    public final View statusBarPlaceholder;

    public LiveViewActivityBinding(@NonNull ConstraintLayout root,
            @NonNull ConstraintLayout containerLayout,
            @NonNull FragmentContainerView fragmentContainer,
            @NonNull ConstraintLayout navigationBar,
            @NonNull ImageButton navigationBarBtnLeft,
            @NonNull TextView navigationBarTvTitle, @NonNull View statusBarPlaceholder) {
        this.root = root;
        this.containerLayout = containerLayout;
        this.fragmentContainer = fragmentContainer;
        this.navigationBar = navigationBar;
        this.navigationBarBtnLeft = navigationBarBtnLeft;
        this.navigationBarTvTitle = navigationBarTvTitle;
        this.statusBarPlaceholder = statusBarPlaceholder;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Convenience form with a null parent and no attachment, so the inflater has no parent from
     * which to build layout params for the root.
     */
    @NonNull
    public static LiveViewActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LiveViewActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout root, which bind requires.
        View root = inflater.inflate(LayoutResources.activity_live_view, parent, false);
        // Only safe when parent is non-null; the one-argument overload never reaches this branch
        // because it passes false.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LiveViewActivityBinding bind(@NonNull View rootView) {
        // After a break, holds the id of the first view that was not found.
        int id;
        missingId: {
            // The root is cast before any lookup, so a root that is not a ConstraintLayout fails
            // with ClassCastException before a missing child could be reported.
            ConstraintLayout root = (ConstraintLayout) rootView;

            id = ViewIds.contentFrame;
            FragmentContainerView fragmentContainer = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = ViewIds.navigationBar;
            // A view of another type under this id fails at the cast with ClassCastException.
            ConstraintLayout navigationBar = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (navigationBar == null) {
                break missingId;
            }

            id = ViewIds.navigationBarBtnLeft;
            ImageButton navigationBarBtnLeft = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (navigationBarBtnLeft == null) {
                break missingId;
            }

            id = ViewIds.navigationBarTvTitle;
            TextView navigationBarTvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (navigationBarTvTitle == null) {
                break missingId;
            }

            id = ViewIds.statusBarPlaceholder;
            View statusBarPlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (statusBarPlaceholder == null) {
                break missingId;
            }

            // root is passed twice, once as the root and once as containerLayout.
            return new LiveViewActivityBinding(root, root, fragmentContainer, navigationBar,
                    navigationBarBtnLeft, navigationBarTvTitle, statusBarPlaceholder);
        }
        // getResourceName maps the numeric id to a package:id/entry name, so the message names the
        // absent entry, for example id/statusBarPlaceholder.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
