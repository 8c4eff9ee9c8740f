/*
 * Binds a layout holding a header bar, a title, a text, a Lottie loading animation, a setup
 * section and two material buttons. inflate builds the view tree and passes its root to bind,
 * which looks up seven children in order, wraps headBar in its own binding and creates the object
 * only when none is missing. Otherwise it throws a NullPointerException naming the first absent
 * ID, so no partly filled binding is returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.R;

import androidx.viewbinding.ViewBindings;

public final class PairWiringBinding4 {
    /**
     * Filled from R.id.bottom_content, not from an ID named after the field.
     */
    public final MaterialButton bottomButton;
    public final MaterialButton continueButton;
    /**
     * A nested binding produced by HeaderBarBinding.bind from the view under R.id.headBar.
     */
    public final HeaderBarBinding headBar;
    public final ConstraintLayout layoutSetup;
    public final LottieAnimationView loadingLottie;
    public final ConstraintLayout root;
    public final TextView text;
    public final TextView titleTv;

    public PairWiringBinding4(ConstraintLayout root, MaterialButton bottomButton, MaterialButton continueButton, HeaderBarBinding headBar, ConstraintLayout layoutSetup, LottieAnimationView loadingLottie, TextView text, TextView titleTv) {
        this.root = root;
        this.bottomButton = bottomButton;
        this.continueButton = continueButton;
        this.headBar = headBar;
        this.layoutSetup = layoutSetup;
        this.loadingLottie = loadingLottie;
        this.text = text;
        this.titleTv = titleTv;
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }

    public static PairWiringBinding4 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent only lends layout params during inflation; with attachToParent true it must be
        // non-null, since addView is then called on it.
        View root = inflater.inflate(R.layout.fragment_y0110_pair_wiring_3, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PairWiringBinding4 bind(View rootView) {
        // Lookup order is bottom_content, continueBtn, headBar, layout_setup, loading_lottie,
        // text, tv_title; a miss stops the chain at that step.
        int id = R.id.bottom_content;
        MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
        if (materialButton != null) {
            id = R.id.continueBtn;
            MaterialButton materialButton2 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (materialButton2 != null) {
                id = R.id.headBar;
                View headBar = ViewBindings.findChildViewById(rootView, id);
                if (headBar != null) {
                    // If HeaderBarBinding.bind throws, its exception escapes from here and the
                    // remaining lookups are skipped.
                    HeaderBarBinding viewBinding = HeaderBarBinding.bind(headBar);
                    id = R.id.layout_setup;
                    ConstraintLayout layoutSetup = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                    if (layoutSetup != null) {
                        id = R.id.loading_lottie;
                        LottieAnimationView lottieAnimationView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
                        if (lottieAnimationView != null) {
                            id = R.id.text;
                            TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (textView != null) {
                                id = R.id.tv_title;
                                TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (textView2 != null) {
                                    // The root and each child are cast to their declared types; a
                                    // view of another type under any of these IDs throws
                                    // ClassCastException instead.
                                    return new PairWiringBinding4((ConstraintLayout) rootView, materialButton, materialButton2, viewBinding, layoutSetup, lottieAnimationView, textView, textView2);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: a layout without loading_lottie leaves id at R.id.loading_lottie, so the
        // message names that resource even though text and tv_title were never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
