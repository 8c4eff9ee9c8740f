/*
 * Binds the views of the LayoutResources.fragment_settings layout to typed final fields. inflate
 * builds the tree and passes its root to bind. bind resolves 17 child ids in a fixed order, wraps
 * the included navigation bar view in a NavigationBarBinding, and throws on the first missing id.
 * Most fields come in sets that share a suffix: a ConstraintLayout named v*, a TextView named tv*,
 * and, for 2fc, aec, call notification and push notification, a SwitchCompat named sw*. The cache
 * set has tvCacheSize in place of a switch.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

/**
 * Instances are immutable; every field is final and set once in the constructor.
 */
public final class SettingsBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ImageView ivArrow;

    /**
     * A nested binding over the view found under the navigation_bar id, not that view itself.
     */
    @NonNull
    public final NavigationBarBinding navigationBar;

    /**
     * One of four SwitchCompat fields; each pairs by suffix with a tv* label and a v*
     * ConstraintLayout.
     */
    @NonNull
    public final SwitchCompat sw2fc;

    @NonNull
    public final SwitchCompat swAec;

    @NonNull
    public final SwitchCompat swCallNotification;

    @NonNull
    public final SwitchCompat swPushNotification;

    @NonNull
    public final TextView tv2fc;

    @NonNull
    public final TextView tvAec;

    @NonNull
    public final TextView tvCache;

    /**
     * The cache set holds this second TextView instead of a switch.
     */
    @NonNull
    public final TextView tvCacheSize;

    @NonNull
    public final TextView tvCallNotification;

    @NonNull
    public final TextView tvPushNotification;

    @NonNull
    public final ConstraintLayout v2fc;

    @NonNull
    public final ConstraintLayout vAec;

    @NonNull
    public final ConstraintLayout vCache;

    @NonNull
    public final ConstraintLayout vCallNotification;

    @NonNull
    public final ConstraintLayout vPushNotification;

    /**
     * Takes 18 positional arguments, many sharing a type: swapping two SwitchCompat, TextView or
     * ConstraintLayout arguments still compiles but wires the wrong views, and nothing here checks
     * for null.
     */
    public SettingsBinding(@NonNull ConstraintLayout root, @NonNull ImageView ivArrow,
            @NonNull NavigationBarBinding navigationBar, @NonNull SwitchCompat sw2fc,
            @NonNull SwitchCompat swAec, @NonNull SwitchCompat swCallNotification,
            @NonNull SwitchCompat swPushNotification, @NonNull TextView tv2fc,
            @NonNull TextView tvAec, @NonNull TextView tvCache, @NonNull TextView tvCacheSize,
            @NonNull TextView tvCallNotification, @NonNull TextView tvPushNotification,
            @NonNull ConstraintLayout v2fc, @NonNull ConstraintLayout vAec,
            @NonNull ConstraintLayout vCache, @NonNull ConstraintLayout vCallNotification,
            @NonNull ConstraintLayout vPushNotification) {
        this.root = root;
        this.ivArrow = ivArrow;
        this.navigationBar = navigationBar;
        this.sw2fc = sw2fc;
        this.swAec = swAec;
        this.swCallNotification = swCallNotification;
        this.swPushNotification = swPushNotification;
        this.tv2fc = tv2fc;
        this.tvAec = tvAec;
        this.tvCache = tvCache;
        this.tvCacheSize = tvCacheSize;
        this.tvCallNotification = tvCallNotification;
        this.tvPushNotification = tvPushNotification;
        this.v2fc = v2fc;
        this.vAec = vAec;
        this.vCache = vCache;
        this.vCallNotification = vCallNotification;
        this.vPushNotification = vPushNotification;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent provides layout params while attachToRoot stays false, so the call returns
        // the layout root that bind expects.
        View root = inflater.inflate(LayoutResources.fragment_settings, parent, false);
        // Valid only with a non-null parent; a null parent makes addView throw
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingsBinding bind(@NonNull View rootView) {
        // After a break, holds the id of the first view that was not found.
        int id;
        // Each null lookup leaves this labeled block; the block ends in a return, so the code
        // after it runs only for a missing view.
        missingId: {
            id = ViewIds.iv_arrow;
            // A view of another type under this id fails at the cast with ClassCastException
            // rather than with the missing-view message.
            ImageView ivArrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivArrow == null) {
                break missingId;
            }

            id = ViewIds.navigation_bar;
            View navigationBar = ViewBindings.findChildViewById(rootView, id);
            if (navigationBar == null) {
                break missingId;
            }
            // Reached only after the navigation bar view was found.
            NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

            // Ids are snake_case entries mapped to camelCase fields, so sw_2fc fills sw2fc.
            id = ViewIds.sw_2fc;
            SwitchCompat sw2fc = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
            if (sw2fc == null) {
                break missingId;
            }

            id = ViewIds.sw_aec;
            SwitchCompat swAec = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
            if (swAec == null) {
                break missingId;
            }

            id = ViewIds.sw_call_notification;
            SwitchCompat swCallNotification = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
            if (swCallNotification == null) {
                break missingId;
            }

            id = ViewIds.sw_push_notification;
            SwitchCompat swPushNotification = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
            if (swPushNotification == null) {
                break missingId;
            }

            id = ViewIds.tv_2fc;
            TextView tv2fc = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tv2fc == null) {
                break missingId;
            }

            id = ViewIds.tv_aec;
            TextView tvAec = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvAec == null) {
                break missingId;
            }

            id = ViewIds.tv_cache;
            TextView tvCache = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvCache == null) {
                break missingId;
            }

            // The tv_cache_size id is distinct from tv_cache, and both are required.
            id = ViewIds.tv_cache_size;
            TextView tvCacheSize = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvCacheSize == null) {
                break missingId;
            }

            id = ViewIds.tv_call_notification;
            TextView tvCallNotification = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvCallNotification == null) {
                break missingId;
            }

            id = ViewIds.tv_push_notification;
            TextView tvPushNotification = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvPushNotification == null) {
                break missingId;
            }

            // The five v* containers are looked up last, so a layout lacking both a switch and a
            // container reports the switch.
            id = ViewIds.v_2fc;
            ConstraintLayout v2fc = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (v2fc == null) {
                break missingId;
            }

            id = ViewIds.v_aec;
            ConstraintLayout vAec = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (vAec == null) {
                break missingId;
            }

            id = ViewIds.v_cache;
            ConstraintLayout vCache = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (vCache == null) {
                break missingId;
            }

            id = ViewIds.v_call_notification;
            ConstraintLayout vCallNotification = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (vCallNotification == null) {
                break missingId;
            }

            id = ViewIds.v_push_notification;
            ConstraintLayout vPushNotification = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (vPushNotification == null) {
                break missingId;
            }

            // The root is cast only after all 17 children were found, so a missing child is
            // reported before a wrong root type shows up as ClassCastException.
            return new SettingsBinding((ConstraintLayout) rootView, ivArrow, binding_navigationBar,
                    sw2fc, swAec, swCallNotification, swPushNotification, tv2fc, tvAec, tvCache,
                    tvCacheSize, tvCallNotification, tvPushNotification, v2fc, vAec, vCache,
                    vCallNotification, vPushNotification);
        }
        // getResourceName turns the failing numeric id into a package:id/entry name, so a layout
        // without v_cache produces a message ending in id/v_cache.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
