/*
 * Binds the fragment_y0110_pair_wiring_6 layout. inflate creates the view tree without attaching
 * it and passes it to bind. bind requires six child views found by id and wraps the header bar as
 * a HeaderBarBinding. It either returns the holder or throws a NullPointerException naming the
 * first missing view.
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

/** View binding for the {@code fragment_y0110_pair_wiring_6} layout. */
public final class PairWiring6Binding {
    public final ConstraintLayout root;
    public final MaterialButton continueBtn;
    public final HeaderBarBinding headBar;
    /**
     * Taken from the iv_image id.
     */
    public final ImageView image;
    public final ConstraintLayout layoutSetup;
    /**
     * Taken from the id text; tvTitle comes from tv_title.
     */
    public final TextView text;
    public final TextView tvTitle;

    public PairWiring6Binding(ConstraintLayout root, MaterialButton continueBtn, HeaderBarBinding headBar, ImageView image, ConstraintLayout layoutSetup, TextView text, TextView tvTitle) { this.root = root; this.continueBtn = continueBtn; this.headBar = headBar; this.image = image; this.layoutSetup = layoutSetup; this.text = text; this.tvTitle = tvTitle; }
    /**
     * With attach true, the inflated root is added to parent afterwards. With attach false, parent
     * is only handed to the inflater.
     */
    public static PairWiring6Binding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) { View root = inflater.inflate(LayoutResources.fragment_y0110_pair_wiring_6, parent, false); if (attach) parent.addView(root); return bind(root); }
    /**
     * Lookups run continueBtn, headBar, iv_image, layout_setup, text, tv_title, and id tracks the
     * current lookup so the exception reports the first absent view. The root v must be a
     * ConstraintLayout for the cast in the constructor call to succeed.
     */
    public static PairWiring6Binding bind(View v) { int id=ViewIds.continueBtn; MaterialButton continueBtn=(MaterialButton)androidx.viewbinding.ViewBindings.findChildViewById(v, id); if(continueBtn!=null){ id=ViewIds.headBar; View headBar=androidx.viewbinding.ViewBindings.findChildViewById(v, id); if(headBar!=null){ HeaderBarBinding headBinding=HeaderBarBinding.bind(headBar); id=ViewIds.iv_image; ImageView image=(ImageView)androidx.viewbinding.ViewBindings.findChildViewById(v, id); if(image!=null){ id=ViewIds.layout_setup; ConstraintLayout layoutSetup=(ConstraintLayout)androidx.viewbinding.ViewBindings.findChildViewById(v, id); if(layoutSetup!=null){ id=ViewIds.text; TextView text=(TextView)androidx.viewbinding.ViewBindings.findChildViewById(v, id); if(text!=null){ id=ViewIds.tv_title; TextView tvTitle=(TextView)androidx.viewbinding.ViewBindings.findChildViewById(v, id); if(tvTitle!=null) return new PairWiring6Binding((ConstraintLayout)v, continueBtn, headBinding, image, layoutSetup, text, tvTitle);} } } } } throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(id)); }
    public ConstraintLayout getRoot(){ return root; }
}
