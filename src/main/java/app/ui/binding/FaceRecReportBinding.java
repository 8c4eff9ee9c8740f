/*
 * Binds the views of the LayoutResources.fragment_face_rec_report layout to typed final fields.
 * inflate builds the tree and delegates to bind. bind checks each required id in order, turns the
 * included headBar view into a HeaderBarBinding, and throws on the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class FaceRecReportBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final MaterialButton addProfileBtn;

    @NonNull
    public final HeaderBarBinding headBar;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final LinearLayout saveBtnLayout;

    @NonNull
    public final MaterialButton saveNameBtn;

    @NonNull
    public final TextView title;

    /**
     * Performs no checks; only bind guarantees that every argument is a real, non-null view.
     */
    public FaceRecReportBinding(@NonNull ConstraintLayout root, @NonNull MaterialButton addProfileBtn,
            @NonNull HeaderBarBinding headBar, @NonNull RecyclerView recyclerView,
            @NonNull LinearLayout saveBtnLayout, @NonNull MaterialButton saveNameBtn,
            @NonNull TextView title) {
        this.root = root;
        this.addProfileBtn = addProfileBtn;
        this.headBar = headBar;
        this.recyclerView = recyclerView;
        this.saveBtnLayout = saveBtnLayout;
        this.saveNameBtn = saveNameBtn;
        this.title = title;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static FaceRecReportBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates against parent for layout params without attaching, so bind receives the layout
        // root itself.
        View root = inflater.inflate(LayoutResources.fragment_face_rec_report, parent, false);
        // A true flag with a null parent makes addView throw NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FaceRecReportBinding bind(@NonNull View rootView) {
        int id;
        // The first null lookup breaks here with id still set to that view's id, which the code
        // after the block reports.
        missingId: {
            id = ViewIds.addProfileBtn;
            // A view of another type under this id causes ClassCastException from the cast, not
            // the missing-view message.
            MaterialButton addProfileBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (addProfileBtn == null) {
                break missingId;
            }

            id = ViewIds.headBar;
            View headBar = ViewBindings.findChildViewById(rootView, id);
            if (headBar == null) {
                break missingId;
            }
            // Runs only after headBar was confirmed present.
            HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

            id = ViewIds.recyclerView;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = ViewIds.saveBtnLayout;
            LinearLayout saveBtnLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (saveBtnLayout == null) {
                break missingId;
            }

            id = ViewIds.saveNameBtn;
            MaterialButton saveNameBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (saveNameBtn == null) {
                break missingId;
            }

            id = ViewIds.title;
            TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The cast to ConstraintLayout comes after all lookups, so a wrong root type surfaces
            // only once every child exists.
            return new FaceRecReportBinding((ConstraintLayout) rootView, addProfileBtn,
                    binding_headBar, recyclerView, saveBtnLayout, saveNameBtn, title);
        }
        // Converts the failing numeric id to its package:id/entry name so the exception message
        // names the missing layout entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
