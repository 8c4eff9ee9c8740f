/*
 * Binds the facial text-to-sound fragment layout, which needs only two children: the nested
 * navigation bar and a text field. inflate creates the root and defers to bind. bind checks the
 * navigation bar first, then the text field, and throws naming whichever it first finds missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

public final class FacialTextToSoundBinding {
    public final ConstraintLayout root;
    
    public final NavigationBarBinding navigationBar;
    
    /**
     * Non-null in any instance created by bind, so callers can read or set its text without a null
     * check.
     */
    public final EditText textEt;

    public FacialTextToSoundBinding(ConstraintLayout root, NavigationBarBinding navigationBar,
            EditText textEt) {
        this.root = root;
        this.navigationBar = navigationBar;
        this.textEt = textEt;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static FacialTextToSoundBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so only attachToParent decides whether the root joins
        // parent.
        View root = inflater.inflate(LayoutResources.fragment_facial_text_to_sound, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FacialTextToSoundBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds.navigation_bar;
            View navigationBar = ViewBindings.findChildViewById(rootView, id);
            if (navigationBar == null) {
                break missingId;
            }
            // Any view missing inside the navigation bar makes this call throw before textEt is
            // checked.
            NavigationBarBinding _navigationBar = NavigationBarBinding.bind(navigationBar);

            id = ViewIds.textEt;
            EditText textEt = ViewBindings.findChildViewById(rootView, id);
            if (textEt == null) {
                break missingId;
            }

            // rootView must be a ConstraintLayout, or this cast throws.
            return new FacialTextToSoundBinding((ConstraintLayout) rootView, _navigationBar,
                    textEt);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
