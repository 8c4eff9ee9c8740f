/*
 * Holds direct references to the views of one inflated screen layout so callers can reach them
 * without repeated lookups. inflate builds the view tree from LayoutResources.fragment_chime_pair3
 * and passes its root to bind. bind resolves every required child id in a fixed order, wraps the
 * included header view in a HeaderBarBinding, and only then constructs the object. All fields are
 * final and assigned once in the constructor, so an instance keeps pointing at the tree it was
 * bound to.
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
import androidx.constraintlayout.widget.Group;

import com.google.android.material.button.MaterialButton;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

/**
 * The public constructor does no null checks of its own, so the non-null promise on the fields
 * holds only for instances created through bind.
 */
public final class ChimePair3Binding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final MaterialButton changeWifiBtn;

    @NonNull
    public final MaterialButton continueBtn;

    /**
     * A nested binding built from the view found under the headBar id, not that view itself.
     */
    @NonNull
    public final HeaderBarBinding headBar;

    @NonNull
    public final ImageView ivStep3;

    @NonNull
    public final ConstraintLayout layoutSetup;

    @NonNull
    public final View line;

    @NonNull
    public final View line2;

    @NonNull
    public final MaterialButton moreBtn;

    @NonNull
    public final ConstraintLayout step2Layout;

    @NonNull
    public final TextView subTitleStep2;

    @NonNull
    public final TextView text;

    @NonNull
    public final TextView titleStep2;

    /**
     * A ConstraintLayout Group helper, which references other views of the same ConstraintLayout
     * by id so their visibility can be changed together.
     */
    @NonNull
    public final Group wifiGroup;

    @NonNull
    public final TextView wifiNameTv;

    /**
     * Arguments are positional and several share a type, so swapping two TextView or
     * MaterialButton arguments still compiles but wires the wrong views.
     */
    public ChimePair3Binding(@NonNull ConstraintLayout root, @NonNull MaterialButton changeWifiBtn,
            @NonNull MaterialButton continueBtn, @NonNull HeaderBarBinding headBar,
            @NonNull ImageView ivStep3, @NonNull ConstraintLayout layoutSetup, @NonNull View line,
            @NonNull View line2, @NonNull MaterialButton moreBtn, @NonNull ConstraintLayout step2Layout,
            @NonNull TextView subTitleStep2, @NonNull TextView text, @NonNull TextView titleStep2,
            @NonNull Group wifiGroup, @NonNull TextView wifiNameTv) {
        this.root = root;
        this.changeWifiBtn = changeWifiBtn;
        this.continueBtn = continueBtn;
        this.headBar = headBar;
        this.ivStep3 = ivStep3;
        this.layoutSetup = layoutSetup;
        this.line = line;
        this.line2 = line2;
        this.moreBtn = moreBtn;
        this.step2Layout = step2Layout;
        this.subTitleStep2 = subTitleStep2;
        this.text = text;
        this.titleStep2 = titleStep2;
        this.wifiGroup = wifiGroup;
        this.wifiNameTv = wifiNameTv;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ChimePair3Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed so the inflater can build layout params for the root, but
        // attachToRoot is false so the call returns the layout's own root rather than the parent;
        // bind needs that root.
        View root = inflater.inflate(LayoutResources.fragment_chime_pair3, parent, false);
        // parent may be null only when attachToParent is false; otherwise addView is called on
        // null and throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChimePair3Binding bind(@NonNull View rootView) {
        // Holds the id most recently looked up, so after a break it names the first view that was
        // not found.
        int id;
        // Each lookup leaves this labeled block on the first null; the block ends in a return, so
        // the code after it runs only when a view is missing.
        missingId: {
            id = ViewIds.changeWifiBtn;
            // If a view with this id exists but is not a MaterialButton, the cast throws
            // ClassCastException instead of the missing-view error.
            MaterialButton changeWifiBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (changeWifiBtn == null) {
                break missingId;
            }

            id = ViewIds.continueBtn;
            MaterialButton continueBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (continueBtn == null) {
                break missingId;
            }

            id = ViewIds.headBar;
            View headBar = ViewBindings.findChildViewById(rootView, id);
            if (headBar == null) {
                break missingId;
            }
            // Reached only after the included view is known to exist.
            HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

            id = ViewIds.ivStep3;
            ImageView ivStep3 = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivStep3 == null) {
                break missingId;
            }

            id = ViewIds.layout_setup;
            ConstraintLayout layoutSetup = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutSetup == null) {
                break missingId;
            }

            id = ViewIds.line;
            View line = ViewBindings.findChildViewById(rootView, id);
            if (line == null) {
                break missingId;
            }

            id = ViewIds.line2;
            View line2 = ViewBindings.findChildViewById(rootView, id);
            if (line2 == null) {
                break missingId;
            }

            id = ViewIds.moreBtn;
            MaterialButton moreBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (moreBtn == null) {
                break missingId;
            }

            id = ViewIds.step2;
            // The step2 id fills the step2Layout field.
            ConstraintLayout step2 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (step2 == null) {
                break missingId;
            }

            id = ViewIds.subTitleStep2;
            TextView subTitleStep2 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subTitleStep2 == null) {
                break missingId;
            }

            id = ViewIds.text;
            TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            id = ViewIds.titleStep2;
            TextView titleStep2 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleStep2 == null) {
                break missingId;
            }

            id = ViewIds.wifiGroup;
            Group wifiGroup = (Group) ViewBindings.findChildViewById(rootView, id);
            if (wifiGroup == null) {
                break missingId;
            }

            id = ViewIds.wifiNameTv;
            TextView wifiNameTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (wifiNameTv == null) {
                break missingId;
            }

            // The root is cast only after every child was found, so a missing child is reported
            // before a wrong root type shows up as ClassCastException.
            return new ChimePair3Binding((ConstraintLayout) rootView, changeWifiBtn, continueBtn,
                    binding_headBar, ivStep3, layoutSetup, line, line2, moreBtn, step2, subTitleStep2,
                    text, titleStep2, wifiGroup, wifiNameTv);
        }
        // getResourceName turns the numeric id into a name of the form package:id/entry, for
        // example ending in id/wifiNameTv when that view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
