/*
 * Holds typed references to the views of the about-device fragment layout, so callers skip
 * repeated id lookups. Callers either use inflate, which inflates the layout and hands its root to
 * bind, or call bind directly on a root that is already inflated. bind looks up eight required
 * children in a fixed order and binds the nested navigation bar through NavigationBarBinding. It
 * throws if any child is absent, so every field of a returned instance is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

public final class AboutDeviceBinding {
    public final ConstraintLayout root;
    
    public final TextView deviceNameText;
    
    public final ImageView icon;
    
    public final View line;
    
    public final View line1;
    
    public final TextView macHintText;
    
    public final TextView macText;
    
    /**
     * Wraps the included navigation bar, so its inner views are reached through this nested
     * binding rather than through fields of this class.
     */
    public final NavigationBarBinding navigationBar;
    
    public final TextView snText;

    public AboutDeviceBinding(ConstraintLayout root, TextView deviceNameText,
            ImageView icon, View line, View line1, TextView macHintText,
            TextView macText, NavigationBarBinding navigationBar, TextView snText) {
        this.root = root;
        this.deviceNameText = deviceNameText;
        this.icon = icon;
        this.line = line;
        this.line1 = line1;
        this.macHintText = macHintText;
        this.macText = macText;
        this.navigationBar = navigationBar;
        this.snText = snText;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static AboutDeviceBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing parent while attachToParent is false lets the inflater build layout params
        // suited to parent without adding the view; it is added below only on request. If
        // attachToParent is true and parent is null, addView throws.
        View root = inflater.inflate(LayoutResources.fragment_about_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AboutDeviceBinding bind(View rootView) {
        // Reassigned before each lookup, so when a lookup fails and control leaves the block, id
        // still names the missing view. For example, if macTv is absent, id holds ViewIds.macTv,
        // and deviceNameTv through macHintTv were already found.
        int id;
        missingId: {
            id = ViewIds.deviceNameTv;
            TextView deviceNameText = ViewBindings.findChildViewById(rootView, id);
            if (deviceNameText == null) {
                break missingId;
            }

            id = ViewIds.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = ViewIds.line;
            View line = ViewBindings.findChildViewById(rootView, id);
            if (line == null) {
                break missingId;
            }

            id = ViewIds.line1;
            View line1 = ViewBindings.findChildViewById(rootView, id);
            if (line1 == null) {
                break missingId;
            }

            id = ViewIds.macHintTv;
            TextView macHintText = ViewBindings.findChildViewById(rootView, id);
            if (macHintText == null) {
                break missingId;
            }

            id = ViewIds.macTv;
            TextView macText = ViewBindings.findChildViewById(rootView, id);
            if (macText == null) {
                break missingId;
            }

            id = ViewIds.navigation_bar;
            View navigationBar = ViewBindings.findChildViewById(rootView, id);
            if (navigationBar == null) {
                break missingId;
            }
            // The nested bind may throw for a view missing inside the navigation bar before snTv
            // is ever checked.
            NavigationBarBinding _navigationBar = NavigationBarBinding.bind(navigationBar);

            id = ViewIds.snTv;
            TextView snText = ViewBindings.findChildViewById(rootView, id);
            if (snText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
            return new AboutDeviceBinding((ConstraintLayout) rootView, deviceNameText,
                    icon, line, line1, macHintText, macText, _navigationBar, snText);
        }
        // getResourceName turns the numeric id into a readable package:type/entry name for the
        // error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
