/*
 * Binds the fragment_on_boarding_new layout. inflate creates the tree without attaching it and
 * calls bind, which requires a header bar (wrapped as a HeaderBarBinding) and the
 * recycler_deviceType list.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

/** View binding for the {@code fragment_on_boarding_new} layout. */
public final class FragmentOnBoardingNewBinding {
    public final ConstraintLayout root;
    public final HeaderBarBinding headBar;
    /**
     * Looked up under the id recycler_deviceType.
     */
    public final RecyclerView recyclerDeviceType;

    public FragmentOnBoardingNewBinding(ConstraintLayout root, HeaderBarBinding headBar, RecyclerView recyclerDeviceType) { this.root = root; this.headBar = headBar; this.recyclerDeviceType = recyclerDeviceType; }
    public static FragmentOnBoardingNewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) { View root = inflater.inflate(LayoutResources.fragment_on_boarding_new, parent, false); if (attach) parent.addView(root); return bind(root); }
    /**
     * The header bar is checked first, so when both views are absent the exception names headBar.
     * When only the list is missing, id has already moved on and the message names
     * recycler_deviceType. The root v must be a ConstraintLayout for the final cast.
     */
    public static FragmentOnBoardingNewBinding bind(View v) { int id=ViewIds.headBar; View head=androidx.viewbinding.ViewBindings.findChildViewById(v, id); if(head!=null){ HeaderBarBinding headBinding=HeaderBarBinding.bind(head); id=ViewIds.recycler_deviceType; RecyclerView rv=(RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(v, id); if(rv!=null) return new FragmentOnBoardingNewBinding((ConstraintLayout)v, headBinding, rv);} throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(id)); }
    public ConstraintLayout getRoot(){return root;}
}
