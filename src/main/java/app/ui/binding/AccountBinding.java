/*
 * Wraps an inflated account layout as a set of typed view references. inflate builds the view tree
 * from LayoutResources.fragment_account and hands its root to bind. bind looks up eighteen
 * children by ID, casts each one to its expected type and passes them with the root into the
 * constructor. The result is immutable: every field is set once and points into the same tree that
 * getRoot returns. A layout that lacks any required child makes bind throw rather than return a
 * partly filled binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.widget.ImageTextSettingView;

import androidx.viewbinding.ViewBindings;

/**
 * Binding class for view fragment_account
 */
public final class AccountBinding {
    /**
     * The top-level view that bind received, cast to ConstraintLayout. Every other field refers to
     * a view found beneath it.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageTextSettingView aboutItem;

    @NonNull
    public final ImageTextSettingView appPermissionsItem;

    @NonNull
    public final ImageView arrowIv;

    @NonNull
    public final ImageTextSettingView checkUpdateItem;

    @NonNull
    public final TextView emailTv;

    @NonNull
    public final ImageTextSettingView helpItem;

    @NonNull
    public final CardView portraitBgCv;

    @NonNull
    public final CardView portraitCv;

    @NonNull
    public final ImageView portraitIv;

    @NonNull
    public final TextView portraitTv;

    @NonNull
    public final ImageTextSettingView quickReplyItem;

    /**
     * setting1Cv and setting2Cv are bound from the IDs setting_1_cv and setting_2_cv, so search
     * for those names when editing the layout.
     */
    @NonNull
    public final CardView setting1Cv;

    @NonNull
    public final CardView setting2Cv;

    @NonNull
    public final ImageTextSettingView settingsItem;

    @NonNull
    public final ImageTextSettingView subscriptionItem;

    @NonNull
    public final ConstraintLayout userVg;

    @NonNull
    public final TextView usernameTv;

    @NonNull
    public final ImageTextSettingView workWithItem;

