/*
 * Turns the publish-result layout into typed references. inflate builds the tree from
 * LayoutResources.fragment_feedback_publish_result and calls bind. bind finds a button, an image
 * and two text views by ID and stores them, with the root, in final fields. A missing child makes
 * bind throw instead of returning.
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

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

/**
 * Binding class for view fragment_feedback_publish_result
 */
public final class FeedbackPublishResultBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton btnFinish;

    @NonNull
    public final ImageView ivBg;

    /**
     * Bound from the ID tv_1; tvSecond below is bound from tv_2.
     */
    @NonNull
    public final TextView tvFirst;

    @NonNull
    public final TextView tvSecond;

    public FeedbackPublishResultBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialButton btnFinish, @NonNull ImageView ivBg, @NonNull TextView tvFirst,
            @NonNull TextView tvSecond) {
        this.rootView = rootView;
        this.btnFinish = btnFinish;
        this.ivBg = ivBg;
        this.tvFirst = tvFirst;
        this.tvSecond = tvSecond;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without attaching, so the new root is returned, then adds it to parent only when
     * attachToParent is true. parent must be non-null in that case or addView fails.
     */
    @NonNull
    public static FeedbackPublishResultBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.fragment_feedback_publish_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FeedbackPublishResultBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before searching, so a break leaves the missing view's ID in id for
        // the exit below.
        missingId: {
            id = ViewIds.btn_finish;
            MaterialButton btnFinish = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnFinish == null) {
                break missingId;
            }
            id = ViewIds.iv_bg;
            ImageView ivBg = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivBg == null) {
                break missingId;
            }
            id = ViewIds.tv_1;
            TextView tvFirst = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvFirst == null) {
                break missingId;
            }
            id = ViewIds.tv_2;
            TextView tvSecond = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvSecond == null) {
                break missingId;
            }

            // Reached only when all four lookups found a view. The root cast throws
            // ClassCastException if the layout's top element is another type.
            return new FeedbackPublishResultBinding((ConstraintLayout) rootView, btnFinish, ivBg,
                    tvFirst, tvSecond);
        }
        // Converts the numeric id back to its resource name for the message. Lookups run
        // btn_finish, iv_bg, tv_1, tv_2, so with iv_bg and tv_2 both absent only iv_bg is
        // reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
