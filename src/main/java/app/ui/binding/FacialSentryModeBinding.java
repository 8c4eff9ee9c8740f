/*
 * Binds the facial sentry mode screen, giving typed access to its sentry mode row and switch,
 * sound row and icon, a text view and an embedded navigation bar. bind looks up each required
 * child of the given root, wraps the navigation bar subtree in its own NavigationBarBinding, and
 * passes everything to the constructor. inflate builds the layout and forwards its root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

/** View binding for fragment_facial_sentry_mode.xml. */
public final class FacialSentryModeBinding {
    public final ConstraintLayout root;

    public final ConstraintLayout manageSoundLayout;

    /**
     * Nested binding built by NavigationBarBinding.bind from the child found under
     * ViewIds.navigation_bar.
     */
    public final NavigationBarBinding navigationBar;

    public final ConstraintLayout sentryModeLayout;

    public final SwitchCompat sentryModeSwitch;

    public final TextView sentryModeTv;

    public final ImageView soundIcon;

    public final TextView soundTv;

    public final TextView descriptionTv;

    public FacialSentryModeBinding(ConstraintLayout root, ConstraintLayout manageSoundLayout,
            NavigationBarBinding navigationBar, ConstraintLayout sentryModeLayout,
            SwitchCompat sentryModeSwitch, TextView sentryModeTv, ImageView soundIcon,
            TextView soundTv, TextView descriptionTv) {
        this.root = root;
        this.manageSoundLayout = manageSoundLayout;
        this.navigationBar = navigationBar;
        this.sentryModeLayout = sentryModeLayout;
        this.sentryModeSwitch = sentryModeSwitch;
        this.sentryModeTv = sentryModeTv;
        this.soundIcon = soundIcon;
        this.soundTv = soundTv;
        this.descriptionTv = descriptionTv;
    }

    /**
     * Eight ids are checked in a fixed order and the first missing one ends the search; id is set
     * before each lookup so the exception below names the failing one.
     */
    public static FacialSentryModeBinding bind(View view) {
        int id;
        missingId:
        {
            id = ViewIds.manageSoundCl;
            ConstraintLayout manageSoundLayout = ViewBindings.<ConstraintLayout>findChildViewById(view, id);
            if (manageSoundLayout == null) {
                break missingId;
            }

            id = ViewIds.navigation_bar;
            // Fetched as a plain View and handed to NavigationBarBinding.bind below; the null
            // check comes first so that call is never given null.
            View navigationBarView = ViewBindings.findChildViewById(view, id);
            if (navigationBarView == null) {
                break missingId;
            }
            // The nested binding is created before the remaining lookups, so if a later id is
            // missing this object is dropped when the exception is thrown.
            NavigationBarBinding navigationBar = NavigationBarBinding.bind(navigationBarView);

            id = ViewIds.sentryModeItem;
            ConstraintLayout sentryModeLayout = ViewBindings.<ConstraintLayout>findChildViewById(view, id);
            if (sentryModeLayout == null) {
                break missingId;
            }

            id = ViewIds.sentryModeSw;
            SwitchCompat sentryModeSwitch = ViewBindings.<SwitchCompat>findChildViewById(view, id);
            if (sentryModeSwitch == null) {
                break missingId;
            }

            id = ViewIds.sentryModeTv;
            TextView sentryModeTv = ViewBindings.<TextView>findChildViewById(view, id);
            if (sentryModeTv == null) {
                break missingId;
            }

            id = ViewIds.soundIv;
            ImageView soundIcon = ViewBindings.<ImageView>findChildViewById(view, id);
            if (soundIcon == null) {
                break missingId;
            }

            id = ViewIds.soundTv;
            TextView soundTv = ViewBindings.<TextView>findChildViewById(view, id);
            if (soundTv == null) {
                break missingId;
            }

            // The id text is read into descriptionTv; findChildViewById searches only under this
            // root, so the same id name used in other layouts does not interfere.
            id = ViewIds.text;
            TextView descriptionTv = ViewBindings.<TextView>findChildViewById(view, id);
            if (descriptionTv == null) {
                break missingId;
            }

            // view must be a ConstraintLayout, otherwise this cast throws ClassCastException after
            // all lookups have succeeded.
            return new FacialSentryModeBinding((ConstraintLayout) view, manageSoundLayout, navigationBar,
                    sentryModeLayout, sentryModeSwitch, sentryModeTv, soundIcon, soundTv, descriptionTv);
        }
        // Example: if sentryModeTv is absent, manageSoundCl, navigation_bar, sentryModeItem and
        // sentryModeSw are found first, id holds ViewIds.sentryModeTv, and getResourceName turns
        // it into the full resource name shown in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates against parent for layout parameters but with attach set to false; when attaching
     * is requested it happens through addView before binding, so bind sees the same root either
     * way.
     */
    public static FacialSentryModeBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.fragment_facial_sentry_mode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
