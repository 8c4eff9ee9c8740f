/*
 * Binds the time zone setting screen: a recycler list, a search field with its icon, background
 * card and container, and an embedded navigation bar. inflate creates the layout and passes its
 * root to bind, which checks six required ids in order, wraps the navigation bar subtree in a
 * NavigationBarBinding and builds the instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

/** View binding for fragment_time_zone_setting.xml. */
public final class TimeZoneSettingBinding {
    public final ConstraintLayout root;

    public final RecyclerView list;

    public final NavigationBarBinding navigationBar;

    public final CardView searchBg;

    /**
     * TextInputEditText from the Material library is an EditText subclass, so text watchers and
     * getText work on it directly.
     */
    public final TextInputEditText searchEt;

    public final ImageView searchIv;

    public final ConstraintLayout searchContainer;

    public TimeZoneSettingBinding(ConstraintLayout root, RecyclerView list,
            NavigationBarBinding navigationBar, CardView searchBg, TextInputEditText searchEt,
            ImageView searchIv, ConstraintLayout searchContainer) {
        this.root = root;
        this.list = list;
        this.navigationBar = navigationBar;
        this.searchBg = searchBg;
        this.searchEt = searchEt;
        this.searchIv = searchIv;
        this.searchContainer = searchContainer;
    }

    /**
     * Six ids are checked in order; the first missing one leaves the labelled block with id still
     * set to it.
     */
    public static TimeZoneSettingBinding bind(View view) {
        int id;
        missingId:
        {
            id = ViewIds.list_rv;
            RecyclerView list = ViewBindings.<RecyclerView>findChildViewById(view, id);
            if (list == null) {
                break missingId;
            }

            id = ViewIds.navigation_bar;
            // A plain View is enough here, since it is only passed to NavigationBarBinding.bind
            // after the null check.
            View navigationBarView = ViewBindings.findChildViewById(view, id);
            if (navigationBarView == null) {
                break missingId;
            }
            NavigationBarBinding navigationBar = NavigationBarBinding.bind(navigationBarView);

            id = ViewIds.search_bg;
            CardView searchBg = ViewBindings.<CardView>findChildViewById(view, id);
            if (searchBg == null) {
                break missingId;
            }

            id = ViewIds.search_et;
            TextInputEditText searchEt = ViewBindings.<TextInputEditText>findChildViewById(view, id);
            if (searchEt == null) {
                break missingId;
            }

            id = ViewIds.search_iv;
            ImageView searchIv = ViewBindings.<ImageView>findChildViewById(view, id);
            if (searchIv == null) {
                break missingId;
            }

            // search_vg is read into searchContainer as a ConstraintLayout; another class at that
            // id throws ClassCastException at this assignment.
            id = ViewIds.search_vg;
            ConstraintLayout searchContainer = ViewBindings.<ConstraintLayout>findChildViewById(view, id);
            if (searchContainer == null) {
                break missingId;
            }

            // Requires the root itself to be a ConstraintLayout, otherwise the cast throws
            // ClassCastException.
            return new TimeZoneSettingBinding((ConstraintLayout) view, list, navigationBar, searchBg, searchEt,
                    searchIv, searchContainer);
        }
        // Example: if search_et is absent, list_rv, navigation_bar and search_bg were found, id
        // holds ViewIds.search_et, and getResourceName supplies its full name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * The inflater receives parent but with attach set to false; the view is added through addView
     * only when requested.
     */
    public static TimeZoneSettingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.fragment_time_zone_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
