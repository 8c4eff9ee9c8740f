/*
 * Binds the fragment_y0110_pair_wiring_5 layout. inflate builds the tree without attaching it and
 * calls bind. bind looks up seven required views by id, wraps the header bar in a
 * HeaderBarBinding, and throws a NullPointerException naming the first view it cannot find.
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

/** View binding for the {@code fragment_y0110_pair_wiring_5} layout. */
public final class PairWiring5Binding {
    public final ConstraintLayout root;
    public final MaterialButton continueBtn;
    public final HeaderBarBinding headBar;
    /**
     * Comes from the id image2, while ivImage comes from iv_image. Both are ImageViews, so only
     * the constructor's argument order keeps them apart.
     */
    public final ImageView image2;
    public final ImageView ivImage;
    public final ConstraintLayout layoutSetup;
    /**
     * Found under the id text.
     */
    public final TextView textView;
    public final TextView tvTitle;
    /**
     * Stores arguments by position. The two ImageView parameters and the two TextView parameters
     * must stay in the order bind passes them.
     */
    public PairWiring5Binding(ConstraintLayout root, MaterialButton continueBtn, HeaderBarBinding headBar, ImageView image2, ImageView ivImage, ConstraintLayout layoutSetup, TextView textView, TextView tvTitle) { this.root = root; this.continueBtn = continueBtn; this.headBar = headBar; this.image2 = image2; this.ivImage = ivImage; this.layoutSetup = layoutSetup; this.textView = textView; this.tvTitle = tvTitle; }
    public static PairWiring5Binding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) { View v = inflater.inflate(LayoutResources.fragment_y0110_pair_wiring_5, parent, false); if (attach) parent.addView(v); return bind(v); }
    /**
     * Lookups run continueBtn, headBar, image2, iv_image, layout_setup, text, tv_title. A null
     * result skips the rest and reaches the throw with id on the failed view. For example, a
     * missing layout_setup means text and tv_title are never looked up, and the message names
     * layout_setup.
     */
    public static PairWiring5Binding bind(View v) { int id=ViewIds.continueBtn; MaterialButton continueButton=(MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(continueButton!=null){ id=ViewIds.headBar; View headBar=androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(headBar!=null){ HeaderBarBinding headBarBinding=HeaderBarBinding.bind(headBar); id=ViewIds.image2; ImageView image2=(ImageView) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(image2!=null){ id=ViewIds.iv_image; ImageView ivImage=(ImageView) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(ivImage!=null){ id=ViewIds.layout_setup; ConstraintLayout layoutSetup=(ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(layoutSetup!=null){ id=ViewIds.text; TextView text=(TextView) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(text!=null){ id=ViewIds.tv_title; TextView title=(TextView) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(title!=null) return new PairWiring5Binding((ConstraintLayout)v, continueButton,headBarBinding,image2,ivImage,layoutSetup,text,title);} } } } } } throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(id)); }
    public ConstraintLayout getRoot(){return root;}
}
