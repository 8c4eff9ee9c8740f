/*
 * Binds the layout referenced as fragment_y0510_pair_1, which holds two buttons, a nested header
 * bar, an image, a setup container and a title. bind resolves these six children in a fixed order
 * and wraps the header bar in a HeaderBarBinding. It builds the instance only when every lookup
 * succeeds. inflate is the usual entry point; bind alone suits a root inflated elsewhere.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

public final class PairBinding {
    public final ConstraintLayout root;
    
    public final MaterialButton bottomContent;
    
    public final MaterialButton continueButton;
    
    /**
     * The included bar here is wrapped in HeaderBarBinding, so its inner views are reached through
     * that nested binding.
     */
    public final HeaderBarBinding headBar;
    
    public final ImageView image;
    
    /**
     * A second ConstraintLayout, distinct from root, found by id among root's descendants.
     */
    public final ConstraintLayout setupLayout;
    
    public final TextView title;

    public PairBinding(ConstraintLayout root, MaterialButton bottomContent,
            MaterialButton continueButton, HeaderBarBinding headBar, ImageView image,
            ConstraintLayout setupLayout, TextView title) {
        this.root = root;
        this.bottomContent = bottomContent;
        this.continueButton = continueButton;
        this.headBar = headBar;
        this.image = image;
        this.setupLayout = setupLayout;
        this.title = title;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static PairBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflated detached, with parent supplying layout params; attachment happens only when
        // attachToParent is true, and then parent must be non-null.
        View root = inflater.inflate(LayoutResources.fragment_y0510_pair_1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PairBinding bind(View rootView) {
        int id;
        // The first null lookup breaks out of this block, so later views are never checked and id
        // keeps the failing value.
        missingId: {
            id = ViewIds.bottom_content;
            MaterialButton bottomContent = ViewBindings.findChildViewById(rootView, id);
            if (bottomContent == null) {
                break missingId;
            }

            id = ViewIds.continueBtn;
            MaterialButton continueButton = ViewBindings.findChildViewById(rootView, id);
            if (continueButton == null) {
                break missingId;
            }

            id = ViewIds.headBar;
            View headBar = ViewBindings.findChildViewById(rootView, id);
            if (headBar == null) {
                break missingId;
            }
            // HeaderBarBinding.bind runs before the image, setup layout and title are checked, so
            // a fault inside the header bar surfaces first even if those later views are also
            // missing.
            HeaderBarBinding _headBar = HeaderBarBinding.bind(headBar);

            id = ViewIds.iv_image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = ViewIds.layout_setup;
            ConstraintLayout setupLayout = ViewBindings.findChildViewById(rootView, id);
            if (setupLayout == null) {
                break missingId;
            }

            id = ViewIds.tv_title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new PairBinding((ConstraintLayout) rootView, bottomContent,
                    continueButton, _headBar, image, setupLayout, title);
        }
        // Resolves the id left by the failed lookup. For example, a missing layout_setup gives a
        // message ending in its resource name, after bottom_content, continueBtn, headBar and
        // iv_image were all found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