    public AccountBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageTextSettingView aboutItem,
            @NonNull ImageTextSettingView appPermissionsItem, @NonNull ImageView arrowIv,
            @NonNull ImageTextSettingView checkUpdateItem, @NonNull TextView emailTv,
            @NonNull ImageTextSettingView helpItem, @NonNull CardView portraitBgCv,
            @NonNull CardView portraitCv, @NonNull ImageView portraitIv,
            @NonNull TextView portraitTv, @NonNull ImageTextSettingView quickReplyItem,
            @NonNull CardView setting1Cv, @NonNull CardView setting2Cv,
            @NonNull ImageTextSettingView settingsItem,
            @NonNull ImageTextSettingView subscriptionItem, @NonNull ConstraintLayout userVg,
            @NonNull TextView usernameTv, @NonNull ImageTextSettingView workWithItem) {
        this.rootView = rootView;
        this.aboutItem = aboutItem;
        this.appPermissionsItem = appPermissionsItem;
        this.arrowIv = arrowIv;
        this.checkUpdateItem = checkUpdateItem;
        this.emailTv = emailTv;
        this.helpItem = helpItem;
        this.portraitBgCv = portraitBgCv;
        this.portraitCv = portraitCv;
        this.portraitIv = portraitIv;
        this.portraitTv = portraitTv;
        this.quickReplyItem = quickReplyItem;
        this.setting1Cv = setting1Cv;
        this.setting2Cv = setting2Cv;
        this.settingsItem = settingsItem;
        this.subscriptionItem = subscriptionItem;
        this.userVg = userVg;
        this.usernameTv = usernameTv;
        this.workWithItem = workWithItem;
    }

    /**
     * Returns the same ConstraintLayout instance that bind was given, so callers attach or return
     * exactly the tree these fields point into.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Always inflates with attachToRoot false, so the inflater returns the new layout's root,
     * which bind needs, instead of parent. parent is still passed so the inflater can build layout
     * params from it. When attachToParent is true the root is then added by hand, which needs a
     * non-null parent: null with true fails at addView.
     */
    @NonNull
    public static AccountBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.fragment_account, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after addView, so if a child is missing the exception is thrown with the
        // new tree already attached to parent.
        return bind(root);
    }

    /**
     * Works for a tree from inflate or one inflated elsewhere. Lookups run in a fixed order and
     * stop at the first absent ID. The labeled block gives every failure one shared exit where id
     * still holds the ID that was not found. A view of the wrong type fails its cast with
     * ClassCastException instead of reaching that exit.
     */
    @NonNull
    public static AccountBinding bind(@NonNull View rootView) {
        // Assigned before each lookup, so after a break it names the view that was missing, not
        // the last one found.
        int id;
        missingId: {
            id = ViewIds.aboutItem;
            // ViewBindings.findChildViewById searches the views below rootView, so an ID carried
            // by the root itself is not matched here.
            ImageTextSettingView aboutItem = (ImageTextSettingView) ViewBindings.findChildViewById(rootView, id);
            if (aboutItem == null) {
                break missingId;
            }
            id = ViewIds.appPermissionsItem;
            ImageTextSettingView appPermissionsItem = (ImageTextSettingView) ViewBindings.findChildViewById(rootView, id);
            if (appPermissionsItem == null) {
                break missingId;
            }
            id = ViewIds.arrow_iv;
            ImageView arrowIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (arrowIv == null) {
                break missingId;
            }
            id = ViewIds.check_update_item;
            ImageTextSettingView checkUpdateItem = (ImageTextSettingView) ViewBindings.findChildViewById(rootView, id);
            if (checkUpdateItem == null) {
                break missingId;
            }
            id = ViewIds.email_tv;
            TextView emailTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (emailTv == null) {
                break missingId;
            }
            id = ViewIds.help_item;
            ImageTextSettingView helpItem = (ImageTextSettingView) ViewBindings.findChildViewById(rootView, id);
            if (helpItem == null) {
                break missingId;
            }
            id = ViewIds.portrait_bg_cv;
            CardView portraitBgCv = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (portraitBgCv == null) {
                break missingId;
            }
            id = ViewIds.portrait_cv;
            CardView portraitCv = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (portraitCv == null) {
                break missingId;
            }
            id = ViewIds.portrait_iv;
            ImageView portraitIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (portraitIv == null) {
                break missingId;
            }
            id = ViewIds.portrait_tv;
            TextView portraitTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (portraitTv == null) {
                break missingId;
            }
            id = ViewIds.quick_reply_item;
            ImageTextSettingView quickReplyItem = (ImageTextSettingView) ViewBindings.findChildViewById(rootView, id);
            if (quickReplyItem == null) {
                break missingId;
            }
            id = ViewIds.setting_1_cv;
            CardView setting1Cv = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (setting1Cv == null) {
                break missingId;
            }
            id = ViewIds.setting_2_cv;
            CardView setting2Cv = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (setting2Cv == null) {
                break missingId;
            }
            id = ViewIds.settings_item;
            ImageTextSettingView settingsItem = (ImageTextSettingView) ViewBindings.findChildViewById(rootView, id);
            if (settingsItem == null) {
                break missingId;
            }
            id = ViewIds.subscription_item;
            ImageTextSettingView subscriptionItem = (ImageTextSettingView) ViewBindings.findChildViewById(rootView, id);
            if (subscriptionItem == null) {
                break missingId;
            }
            id = ViewIds.user_vg;
            ConstraintLayout userVg = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (userVg == null) {
                break missingId;
            }
            id = ViewIds.username_tv;
            TextView usernameTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (usernameTv == null) {
                break missingId;
            }
            id = ViewIds.workWithItem;
            ImageTextSettingView workWithItem = (ImageTextSettingView) ViewBindings.findChildViewById(rootView, id);
            if (workWithItem == null) {
                break missingId;
            }

            // Reached only after all eighteen lookups returned non-null, which is what lets every
            // constructor argument honor @NonNull. The root cast throws ClassCastException if the
            // layout's top element is another type.
            return new AccountBinding((ConstraintLayout) rootView, aboutItem, appPermissionsItem,
                    arrowIv, checkUpdateItem, emailTv, helpItem, portraitBgCv, portraitCv,
                    portraitIv, portraitTv, quickReplyItem, setting1Cv, setting2Cv, settingsItem,
                    subscriptionItem, userVg, usernameTv, workWithItem);
        }
        // The String reuses the label's name, which compiles because Java keeps labels and
        // variables apart. Example: if both email_tv and help_item are absent, the walk stops at
        // email_tv, checked fifth, and getResourceName gives its full package:type/entry name.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means callers never get a binding with gaps. Only the
        // first missing view is reported, so adding it may expose the next one.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
