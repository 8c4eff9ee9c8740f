/*
 * Wraps a history screen's root, an add-profile image, a nested header bar binding and a list. It
 * is built either by inflate or by bind on an existing view. bind fails fast with a
 * NullPointerException naming the first missing id, and casts the root to ConstraintLayout only
 * after all three lookups succeed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class FaceRecHistoryBinding {
    public final ConstraintLayout root;
    public final ImageView addProfileButton;
    public final HeaderBarBinding headBar;
    public final RecyclerView recyclerView;

    public FaceRecHistoryBinding(ConstraintLayout root,
                                 ImageView addProfileButton,
                                 HeaderBarBinding headBar,
                                 RecyclerView recyclerView) {
        this.root = root;
        this.addProfileButton = addProfileButton;
        this.headBar = headBar;
        this.recyclerView = recyclerView;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * The parent is given to the inflater only to build layout params, because attachToRoot is
     * false. Attaching happens afterwards with addView, which needs a non-null parent when
     * attachToParent is true.
     */
    public static FaceRecHistoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.fragment_face_rec_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FaceRecHistoryBinding bind(View rootView) {
        int id;

        id = ViewIds.addProfileBtn;
        ImageView addProfileButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (addProfileButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.headBar;
        View headBarView = ViewBindings.findChildViewById(rootView, id);
        if (headBarView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        // The found header view is handed to HeaderBarBinding.bind, so the header's own required
        // children are checked there. That check runs before the list lookup.
        HeaderBarBinding headBar = HeaderBarBinding.bind(headBarView);

        id = ViewIds.recyclerView;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        return new FaceRecHistoryBinding((ConstraintLayout) rootView, addProfileButton, headBar, recyclerView);
    }
}
