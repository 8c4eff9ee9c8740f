/*
 * Turns the activity_main layout into a typed holder of its views. inflate creates the view tree
 * and hands it to bind. bind looks up the navigation host and the bottom navigation view by id,
 * and throws a NullPointerException naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

/** View binding for the {@code activity_main} layout. */
public final class ActivityMainBinding {
    public final ConstraintLayout root;
    /**
     * This is the same object as root, because bind passes the root layout for both arguments.
     */
    public final ConstraintLayout contentLayout;
    public final FragmentContainerView navHostFragment;
    public final BottomNavigationView navView;

    public ActivityMainBinding(ConstraintLayout root, ConstraintLayout contentLayout, FragmentContainerView navHostFragment, BottomNavigationView navView) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.navHostFragment = navHostFragment;
        this.navView = navView;
    }

    /**
     * Passes a null parent and attach false, so the inflated view is not added to any parent.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) { View root=inflater.inflate(LayoutResources.activity_main, parent, false); if (attach) parent.addView(root); return bind(root); }
    /**
     * id is reassigned before each lookup, so when nav_view alone is missing the exception names
     * nav_view rather than nav_host_fragment. The root v must be a ConstraintLayout or the first
     * cast fails.
     */
    public static ActivityMainBinding bind(View v) { ConstraintLayout root=(ConstraintLayout)v; int id=ViewIds.nav_host_fragment; FragmentContainerView nav=(FragmentContainerView) androidx.viewbinding.ViewBindings.findChildViewById(v, id); if (nav != null) { id=ViewIds.nav_view; BottomNavigationView bnv=(BottomNavigationView) androidx.viewbinding.ViewBindings.findChildViewById(v, id); if (bnv != null) return new ActivityMainBinding(root, root, nav, bnv); } throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(id)); }
    public ConstraintLayout getRoot() { return root; }
}
