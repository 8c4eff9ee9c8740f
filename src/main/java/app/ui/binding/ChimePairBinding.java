/*
 * Gives typed access to the views of a pairing-step layout: an agreement checkbox, continue and
 * more buttons, a nested header bar binding, the step-two icon, title and subtitle, and two layout
 * containers. Callers either use inflate, which inflates the layout and passes the result to bind,
 * or call bind on a view inflated elsewhere. bind looks up each required child by id in a fixed
 * order and throws on the first one that is missing. An instance built by bind therefore holds a
 * non-null reference in every field, and the final fields tie it to that one view tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class ChimePairBinding {
    public final ConstraintLayout root;
    public final CheckBox agreeCheckBox;
    public final MaterialButton continueButton;
    /**
     * headBar is a nested binding built from the header view that bind finds, so the header's own
     * children are reached through it rather than through fields here.
     */
    public final HeaderBarBinding headBar;
    public final ImageView step2Icon;
    public final ConstraintLayout setupLayout;
    public final MaterialButton moreButton;
    public final ConstraintLayout step2Layout;
    public final TextView step2Subtitle;
    public final TextView step2Title;

    /**
     * The constructor checks nothing; only bind guarantees non-null arguments. Several parameters
     * share a type (two MaterialButtons, two TextViews and, besides root, two ConstraintLayouts),
     * so swapping continueButton and moreButton would still compile and only show up as wrong
     * views at run time.
     */
    public ChimePairBinding(ConstraintLayout root,
                            CheckBox agreeCheckBox,
                            MaterialButton continueButton,
                            HeaderBarBinding headBar,
                            ImageView step2Icon,
                            ConstraintLayout setupLayout,
                            MaterialButton moreButton,
                            ConstraintLayout step2Layout,
                            TextView step2Subtitle,
                            TextView step2Title) {
        this.root = root;
        this.agreeCheckBox = agreeCheckBox;
        this.continueButton = continueButton;
        this.headBar = headBar;
        this.step2Icon = step2Icon;
        this.setupLayout = setupLayout;
        this.moreButton = moreButton;
        this.step2Layout = step2Layout;
        this.step2Subtitle = step2Subtitle;
        this.step2Title = step2Title;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Inflation always passes attachToRoot false, so the parent is used only to build the root's
     * layout params, and the view is added afterwards with addView. bind then runs on the same
     * root either way. When attachToParent is true, parent must be non-null or addView throws.
     */
    public static ChimePairBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.fragment_chime_pair1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup searches beneath rootView through ViewBindings.findChildViewById. A missing id
     * throws a NullPointerException that carries the id's resource name, and a view of the wrong
     * class throws ClassCastException at its cast.
     */
    public static ChimePairBinding bind(View rootView) {
        int id;

        id = ViewIds.agreeCb;
        CheckBox agreeCheckBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
        if (agreeCheckBox == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.continueBtn;
        MaterialButton continueButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
        if (continueButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.headBar;
        View headBarView = ViewBindings.findChildViewById(rootView, id);
        if (headBarView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        // This check only requires the header view to exist; its own children are checked by
        // HeaderBarBinding.bind. That call runs before the remaining lookups, so a header failure
        // is reported ahead of any later missing id.
        HeaderBarBinding headBar = HeaderBarBinding.bind(headBarView);

        id = ViewIds.ivStep2;
        ImageView step2Icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (step2Icon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.layout_setup;
        ConstraintLayout setupLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (setupLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.moreBtn;
        MaterialButton moreButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
        if (moreButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.step2;
        ConstraintLayout step2Layout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (step2Layout == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.subTitleStep2;
        TextView step2Subtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (step2Subtitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.titleStep2;
        TextView step2Title = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (step2Title == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The root is cast to ConstraintLayout only after every child lookup has succeeded, so a
        // root of another class fails here rather than earlier.
        return new ChimePairBinding((ConstraintLayout) rootView, agreeCheckBox, continueButton, headBar, step2Icon, setupLayout, moreButton, step2Layout, step2Subtitle, step2Title);
    }
}
