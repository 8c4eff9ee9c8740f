/*
 * Gives typed access to the firmware-update layout's views. inflate builds
 * LayoutResources.fragment_update_firmware and passes the root to bind. bind looks up ten children
 * by ID, casts each to its expected type and stores them with the root in final fields. Two fields
 * are LottieAnimationView and two are child ConstraintLayouts, and each pair is told apart only by
 * ID. Lookups stop at the first missing child, which bind reports by resource name rather than
 * returning a partial binding.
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

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

/**
 * Binding class for view fragment_update_firmware
 */
public final class UpdateFirmwareBinding2 {
    /**
     * The root that bind received. It shares the ConstraintLayout type with chimeItem and
     * doorbellItem but is not one of them.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final LottieAnimationView chimeAnimView;

    @NonNull
    public final ConstraintLayout chimeItem;

    @NonNull
    public final ImageView closeBtn;

    @NonNull
    public final TextView detailTv;

    @NonNull
    public final LottieAnimationView doorbellAnimView;

    @NonNull
    public final ConstraintLayout doorbellItem;

    @NonNull
    public final ImageView stateIv;

    @NonNull
    public final TextView textTv;

    @NonNull
    public final TextView titleTv;

    @NonNull
    public final MaterialButton updateBtn;

    /**
     * Arguments are positional, and bind passes them in alphabetical ID order. Several share a
     * type (three TextView, two ImageView, two LottieAnimationView, two child ConstraintLayout),
     * so swapping two of the same type still compiles. Values are stored without checks.
     */
    public UpdateFirmwareBinding2(@NonNull ConstraintLayout rootView,
            @NonNull LottieAnimationView chimeAnimView, @NonNull ConstraintLayout chimeItem,
            @NonNull ImageView closeBtn, @NonNull TextView detailTv,
            @NonNull LottieAnimationView doorbellAnimView, @NonNull ConstraintLayout doorbellItem,
            @NonNull ImageView stateIv, @NonNull TextView textTv, @NonNull TextView titleTv,
            @NonNull MaterialButton updateBtn) {
        this.rootView = rootView;
        this.chimeAnimView = chimeAnimView;
        this.chimeItem = chimeItem;
        this.closeBtn = closeBtn;
        this.detailTv = detailTv;
        this.doorbellAnimView = doorbellAnimView;
        this.doorbellItem = doorbellItem;
        this.stateIv = stateIv;
        this.textTv = textTv;
        this.titleTv = titleTv;
        this.updateBtn = updateBtn;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without attaching so the returned view is the new root, not parent, then adds it by
     * hand when attachToParent is true. parent must be non-null in that case.
     */
    @NonNull
    public static UpdateFirmwareBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.fragment_update_firmware, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UpdateFirmwareBinding2 bind(@NonNull View rootView) {
        // Assigned before each of the ten lookups, so at the exit below it always names the view
        // that was not found.
        int id;
        missingId: {
            id = ViewIds.chime_anim_view;
            // findChildViewById searches beneath rootView, so the root's own ID never matches.
            LottieAnimationView chimeAnimView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
            if (chimeAnimView == null) {
                break missingId;
            }
            id = ViewIds.chime_item;
            ConstraintLayout chimeItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (chimeItem == null) {
                break missingId;
            }
            id = ViewIds.close_btn;
            ImageView closeBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (closeBtn == null) {
                break missingId;
            }
            id = ViewIds.detail_tv;
            TextView detailTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (detailTv == null) {
                break missingId;
            }
            id = ViewIds.doorbell_anim_view;
            LottieAnimationView doorbellAnimView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
            if (doorbellAnimView == null) {
                break missingId;
            }
            id = ViewIds.doorbell_item;
            ConstraintLayout doorbellItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (doorbellItem == null) {
                break missingId;
            }
            id = ViewIds.state_iv;
            ImageView stateIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (stateIv == null) {
                break missingId;
            }
            id = ViewIds.text_tv;
            TextView textTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textTv == null) {
                break missingId;
            }
            id = ViewIds.title_tv;
            TextView titleTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleTv == null) {
                break missingId;
            }
            id = ViewIds.update_btn;
            MaterialButton updateBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (updateBtn == null) {
                break missingId;
            }

            // Reached only when all ten lookups succeeded. The root cast throws ClassCastException
            // if the top element is not a ConstraintLayout.
            return new UpdateFirmwareBinding2((ConstraintLayout) rootView, chimeAnimView, chimeItem,
                    closeBtn, detailTv, doorbellAnimView, doorbellItem, stateIv, textTv, titleTv,
                    updateBtn);
        }
        // For example, with doorbell_item and state_iv both absent, the walk ends at
        // doorbell_item, the sixth lookup, and the message carries only that name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
