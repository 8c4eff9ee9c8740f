/*
 * Binds the views of the LayoutResources.fragment_y0110_pair_wiring_4 layout to typed final
 * fields. inflate builds the tree and hands the root to bind. bind resolves each required id in
 * order, wraps the included headBar view in a HeaderBarBinding, and throws on the first missing id
 * before any object is built.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class PairWiring4Binding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final MaterialButton continueBtn;

    @NonNull
    public final HeaderBarBinding headBar;

    @NonNull
    public final ImageView ivImage;

    @NonNull
    public final ConstraintLayout layoutSetup;

    @NonNull
    public final TextView text;

    @NonNull
    public final TextView tvTitle;

    /**
     * No checks happen here; bind is what ensures each argument is a found, non-null view.
     */
    public PairWiring4Binding(@NonNull ConstraintLayout root, @NonNull MaterialButton continueBtn,
            @NonNull HeaderBarBinding headBar, @NonNull ImageView ivImage,
            @NonNull ConstraintLayout layoutSetup, @NonNull TextView text,
            @NonNull TextView tvTitle) {
        this.root = root;
        this.continueBtn = continueBtn;
        this.headBar = headBar;
        this.ivImage = ivImage;
        this.layoutSetup = layoutSetup;
        this.text = text;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static PairWiring4Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false gives the root proper layout params while still
        // returning the root itself, which bind needs.
        View root = inflater.inflate(LayoutResources.fragment_y0110_pair_wiring_4, parent, false);
        // parent must be non-null whenever attachToParent is true, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PairWiring4Binding bind(@NonNull View rootView) {
        int id;
        // A null lookup breaks out here with id still holding that view's id; the lookups run in
        // field order, so the earliest missing view is the one reported.
        missingId: {
            id = ViewIds.continueBtn;
            // A view of another type under this id fails at the cast with ClassCastException.
            MaterialButton continueBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (continueBtn == null) {
                break missingId;
            }

            id = ViewIds.headBar;
            View headBar = ViewBindings.findChildViewById(rootView, id);
            if (headBar == null) {
                break missingId;
            }
            // Only runs once headBar is known to exist.
            HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

            // The iv_image id fills the ivImage field.
            id = ViewIds.iv_image;
            ImageView ivImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivImage == null) {
                break missingId;
            }

            id = ViewIds.layout_setup;
            ConstraintLayout layoutSetup = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutSetup == null) {
                break missingId;
            }

            id = ViewIds.text;
            TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            id = ViewIds.tv_title;
            TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout after all lookups, so a wrong root type
            // surfaces only when every child exists.
            return new PairWiring4Binding((ConstraintLayout) rootView, continueBtn, binding_headBar,
                    ivImage, layoutSetup, text, tvTitle);
        }
        // Resolves the numeric id to a package:id/entry name, for example ending in id/tv_title,
        // so the message names the absent entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
