/*
 * Binds the profile fragment layout. It holds ConstraintLayout rows for account, email, login
 * history, password change, username and account deletion, plus a sign-out button, an image,
 * username and email text views, and a nested navigation bar. bind walks twelve lookups in a fixed
 * order, from account_layout to tv_username, and converts the navigation bar into its own binding
 * along the way. The first missing view stops the walk and is reported by resource name; otherwise
 * all twelve views and the root go into an instance. inflate wraps this with layout inflation.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

public final class ProfileBinding {
    public final ConstraintLayout root;
    
    public final ConstraintLayout accountLayout;
    
    public final MaterialButton btnSignOut;
    
    public final ConstraintLayout deleteAccount;
    
    /**
     * Typed as ConstraintLayout. If the view with this id is of another type, assigning the result
     * of findChildViewById in bind fails with ClassCastException instead of the missing-view
     * error.
     */
    public final ConstraintLayout itemEmail;
    
    public final ConstraintLayout itemLoginHistory;
    
    public final ConstraintLayout itemModifyPassword;
    
    public final ConstraintLayout itemUsername;
    
    public final ImageView iv;
    
    /**
     * Nested binding for the included navigation bar; its inner views are reached through it.
     */
    public final NavigationBarBinding navigationBar;
    
    public final TextView titleUsername;
    
    public final TextView tvEmail;
    
    public final TextView tvUsername;

    /**
     * Stores the references without checks; only bind guarantees that none is null, so a direct
     * caller of this constructor must ensure that itself.
     */
    public ProfileBinding(ConstraintLayout root, ConstraintLayout accountLayout,
            MaterialButton btnSignOut, ConstraintLayout deleteAccount,
            ConstraintLayout itemEmail, ConstraintLayout itemLoginHistory,
            ConstraintLayout itemModifyPassword, ConstraintLayout itemUsername,
            ImageView iv, NavigationBarBinding navigationBar, TextView titleUsername,
            TextView tvEmail, TextView tvUsername) {
        this.root = root;
        this.accountLayout = accountLayout;
        this.btnSignOut = btnSignOut;
        this.deleteAccount = deleteAccount;
        this.itemEmail = itemEmail;
        this.itemLoginHistory = itemLoginHistory;
        this.itemModifyPassword = itemModifyPassword;
        this.itemUsername = itemUsername;
        this.iv = iv;
        this.navigationBar = navigationBar;
        this.titleUsername = titleUsername;
        this.tvEmail = tvEmail;
        this.tvUsername = tvUsername;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static ProfileBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflated with parent for layout params but not attached; attachment is handled
        // separately below.
        View root = inflater.inflate(LayoutResources.fragment_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ProfileBinding bind(View rootView) {
        // Updated before every lookup, so after a failed lookup it identifies the missing view for
        // the message.
        int id;
        missingId: {
            id = ViewIds.account_layout;
            ConstraintLayout accountLayout = ViewBindings.findChildViewById(rootView, id);
            if (accountLayout == null) {
                break missingId;
            }

            id = ViewIds.btn_sign_out;
            MaterialButton btnSignOut = ViewBindings.findChildViewById(rootView, id);
            if (btnSignOut == null) {
                break missingId;
            }

            id = ViewIds.delete_account;
            ConstraintLayout deleteAccount = ViewBindings.findChildViewById(rootView, id);
            if (deleteAccount == null) {
                break missingId;
            }

            id = ViewIds.item_email;
            ConstraintLayout itemEmail = ViewBindings.findChildViewById(rootView, id);
            if (itemEmail == null) {
                break missingId;
            }

            id = ViewIds.item_login_history;
            ConstraintLayout itemLoginHistory = ViewBindings.findChildViewById(rootView, id);
            if (itemLoginHistory == null) {
                break missingId;
            }

            id = ViewIds.item_modify_password;
            ConstraintLayout itemModifyPassword = ViewBindings.findChildViewById(rootView, id);
            if (itemModifyPassword == null) {
                break missingId;
            }

            id = ViewIds.item_username;
            ConstraintLayout itemUsername = ViewBindings.findChildViewById(rootView, id);
            if (itemUsername == null) {
                break missingId;
            }

            id = ViewIds.iv_1;
            ImageView iv = ViewBindings.findChildViewById(rootView, id);
            if (iv == null) {
                break missingId;
            }

            id = ViewIds.navigation_bar;
            View navigationBar = ViewBindings.findChildViewById(rootView, id);
            if (navigationBar == null) {
                break missingId;
            }
            // Converted only after the null check. A view missing inside the navigation bar throws
            // from NavigationBarBinding.bind, ahead of the three text views that follow.
            NavigationBarBinding _navigationBar = NavigationBarBinding.bind(navigationBar);

            id = ViewIds.title_username;
            TextView titleUsername = ViewBindings.findChildViewById(rootView, id);
            if (titleUsername == null) {
                break missingId;
            }

            id = ViewIds.tv_email;
            TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
            if (tvEmail == null) {
                break missingId;
            }

            id = ViewIds.tv_username;
            TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
            if (tvUsername == null) {
                break missingId;
            }

            // Arguments follow the constructor order. Several share the ConstraintLayout or
            // TextView type, so swapping two of them would still compile but bind the wrong views.
            // The cast also requires the root to be a ConstraintLayout.
            return new ProfileBinding((ConstraintLayout) rootView, accountLayout,
                    btnSignOut, deleteAccount, itemEmail, itemLoginHistory,
                    itemModifyPassword, itemUsername, iv, _navigationBar, titleUsername,
                    tvEmail, tvUsername);
        }
        // For example, if item_username is missing, six lookups succeeded, the seventh failed with
        // id equal to ViewIds.item_username, and the remaining five are never checked. The message
        // then ends with that id's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
