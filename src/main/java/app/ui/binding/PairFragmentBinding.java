/*
 * Binds the pairing layout's views to typed fields. inflate inflates
 * LayoutResources.fragment_y0510_pair_2 and hands the root to bind. bind resolves six children by
 * ID in a fixed order, turns the headBar child into a nested HeaderBarBinding, and then builds the
 * immutable holder. The first absent child stops the walk and is reported by resource name in a
 * NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

/**
 * Binding class for view fragment_y0510_pair_2
 */
public final class PairFragmentBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final LottieAnimationView animView;

    @NonNull
    public final MaterialButton bottomContent;

    @NonNull
    public final MaterialButton continueBtn;

    /**
     * A HeaderBarBinding built from the headBar view, not the View itself.
     */
    @NonNull
    public final HeaderBarBinding headBar;

    @NonNull
    public final ConstraintLayout layoutPrepar;

    @NonNull
    public final TextView tvTitle;

    /**
     * Stores each argument unchecked; bind calls it only once every lookup and the nested bind
     * have succeeded.
     */
    public PairFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull LottieAnimationView animView, @NonNull MaterialButton bottomContent,
            @NonNull MaterialButton continueBtn, @NonNull HeaderBarBinding headBar,
            @NonNull ConstraintLayout layoutPrepar, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.animView = animView;
        this.bottomContent = bottomContent;
        this.continueBtn = continueBtn;
        this.headBar = headBar;
        this.layoutPrepar = layoutPrepar;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without attaching so the new root comes back instead of parent, then adds it by
     * hand when attachToParent is true. That case needs a non-null parent.
     */
    @NonNull
    public static PairFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.fragment_y0510_pair_2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PairFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ViewIds.anim_view;
            LottieAnimationView animView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
            if (animView == null) {
                break missingId;
            }
            id = ViewIds.bottom_content;
            // Cast to MaterialButton like continueBtn, so a bottom_content view of another type
            // fails here with ClassCastException.
            MaterialButton bottomContent = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (bottomContent == null) {
                break missingId;
            }
            id = ViewIds.continueBtn;
            MaterialButton continueBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (continueBtn == null) {
                break missingId;
            }
            id = ViewIds.headBar;
            // Fetched without a cast and given to HeaderBarBinding.bind. That call runs before
            // layout_prepar and tv_title are looked up, so anything it throws surfaces before
            // their absence could be reported.
            View headBar = ViewBindings.findChildViewById(rootView, id);
            if (headBar == null) {
                break missingId;
            }
            HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);
            id = ViewIds.layout_prepar;
            ConstraintLayout layoutPrepar = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutPrepar == null) {
                break missingId;
            }
            id = ViewIds.tv_title;
            TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The root cast throws ClassCastException unless the layout's top element is a
            // ConstraintLayout.
            return new PairFragmentBinding((ConstraintLayout) rootView, animView, bottomContent,
                    continueBtn, binding_headBar, layoutPrepar, tvTitle);
        }
        // If continueBtn and tv_title are both missing, the walk stops at continueBtn, the third
        // lookup, and only that name appears in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
