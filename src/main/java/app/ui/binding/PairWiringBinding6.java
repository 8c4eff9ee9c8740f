/*
 * Binds a layout with a header bar, an image, a title and subtitle, a setup container, a Lottie
 * loading animation and two buttons. inflate creates the view from
 * LayoutResources.fragment_y0110_pair_wiring_8 and hands its root to bind. bind locates each
 * required child, wraps the header subtree in a HeaderBarBinding, and passes all of them to the
 * constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

/** View binding for fragment_y0110_pair_wiring_8.xml. */
public final class PairWiringBinding6 {
    public final ConstraintLayout root;

    /**
     * Bound from the id bottom_content but typed as a MaterialButton, so the layout must declare a
     * MaterialButton or a subclass at that id.
     */
    public final MaterialButton bottomButton;

    public final MaterialButton continueButton;

    /**
     * Nested binding built by HeaderBarBinding.bind from the child found under ViewIds.headBar.
     */
    public final HeaderBarBinding headBar;

    public final ImageView imageView;

    public final ConstraintLayout setupLayout;

    public final LottieAnimationView loadingAnimation;

    public final TextView subtitleTv;

    public final TextView titleTv;

    public PairWiringBinding6(ConstraintLayout root, MaterialButton bottomButton,
            MaterialButton continueButton, HeaderBarBinding headBar, ImageView imageView,
            ConstraintLayout setupLayout, LottieAnimationView loadingAnimation, TextView subtitleTv,
            TextView titleTv) {
        this.root = root;
        this.bottomButton = bottomButton;
        this.continueButton = continueButton;
        this.headBar = headBar;
        this.imageView = imageView;
        this.setupLayout = setupLayout;
        this.loadingAnimation = loadingAnimation;
        this.subtitleTv = subtitleTv;
        this.titleTv = titleTv;
    }

    /**
     * Checks eight ids in a fixed order and leaves the labelled block at the first absent one; id
     * always holds the id being checked when the break happens.
     */
    public static PairWiringBinding6 bind(View view) {
        int id;
        missingId:
        {
            id = ViewIds.bottom_content;
            MaterialButton bottomButton = ViewBindings.<MaterialButton>findChildViewById(view, id);
            if (bottomButton == null) {
                break missingId;
            }

            id = ViewIds.continueBtn;
            MaterialButton continueButton = ViewBindings.<MaterialButton>findChildViewById(view, id);
            if (continueButton == null) {
                break missingId;
            }

            id = ViewIds.headBar;
            // Taken as a plain View and passed to HeaderBarBinding.bind only after the null check,
            // so that call is never given null.
            View headBarView = ViewBindings.findChildViewById(view, id);
            if (headBarView == null) {
                break missingId;
            }
            HeaderBarBinding headBar = HeaderBarBinding.bind(headBarView);

            id = ViewIds.image;
            ImageView imageView = ViewBindings.<ImageView>findChildViewById(view, id);
            if (imageView == null) {
                break missingId;
            }

            id = ViewIds.layout_setup;
            ConstraintLayout setupLayout = ViewBindings.<ConstraintLayout>findChildViewById(view, id);
            if (setupLayout == null) {
                break missingId;
            }

            id = ViewIds.loading_lottie;
            // LottieAnimationView comes from the Lottie library; the type argument casts the found
            // child, so a different class at loading_lottie fails at this assignment.
            LottieAnimationView loadingAnimation = ViewBindings.<LottieAnimationView>findChildViewById(view, id);
            if (loadingAnimation == null) {
                break missingId;
            }

            // Other screens use the same id name, text, but the search is limited to this root, so
            // only this layout's view is returned.
            id = ViewIds.text;
            TextView subtitleTv = ViewBindings.<TextView>findChildViewById(view, id);
            if (subtitleTv == null) {
                break missingId;
            }

            id = ViewIds.tv_title;
            TextView titleTv = ViewBindings.<TextView>findChildViewById(view, id);
            if (titleTv == null) {
                break missingId;
            }

            return new PairWiringBinding6((ConstraintLayout) view, bottomButton, continueButton,
                    headBar, imageView, setupLayout, loadingAnimation, subtitleTv, titleTv);
        }
        // Example: if tv_title is absent, the seven earlier lookups succeed, the break leaves id
        // equal to ViewIds.tv_title, and its full resource name ends the exception message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * parent supplies layout parameters during inflation; the root is attached only through the
     * explicit addView call.
     */
    public static PairWiringBinding6 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.fragment_y0110_pair_wiring_8, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
