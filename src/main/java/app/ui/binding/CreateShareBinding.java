/*
 * Binds the create-share fragment layout: a text input layout with its edit field, a nested
 * navigation bar and a send button. inflate produces the root view and passes it to bind. bind
 * resolves the four children in order and returns an instance only if all of them are found;
 * otherwise it throws, naming the first missing id. getRoot returns the same ConstraintLayout that
 * was bound.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

public final class CreateShareBinding {
    public final ConstraintLayout root;
    
    public final TextInputLayout emailCv;
    
    public final TextInputEditText emailEt;
    
    public final NavigationBarBinding navigationBar;
    
    public final MaterialButton sendBtn;

    /**
     * Stores the references as given, without checks; only bind guarantees they are non-null.
     */
    public CreateShareBinding(ConstraintLayout root, TextInputLayout emailCv,
            TextInputEditText emailEt, NavigationBarBinding navigationBar,
            MaterialButton sendBtn) {
        this.root = root;
        this.emailCv = emailCv;
        this.emailEt = emailEt;
        this.navigationBar = navigationBar;
        this.sendBtn = sendBtn;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static CreateShareBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The inflater uses parent only to build layout params; attaching is left to the
        // attachToParent check below.
        View root = inflater.inflate(LayoutResources.fragment_create_share, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CreateShareBinding bind(View rootView) {
        int id;
        // The labeled block is a single failure exit. Any null lookup breaks out here, skips the
        // constructor call, and falls through to the exception below with id holding the failed
        // lookup.
        missingId: {
            id = ViewIds.email_cv;
            TextInputLayout emailCv = ViewBindings.findChildViewById(rootView, id);
            if (emailCv == null) {
                break missingId;
            }

            id = ViewIds.email_et;
            TextInputEditText emailEt = ViewBindings.findChildViewById(rootView, id);
            if (emailEt == null) {
                break missingId;
            }

            id = ViewIds.navigation_bar;
            View navigationBar = ViewBindings.findChildViewById(rootView, id);
            if (navigationBar == null) {
                break missingId;
            }
            // The navigation bar is wrapped only after its presence is confirmed, so
            // NavigationBarBinding.bind never receives null here.
            NavigationBarBinding _navigationBar = NavigationBarBinding.bind(navigationBar);

            id = ViewIds.send_btn;
            MaterialButton sendBtn = ViewBindings.findChildViewById(rootView, id);
            if (sendBtn == null) {
                break missingId;
            }

            return new CreateShareBinding((ConstraintLayout) rootView, emailCv,
                    emailEt, _navigationBar, sendBtn);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported as a NullPointerException. For example, if only send_btn is
        // absent, the three earlier lookups succeed and the message ends with the resource name of
        // send_btn.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
