/*
 * Binds the views of the LayoutResources.fragment_network_diagnosis layout to typed final fields.
 * inflate builds the tree and passes the root to bind. bind resolves each required id in order,
 * wraps the included navigation bar view in a NavigationBarBinding, and throws on the first
 * missing id. The object is constructed only when every lookup succeeds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class NetworkDiagnosisBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final RecyclerView infoListRv;

    /**
     * A LottieAnimationView from the Lottie library, held as a field like any other view.
     */
    @NonNull
    public final LottieAnimationView iv;

    @NonNull
    public final RecyclerView listRv;

    /**
     * A nested binding over the view found under the navigation_bar id, not that view itself.
     */
    @NonNull
    public final NavigationBarBinding navigationBar;

    @NonNull
    public final TextView signalHistoryTv;

    @NonNull
    public final MaterialButton startBtn;

    @NonNull
    public final TextView titleTv;

    /**
     * Arguments are positional; infoListRv and listRv share a type, so swapping them compiles but
     * binds the wrong lists.
     */
    public NetworkDiagnosisBinding(@NonNull ConstraintLayout root, @NonNull RecyclerView infoListRv,
            @NonNull LottieAnimationView iv, @NonNull RecyclerView listRv,
            @NonNull NavigationBarBinding navigationBar, @NonNull TextView signalHistoryTv,
            @NonNull MaterialButton startBtn, @NonNull TextView titleTv) {
        this.root = root;
        this.infoListRv = infoListRv;
        this.iv = iv;
        this.listRv = listRv;
        this.navigationBar = navigationBar;
        this.signalHistoryTv = signalHistoryTv;
        this.startBtn = startBtn;
        this.titleTv = titleTv;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static NetworkDiagnosisBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params while attachToRoot stays false, so bind receives the
        // layout root rather than the parent.
        View root = inflater.inflate(LayoutResources.fragment_network_diagnosis, parent, false);
        // Requires a non-null parent; with a null parent, addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NetworkDiagnosisBinding bind(@NonNull View rootView) {
        int id;
        // Each null lookup breaks out of this block with id still naming that view; reaching the
        // end means a view was missing.
        missingId: {
            // Ids use snake_case entries while fields use camelCase, so info_list_rv fills
            // infoListRv.
            id = ViewIds.info_list_rv;
            RecyclerView infoListRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (infoListRv == null) {
                break missingId;
            }

            id = ViewIds.iv;
            // Throws ClassCastException if the view under this id is not a LottieAnimationView.
            LottieAnimationView iv = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
            if (iv == null) {
                break missingId;
            }

            id = ViewIds.list_rv;
            RecyclerView listRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (listRv == null) {
                break missingId;
            }

            id = ViewIds.navigation_bar;
            View navigationBar = ViewBindings.findChildViewById(rootView, id);
            if (navigationBar == null) {
                break missingId;
            }
            // Reached only after the navigation bar view was found.
            NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

            id = ViewIds.signalHistoryTv;
            TextView signalHistoryTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (signalHistoryTv == null) {
                break missingId;
            }

            id = ViewIds.start_btn;
            MaterialButton startBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (startBtn == null) {
                break missingId;
            }

            id = ViewIds.title_tv;
            TextView titleTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleTv == null) {
                break missingId;
            }

            // The root cast happens after all children were found, so a wrong root type is
            // reported only once no child is missing.
            return new NetworkDiagnosisBinding((ConstraintLayout) rootView, infoListRv, iv, listRv,
                    binding_navigationBar, signalHistoryTv, startBtn, titleTv);
        }
        // Turns the failing numeric id into its package:id/entry name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
