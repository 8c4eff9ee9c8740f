/*
 * Gives typed access to the views of an actions screen: a switch and its container, add, delete
 * and save controls, a list, two text views, a guideline and the header pieces. inflate creates
 * the view tree and passes it to bind. bind resolves twelve child ids in a fixed order, throws on
 * the first one that is missing, and then calls the constructor with the root cast to
 * ConstraintLayout. The header's back view, title and root are looked up directly on this layout
 * and kept as flat fields, not through a nested binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.widget.CustomFontTextView;
import com.belvivik.android.store.widget.DrawableTextView;

import androidx.viewbinding.ViewBindings;

public final class EnableActionsBinding {
    public final ConstraintLayout root;
    public final SwitchCompat actionSwitch;
    public final ImageView addButton;
    public final ImageView deleteButton;
    /**
     * guideline is typed as a plain View and bind applies no cast to it, so any view class with
     * that id satisfies the lookup.
     */
    public final View guideline;
    public final DrawableTextView headerBack;
    public final CustomFontTextView headerTitle;
    public final ConstraintLayout headerRoot;
    public final RecyclerView recyclerView;
    public final MaterialButton saveButton;
    /**
     * Filled from the switch_layout lookup. bind keeps that view in a local named rootSwitch
     * before passing it in this position.
     */
    public final ConstraintLayout switchLayout;
    public final TextView firstText;
    public final TextView secondText;

    /**
     * Arguments must follow this order, which matches the field list. Pairs of parameters share a
     * type (two ImageViews, two TextViews and, besides root, two ConstraintLayouts), so a swapped
     * pair still compiles and only shows as wrong views at run time. Nothing here checks for null.
     */
    public EnableActionsBinding(ConstraintLayout root, SwitchCompat actionSwitch,
                                ImageView addButton, ImageView deleteButton,
                                View guideline, DrawableTextView headerBack,
                                CustomFontTextView headerTitle, ConstraintLayout headerRoot,
                                RecyclerView recyclerView, MaterialButton saveButton,
                                ConstraintLayout switchLayout, TextView firstText, TextView secondText) {
        this.root = root;
        this.actionSwitch = actionSwitch;
        this.addButton = addButton;
        this.deleteButton = deleteButton;
        this.guideline = guideline;
        this.headerBack = headerBack;
        this.headerTitle = headerTitle;
        this.headerRoot = headerRoot;
        this.recyclerView = recyclerView;
        this.saveButton = saveButton;
        this.switchLayout = switchLayout;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Convenience overload that passes a null parent and false. With no parent the inflater cannot
     * build layout params from one, and passing false keeps the null parent away from addView.
     */
    public static EnableActionsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation always uses attachToRoot false. When attachToParent is true the root is added
     * afterwards with addView, so parent must be non-null in that case, and bind receives the new
     * root either way.
     */
    public static EnableActionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.activity_enable_actions_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups use ViewBindings.findChildViewById beneath rootView and stop at the first failure.
     * For example, if text1 were absent, the first eleven lookups would succeed and the method
     * would throw a NullPointerException naming text1's resource, without building a binding.
     */
    public static EnableActionsBinding bind(View rootView) {
        int id;

        id = ViewIds.actionSw;
        SwitchCompat actionSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
        if (actionSwitch == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.addBtn;
        ImageView addButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (addButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.delBtn;
        ImageView deleteButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (deleteButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.guideline;
        View guideline = ViewBindings.findChildViewById(rootView, id);
        if (guideline == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.hbBack;
        DrawableTextView headerBack = (DrawableTextView) ViewBindings.findChildViewById(rootView, id);
        if (headerBack == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.hbTitle;
        CustomFontTextView headerTitle = (CustomFontTextView) ViewBindings.findChildViewById(rootView, id);
        if (headerTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.headBarRoot;
        ConstraintLayout headerRoot = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (headerRoot == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.rv;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.saveBtn;
        MaterialButton saveButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
        if (saveButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.switch_layout;
        ConstraintLayout rootSwitch = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (rootSwitch == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.text;
        TextView firstText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (firstText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.text1;
        TextView secondText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (secondText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The ConstraintLayout cast of rootView comes last, so a wrong root type surfaces only
        // after all twelve children have been found.
        return new EnableActionsBinding((ConstraintLayout) rootView, actionSwitch, addButton, deleteButton, guideline, headerBack, headerTitle, headerRoot, recyclerView, saveButton, rootSwitch, firstText, secondText);
    }
}
