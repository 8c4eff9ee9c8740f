package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for the fragment_y0110_pair_wiring_2 layout. Every field is non-null once bind
 * returns.
 */
public final class PairWiringBinding3 {

    /**
     * The root {@link View} of the inflated layout.
     */
    public final ConstraintLayout root;

    /**
     * Reference to the "Continue" button.
     */
    public final MaterialButton continueBtn;

    /**
     * Binding for the included header bar layout.
     */
    public final HeaderBarBinding headBar;

    /**
     * Reference to the image view in the layout.
     */
    public final ImageView ivImage;

    /**
     * Reference to the layout setup section.
     */
    public final ConstraintLayout layoutSetup;

    /**
     * Reference to the text description view.
     */
    public final TextView descriptionTv;

    /**
     * Reference to the title text view.
     */
    public final TextView titleTv;

    /**
     * Constructor for the PairWiringBinding3 class.
     *
     * @param root The root view of the layout.
     * @param continueBtn The "Continue" button.
     * @param headBar The binding for the common header bar.
     * @param ivImage The image view in the layout.
     * @param layoutSetup The layout setup section.
     * @param descriptionTv The text description view.
     * @param titleTv The title text view.
     */
    public PairWiringBinding3(final ConstraintLayout root,
                              final MaterialButton continueBtn,
                              final HeaderBarBinding headBar,
                              final ImageView ivImage,
                              final ConstraintLayout layoutSetup,
                              final TextView descriptionTv,
                              final TextView titleTv) {
        // No validation happens here. Use bind or inflate to get a binding whose views come from
        // one tree.
        this.root = root;
        this.continueBtn = continueBtn;
        this.headBar = headBar;
        this.ivImage = ivImage;
        this.layoutSetup = layoutSetup;
        this.descriptionTv = descriptionTv;
        this.titleTv = titleTv;
    }

    /**
     * Binds the provided root view to a {@link PairWiringBinding3} instance.
     *
     * @param rootView The root view of the layout.
     * @return A new instance of {@link PairWiringBinding3}.
     */
    public static PairWiringBinding3 bind(final View rootView) {
        // The lookup order decides which id is reported when several views are missing, because id
        // keeps the last one tried.
        int id = ViewIds.continueBtn;
        final MaterialButton continueBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
        if (continueBtn != null) {
            id = ViewIds.headBar;
            // The header bar is an include. It is found as a plain View and passed to
            // HeaderBarBinding.bind as its root.
            final View headBarView = ViewBindings.findChildViewById(rootView, id);
            if (headBarView != null) {
                final HeaderBarBinding headBar = HeaderBarBinding.bind(headBarView);
                id = ViewIds.iv_image;
                final ImageView ivImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (ivImage != null) {
                    id = ViewIds.layout_setup;
                    final ConstraintLayout layoutSetup = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                    if (layoutSetup != null) {
                        // The description view is declared under the id text, which does not match
                        // the field name.
                        id = ViewIds.text;
                        final TextView descriptionTv = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (descriptionTv != null) {
                            // The title comes from the id tv_title.
                            id = ViewIds.tv_title;
                            final TextView titleTv = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (titleTv != null) {
                                // The cast throws ClassCastException if the layout's root is not a
                                // ConstraintLayout.
                                return new PairWiringBinding3((ConstraintLayout) rootView,
                                        continueBtn,
                                        headBar,
                                        ivImage,
                                        layoutSetup,
                                        descriptionTv,
                                        titleTv);
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a view is missing. For example, if continueBtn is found but headBar is
        // not, id still equals ViewIds.headBar and the message names that resource.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates the {@code fragment_y0110_pair_wiring_2.xml} layout, attaches it to the specified parent if {@code attachToParent} is true,
     * and returns a new {@link PairWiringBinding3} instance.
     *
     * @param inflater The {@link LayoutInflater} to use for inflating the layout.
     * @param parent The parent {@link ViewGroup} to attach the layout to.
     * @param attachToParent Whether to attach the inflated layout to the parent.
     * @return A new instance of {@link PairWiringBinding3}.
     */
    public static PairWiringBinding3 inflate(final LayoutInflater inflater,
                                             final ViewGroup parent,
                                             final boolean attachToParent) {
        // The layout is inflated with attach set to false and added by hand, so the returned root
        // is always the layout root and never parent.
        final View root = inflater.inflate(LayoutResources.fragment_y0110_pair_wiring_2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Gets the root view of the layout.
     *
     * @return The root view containing all UI components.
     */
    public ConstraintLayout getRoot() {
        return root;
    }
}
