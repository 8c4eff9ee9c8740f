/*
 * Binds the fragment_chime_pair6 layout. inflate builds the view tree without attaching it and
 * then calls bind. bind fetches seven required children by id in a fixed order and wraps the
 * header bar in its own HeaderBarBinding. It returns the holder only when every lookup succeeds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.widget.HintRecyclerView;

/** View binding for the {@code fragment_chime_pair6} layout. */
public final class FragmentChimePair6Binding {
    public final ConstraintLayout root;
    public final MaterialButton continueBtn;
    public final HeaderBarBinding headBar;
    /**
     * Looked up under the id hintRv.
     */
    public final HintRecyclerView hintList;
    public final ImageView image;
    public final ConstraintLayout layoutSetup;
    public final ConstraintLayout step2;
    /**
     * Filled from the titleStep2 view, not from a generic title id.
     */
    public final TextView title;

    public FragmentChimePair6Binding(ConstraintLayout root, MaterialButton continueBtn, HeaderBarBinding headBar, HintRecyclerView hintList, ImageView image, ConstraintLayout layoutSetup, ConstraintLayout step2, TextView title) { this.root = root; this.continueBtn = continueBtn; this.headBar = headBar; this.hintList = hintList; this.image = image; this.layoutSetup = layoutSetup; this.step2 = step2; this.title = title; }
    /**
     * The view is inflated with attachToRoot false and is added to parent afterwards only when
     * attach is true.
     */
    public static FragmentChimePair6Binding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) { View root=inflater.inflate(LayoutResources.fragment_chime_pair6, parent, false); if(attach) parent.addView(root); return bind(root); }
    /**
     * Lookups run continueBtn, headBar, hintRv, image, layout_setup, step2, titleStep2. The first
     * null stops the chain and falls through to the throw, where id still holds that view's id.
     * For example, a missing image yields "Missing required view with ID:" followed by the image
     * resource name, and the three later views are never looked up. The root v must be a
     * ConstraintLayout or the cast in the constructor call fails.
     */
    public static FragmentChimePair6Binding bind(View v) { int id=ViewIds.continueBtn; MaterialButton continueBtn=(MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(continueBtn!=null){ id=ViewIds.headBar; View headBar=androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(headBar!=null){ HeaderBarBinding head=HeaderBarBinding.bind(headBar); id=ViewIds.hintRv; HintRecyclerView hintRv=(HintRecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(hintRv!=null){ id=ViewIds.image; ImageView image=(ImageView) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(image!=null){ id=ViewIds.layout_setup; ConstraintLayout layoutSetup=(ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(layoutSetup!=null){ id=ViewIds.step2; ConstraintLayout step2=(ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(step2!=null){ id=ViewIds.titleStep2; TextView title=(TextView) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(title!=null) return new FragmentChimePair6Binding((ConstraintLayout)v, continueBtn,head,hintRv,image,layoutSetup,step2,title);} } } } } } throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(id)); }
    public ConstraintLayout getRoot(){return root;}
}
