/*
 * Gives typed access to the views of the create-username layout. inflate builds the tree from
 * LayoutResources.fragment_create_username and passes its root to bind. bind finds six children by
 * ID and wraps the navigation_bar child in a nested NavigationBarBinding before building the
 * immutable holder. Any missing child aborts bind with a NullPointerException naming its resource
 * ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

/**
 * Binding class for view fragment_create_username
 */
public final class CreateUsernameBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton btnSave;

    @NonNull
    public final TextInputLayout cvUsername;

    @NonNull
    public final TextInputEditText etUsername;

    /**
     * Holds the NavigationBarBinding built from the navigation_bar view, not that View itself.
     */
    @NonNull
    public final NavigationBarBinding navigationBar;

    @NonNull
    public final TextView tvInputTip;

    @NonNull
    public final TextView usernameTitle;

    /**
     * Takes its arguments in the order bind finds them and stores them unchecked; bind only calls
     * it once all six lookups succeeded.
     */
    public CreateUsernameBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialButton btnSave, @NonNull TextInputLayout cvUsername,
            @NonNull TextInputEditText etUsername, @NonNull NavigationBarBinding navigationBar,
            @NonNull TextView tvInputTip, @NonNull TextView usernameTitle) {
        this.rootView = rootView;
        this.btnSave = btnSave;
        this.cvUsername = cvUsername;
        this.etUsername = etUsername;
        this.navigationBar = navigationBar;
        this.tvInputTip = tvInputTip;
        this.usernameTitle = usernameTitle;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without attaching, so the new layout's root is returned rather than parent, then
     * adds it by hand only when asked. A null parent with attachToParent true fails at addView.
     */
    @NonNull
    public static CreateUsernameBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.fragment_create_username, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CreateUsernameBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ViewIds.btn_save;
            MaterialButton btnSave = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnSave == null) {
                break missingId;
            }
            id = ViewIds.cv_username;
            TextInputLayout cvUsername = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (cvUsername == null) {
                break missingId;
            }
            id = ViewIds.et_username;
            TextInputEditText etUsername = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (etUsername == null) {
                break missingId;
            }
            id = ViewIds.navigation_bar;
            // Kept as a plain View with no cast, because it is only handed to
            // NavigationBarBinding.bind to build the nested binding.
            View navigationBar = ViewBindings.findChildViewById(rootView, id);
            if (navigationBar == null) {
                break missingId;
            }
            // The nested bind runs before tv_input_tip and username_title are checked. Anything it
            // throws therefore surfaces first, even if those later views are also missing.
            NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);
            id = ViewIds.tv_input_tip;
            TextView tvInputTip = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvInputTip == null) {
                break missingId;
            }
            id = ViewIds.username_title;
            TextView usernameTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (usernameTitle == null) {
                break missingId;
            }

            // The root cast throws ClassCastException if the layout's top element is not a
            // ConstraintLayout.
            return new CreateUsernameBinding((ConstraintLayout) rootView, btnSave, cvUsername,
                    etUsername, binding_navigationBar, tvInputTip, usernameTitle);
        }
        // id holds the first absent ID in lookup order. For example, with both et_username and
        // tv_input_tip missing, the message names et_username.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
