/*
 * Wraps an inflated camera-pairing layout so callers get typed references to its buttons, images,
 * text views and nested header bar without repeating lookups. inflate builds the view tree from
 * LayoutResources.fragment_camera_pair2 and hands it to bind. bind looks up each required child by
 * id, throws naming the first one that is absent, and otherwise passes every reference to the
 * constructor, which stores them in final fields. getRoot returns the top-level ConstraintLayout
 * that the caller attaches or shows.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

public final class CameraPairBinding2 {
    public final android.widget.ImageView checkbox;
    public final com.google.android.material.button.MaterialButton continueButton;
    public final HeaderBarBinding headBar;
    public final android.widget.ImageView ivStep2;
    public final ConstraintLayout layoutSetup;
    public final com.google.android.material.button.MaterialButton moreButton;
    public final ConstraintLayout rootLayout;
    public final ConstraintLayout step2;
    public final android.widget.TextView subTitleStep2;
    public final android.widget.TextView text;
    public final android.widget.TextView titleStep2;

    /**
     * Only stores references and performs no lookup, so a caller building an instance directly is
     * responsible for supplying views from the same tree.
     */
    public CameraPairBinding2(ConstraintLayout rootLayout, android.widget.ImageView checkbox, com.google.android.material.button.MaterialButton continueButton, HeaderBarBinding headBar, android.widget.ImageView ivStep2, ConstraintLayout layoutSetup, com.google.android.material.button.MaterialButton moreButton, ConstraintLayout step2, android.widget.TextView subTitleStep2, android.widget.TextView text, android.widget.TextView titleStep2) {
        this.rootLayout = rootLayout;
        this.checkbox = checkbox;
        this.continueButton = continueButton;
        this.headBar = headBar;
        this.ivStep2 = ivStep2;
        this.layoutSetup = layoutSetup;
        this.moreButton = moreButton;
        this.step2 = step2;
        this.subTitleStep2 = subTitleStep2;
        this.text = text;
        this.titleStep2 = titleStep2;
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Returns a populated binding only when all ten lookups succeed. rootView must be a
     * ConstraintLayout because it is cast for the root field, and each found child must have its
     * declared type, or that cast throws ClassCastException instead of the missing-view message.
     */
    public static CameraPairBinding2 bind(View rootView) {
        // Any missing required child leaves this block with its id set.
        int id;
        // id is assigned before each lookup so that after a break it still holds the id that
        // failed; if checkbox is found but continueBtn is absent, the exception names continueBtn
        // and the later ids are never searched.
        missingId: {
            id = ViewIds.checkbox;
            android.widget.ImageView checkbox = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (checkbox == null) {
                break missingId;
            }

            id = ViewIds.continueBtn;
            com.google.android.material.button.MaterialButton continueButton = (com.google.android.material.button.MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (continueButton == null) {
                break missingId;
            }

            id = ViewIds.headBar;
            View headBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (headBar == null) {
                break missingId;
            }
            // The header bar is a nested layout, so its found view is handed to
            // HeaderBarBinding.bind to produce a binding of its own rather than being stored as a
            // plain view.
            HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

            id = ViewIds.ivStep2;
            android.widget.ImageView ivStep2 = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (ivStep2 == null) {
                break missingId;
            }

            id = ViewIds.layout_setup;
            ConstraintLayout layoutSetup = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (layoutSetup == null) {
                break missingId;
            }

            id = ViewIds.moreBtn;
            com.google.android.material.button.MaterialButton moreButton = (com.google.android.material.button.MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (moreButton == null) {
                break missingId;
            }

            id = ViewIds.step2;
            ConstraintLayout step2 = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (step2 == null) {
                break missingId;
            }

            id = ViewIds.subTitleStep2;
            android.widget.TextView subTitleStep2 = (android.widget.TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (subTitleStep2 == null) {
                break missingId;
            }

            id = ViewIds.text;
            android.widget.TextView text = (android.widget.TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            id = ViewIds.titleStep2;
            android.widget.TextView titleStep2 = (android.widget.TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleStep2 == null) {
                break missingId;
            }

            // Reached only when every lookup returned non-null; the root is cast here, after all
            // child checks have passed.
            return new CameraPairBinding2((ConstraintLayout) rootView, checkbox, continueButton,
                    binding_headBar, ivStep2, layoutSetup, moreButton, step2, subTitleStep2, text,
                    titleStep2);
        }
        // Reached only through a break; the numeric id is turned into its full resource name so
        // the NullPointerException message identifies which view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static CameraPairBinding2 inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToParent false still lets parent supply layout params, and
        // attaching is done separately through addView; parent must be non-null when
        // attachToParent is true.
        View view = inflater.inflate(LayoutResources.fragment_camera_pair2, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
