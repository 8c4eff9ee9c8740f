package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for the fragment_chime_pair2 layout. bind returns only when all child views and the
 * header include are present, so no field is null.
 */
public final class ChimePairBinding2 {

    /**
     * The root view of the fragment. This is the primary container for all other views.
     */
    public final ConstraintLayout root;

    /**
     * Checkbox to indicate agreement.
     */
    public final CheckBox agreeCb;

    /**
     * Button to continue the pairing process.
     */
    public final MaterialButton continueBtn;

    /**
     * Binding for the included header bar layout.
     */
    public final HeaderBarBinding headBar;

    /**
     * The setup layout section.
     */
    public final ConstraintLayout layoutSetup;

    /**
     * Button for more options.
     */
    public final MaterialButton moreBtn;

    /**
     * Container for the second step.
     */
    public final ConstraintLayout step2Layout;

    /**
     * Text view displaying the subtitle of the second step in the setup process.
     */
    public final TextView subTitleStep2;

    /**
     * Text view displaying the title of the second step in the setup process.
     */
    public final TextView titleStep2;

    /**
     * Constructor for the ChimePairBinding2 class.
     *
     * @param root The root container view.
     * @param agreeCb Checkbox to indicate agreement.
     * @param continueBtn Button to continue the pairing process.
     * @param headBar The binding for the common header bar.
     * @param layoutSetup The setup layout.
     * @param moreBtn Button for more options.
     * @param step2Layout Layout for the second step in the process.
     * @param subTitleStep2 The subtitle for the second step.
     * @param titleStep2 The title for the second step.
     */
    public ChimePairBinding2(final ConstraintLayout root,
                             final CheckBox agreeCb,
                             final MaterialButton continueBtn,
                             final HeaderBarBinding headBar,
                             final ConstraintLayout layoutSetup,
                             final MaterialButton moreBtn,
                             final ConstraintLayout step2Layout,
                             final TextView subTitleStep2,
                             final TextView titleStep2) {
        // The constructor stores references as given and checks nothing.
        this.root = root;
        this.agreeCb = agreeCb;
        this.continueBtn = continueBtn;
        this.headBar = headBar;
        this.layoutSetup = layoutSetup;
        this.moreBtn = moreBtn;
        this.step2Layout = step2Layout;
        this.subTitleStep2 = subTitleStep2;
        this.titleStep2 = titleStep2;
    }

    /**
     * Binds the root view to the ChimePairBinding2 instance.
     *
     * @param rootView The root view to be bound.
     * @return A new instance of ChimePairBinding2 bound to the provided root view.
     */
    public static ChimePairBinding2 bind(final View rootView) {
        // Lookups run in field order, and id always holds the id being tried. On failure, the
        // exception therefore reports the first absent view in this order.
        int id = ViewIds.agreeCb;
        final CheckBox agreeCb = (CheckBox) ViewBindings.findChildViewById(rootView, id);
        if (agreeCb != null) {
            id = ViewIds.continueBtn;
            final MaterialButton continueBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (continueBtn != null) {
                id = ViewIds.headBar;
                // headBar is an include. The found view is passed to HeaderBarBinding.bind as its
                // root.
                final View headBarView = ViewBindings.findChildViewById(rootView, id);
                if (headBarView != null) {
                    final HeaderBarBinding headBar = HeaderBarBinding.bind(headBarView);
                    id = ViewIds.layout_setup;
                    final ConstraintLayout layoutSetup = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                    if (layoutSetup != null) {
                        id = ViewIds.moreBtn;
                        final MaterialButton moreBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                        if (moreBtn != null) {
                            // step2Layout is declared under the id step2, not a name matching the
                            // field.
                            id = ViewIds.step2;
                            final ConstraintLayout step2Layout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                            if (step2Layout != null) {
                                id = ViewIds.subTitleStep2;
                                final TextView subTitleStep2 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (subTitleStep2 != null) {
                                    id = ViewIds.titleStep2;
                                    final TextView titleStep2 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (titleStep2 != null) {
                                        // The root cast throws ClassCastException if the root is
                                        // not a ConstraintLayout. The child casts above do the
                                        // same for mismatched view types.
                                        return new ChimePairBinding2((ConstraintLayout) rootView,
                                                agreeCb,
                                                continueBtn,
                                                headBar,
                                                layoutSetup,
                                                moreBtn,
                                                step2Layout,
                                                subTitleStep2,
                                                titleStep2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only after a null lookup. For example, if agreeCb and continueBtn are found but
        // headBar is missing, id stays at ViewIds.headBar and the message names that resource.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates the layout for the chime pair 2 fragment.
     *
     * @param inflater The LayoutInflater to inflate the view.
     * @param parent The parent view group to attach the inflated layout.
     * @param attachToParent Whether to attach the inflated view to the parent view.
     * @return A new instance of ChimePairBinding2.
     */
    public static ChimePairBinding2 inflate(final LayoutInflater inflater,
                                            final ViewGroup parent,
                                            final boolean attachToParent) {
        // Inflating with attach set to false and adding by hand makes the returned view the layout
        // root in both cases, while parent still supplies its layout params.
        final View root = inflater.inflate(LayoutResources.fragment_chime_pair2, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the root container view for the fragment.
     *
     * @return The root ConstraintLayout view.
     */
    public ConstraintLayout getRoot() {
        return root;
    }
}
