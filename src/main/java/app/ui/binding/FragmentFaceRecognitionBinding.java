/*
 * Binds the fragment_face_recognition layout into thirteen fields. inflate creates the tree
 * without attaching it and defers to bind. bind resolves twelve required children by id one after
 * another and turns the header bar view into a HeaderBarBinding. If a child is absent it throws a
 * NullPointerException naming the first missing view instead of returning a partial binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

/** View binding for the {@code fragment_face_recognition} layout. */
public final class FragmentFaceRecognitionBinding {
    public final ConstraintLayout root;
    /**
     * This switch is the first view bind checks, so its absence is reported before anything else.
     */
    public final SwitchCompat faceSwitch;
    public final HeaderBarBinding headBar;
    public final ConstraintLayout labeledLayout;
    /**
     * recyclerLabel and recyclerUnLabel have the same type, so swapping them in the constructor
     * call would compile and bind the wrong lists.
     */
    public final RecyclerView recyclerLabel;
    public final RecyclerView recyclerUnLabel;
    public final SwipeRefreshLayout refreshLayout;
    public final ConstraintLayout switchLayout;
    public final TextView titleLabel;
    public final TextView titleUnLabel;
    public final ConstraintLayout unlabeledLayout;
    public final TextView viewAllLabel;
    public final TextView viewAllUnLabel;

    /**
     * Assigns arguments by position. Several share a type: three ConstraintLayouts besides root,
     * two RecyclerViews and four TextViews. Argument order is therefore the only thing that keeps
     * each field on its own view.
     */
    public FragmentFaceRecognitionBinding(ConstraintLayout root, SwitchCompat faceSwitch, HeaderBarBinding headBar, ConstraintLayout labeledLayout, RecyclerView recyclerLabel, RecyclerView recyclerUnLabel, SwipeRefreshLayout refreshLayout, ConstraintLayout switchLayout, TextView titleLabel, TextView titleUnLabel, ConstraintLayout unlabeledLayout, TextView viewAllLabel, TextView viewAllUnLabel) { this.root = root; this.faceSwitch = faceSwitch; this.headBar = headBar; this.labeledLayout = labeledLayout; this.recyclerLabel = recyclerLabel; this.recyclerUnLabel = recyclerUnLabel; this.refreshLayout = refreshLayout; this.switchLayout = switchLayout; this.titleLabel = titleLabel; this.titleUnLabel = titleUnLabel; this.unlabeledLayout = unlabeledLayout; this.viewAllLabel = viewAllLabel; this.viewAllUnLabel = viewAllUnLabel; }
    /**
     * When attach is true the inflated view is added to parent after inflation. When it is false
     * the caller is responsible for attaching it.
     */
    public static FragmentFaceRecognitionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) { View v=inflater.inflate(LayoutResources.fragment_face_recognition, parent, false); if(attach) parent.addView(v); return bind(v); }
    /**
     * Each lookup runs only if the previous one succeeded, in the order faceSwitch, headBar,
     * labeledLayout, recyclerLabel, recyclerUnLabel, refreshLayout, switchLayout, titleLabel,
     * titleUnLabel, unlabeledLayout, viewAllLabel, viewAllUnLabel. If, say, titleLabel is missing,
     * the chain stops there with id still equal to ViewIds.titleLabel. The message then names that
     * view, and the three later ids are never checked.
     */
    public static FragmentFaceRecognitionBinding bind(View v) { int id=ViewIds.faceSwitch; SwitchCompat s=(SwitchCompat) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(s!=null){ id=ViewIds.headBar; View head=androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(head!=null){ HeaderBarBinding b=HeaderBarBinding.bind(head); id=ViewIds.labeledLayout; ConstraintLayout labeled=(ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(labeled!=null){ id=ViewIds.recyclerLabel; RecyclerView recyclerLabel=(RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(recyclerLabel!=null){ id=ViewIds.recyclerUnLabel; RecyclerView recyclerUnLabel=(RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(recyclerUnLabel!=null){ id=ViewIds.refreshLayout; SwipeRefreshLayout refresh=(SwipeRefreshLayout) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(refresh!=null){ id=ViewIds.switchLayout; ConstraintLayout switchLayout=(ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(switchLayout!=null){ id=ViewIds.titleLabel; TextView titleLabel=(TextView) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(titleLabel!=null){ id=ViewIds.titleUnLabel; TextView titleUnLabel=(TextView) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(titleUnLabel!=null){ id=ViewIds.unlabeledLayout; ConstraintLayout unlabeled=(ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(unlabeled!=null){ id=ViewIds.viewAllLabel; TextView viewAllLabel=(TextView) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(viewAllLabel!=null){ id=ViewIds.viewAllUnLabel; TextView viewAllUnLabel=(TextView) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(viewAllUnLabel!=null) return new FragmentFaceRecognitionBinding((ConstraintLayout)v,s,b,labeled,recyclerLabel,recyclerUnLabel,refresh,switchLayout,titleLabel,titleUnLabel,unlabeled,viewAllLabel,viewAllUnLabel);} } } } } } } } } } } throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(id)); }
    /**
     * Returns the same ConstraintLayout that bind received as v.
     */
    public ConstraintLayout getRoot(){return root;}
}
