/*
 * Wraps the launch layout's root ConstraintLayout with no child views; inflate builds the tree and
 * bind null-checks and casts the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.R;

public final class LaunchBinding {

    public final ConstraintLayout root;

    public LaunchBinding(ConstraintLayout rootView) {
        this.root = rootView;
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }

    public static LaunchBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LaunchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Parent only supplies layout params here; attaching happens after, so parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_launch, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LaunchBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root of any other type fails the cast.
        return new LaunchBinding((ConstraintLayout) rootView);
    }
}
