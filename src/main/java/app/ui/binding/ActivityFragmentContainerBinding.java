package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentContainerView;

import com.belvivik.android.store.LayoutResources;

/**
 * Binding for activity_fragment_container, whose root view is itself the fragment container. When
 * built by bind, root and fragmentContainer always refer to the same object.
 */
public final class ActivityFragmentContainerBinding {

    /**
     * The root {@link FragmentContainerView} of the inflated layout.
     */
    public final FragmentContainerView root;

    /**
     * The {@link FragmentContainerView} that acts as the container for the fragment. This is where the fragment will be displayed.
     */
    public final FragmentContainerView fragmentContainer;

    /**
     * Constructor for the ActivityFragmentContainerBinding class.
     *
     * @param root FragmentContainerView - The root {@link FragmentContainerView} of the layout.
     * @param fragmentContainer FragmentContainerView - The container view for the fragment.
     */
    public ActivityFragmentContainerBinding(final FragmentContainerView root,
                                            final FragmentContainerView fragmentContainer) {
        this.root = root;
        this.fragmentContainer = fragmentContainer;
    }

    /**
     * Binds the provided root {@link View} to an instance of {@link ActivityFragmentContainerBinding}.
     *
     * @param rootView View - The root view of the layout.
     * @return A new instance of {@link ActivityFragmentContainerBinding}.
     */
    public static ActivityFragmentContainerBinding bind(final View rootView) {
        // No child lookup runs here, and casting null succeeds in Java. Without this check, bind
        // would return a binding whose two fields are both null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // Both arguments are the same view. A root that is not a FragmentContainerView throws
        // ClassCastException.
        return new ActivityFragmentContainerBinding((FragmentContainerView) rootView, (FragmentContainerView) rootView);
    }

    /**
     * Inflates the layout for the ActivityFragmentContainerBinding using the provided {@link LayoutInflater} and optionally attaches
     * it to a parent {@link ViewGroup}.
     *
     * @param inflater LayoutInflater - The {@link LayoutInflater} used to inflate the layout.
     * @param parent ViewGroup - The parent {@link ViewGroup} to which the layout should be attached if {@code attachToParent} is true.
     * @param attachToParent boolean - Whether or not to attach the inflated layout to the parent {@link ViewGroup}.
     * @return A new instance of {@link ActivityFragmentContainerBinding}.
     */
    public static ActivityFragmentContainerBinding inflate(final LayoutInflater inflater,
                                                           final ViewGroup parent,
                                                           final boolean attachToParent) {
        final View root = inflater.inflate(LayoutResources.activity_fragment_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Inflates the layout for the ActivityFragmentContainerBinding using the provided {@link LayoutInflater}.
     * This method is a convenience method that inflates the layout without attaching it to a parent ViewGroup.
     *
     * @param inflater LayoutInflater - The {@link LayoutInflater} used to inflate the layout.
     * @return A new instance of {@link ActivityFragmentContainerBinding}.
     */
    public static ActivityFragmentContainerBinding inflate(final LayoutInflater inflater) {
        // With a null parent, the root gets no layout params from inflation. Because
        // attachToParent is false, addView is never called on null.
        return inflate(inflater, null, false);
    }

    /**
     * Gets the root {@link FragmentContainerView} of the layout.
     *
     * @return The root view.
     */
    public FragmentContainerView getRoot() {
        return root;
    }
}
