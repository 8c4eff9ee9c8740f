/*
 * Inflates or wraps the layout referenced by LayoutResources.fragment_y0110_pair_power_3 and
 * gathers its continue button, header bar, image, setup container and two text views into one
 * object of public final fields. inflate creates the root and passes it to bind. bind resolves
 * each child by id in a fixed order and binds the header bar through HeaderBarBinding. It throws a
 * NullPointerException naming the first id it cannot find.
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

import androidx.viewbinding.ViewBindings;

public final class PairPowerBinding2 {
    public final ConstraintLayout rootLayout;

    public final MaterialButton continueBtn;

    public final HeaderBarBinding headBar;

    public final ImageView ivImage;

    public final ConstraintLayout layoutSetup;

    public final TextView messageTv;

    public final TextView titleTv;

    public PairPowerBinding2(ConstraintLayout rootLayout,
            MaterialButton continueBtn,
            HeaderBarBinding headBar,
            ImageView ivImage,
            ConstraintLayout layoutSetup,
            TextView messageTv,
            TextView titleTv) {
        this.rootLayout = rootLayout;
        this.continueBtn = continueBtn;
        this.headBar = headBar;
        this.ivImage = ivImage;
        this.layoutSetup = layoutSetup;
        this.messageTv = messageTv;
        this.titleTv = titleTv;
    }

    public ConstraintLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Inflating with attachToRoot false lets parent supply layout parameters without attaching the
     * view. The view is added by hand only when attachToParent is true, so parent must be non-null
     * in that case.
     */
    public static PairPowerBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        int resourceId = LayoutResources.fragment_y0110_pair_power_3;
        View view = inflater.inflate(resourceId, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static PairPowerBinding2 bind(View rootView) {
        // Each lookup records its id first, so a missing view can be reported by resource name.
        int id;
        // Every failed lookup breaks out of this labeled block to the throw below, with id still
        // holding the constant that was not found.
        missingId: {
            id = ViewIds.continueBtn;
          MaterialButton continueBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
          if (continueBtn == null) {
              break missingId;
          }

          id = ViewIds.headBar;
          View headBar = ViewBindings.findChildViewById(rootView, id);
          if (headBar == null) {
              break missingId;
          }
          // The header bar is bound as a nested layout right after it is found, so any exception
          // from HeaderBarBinding.bind propagates before iv_image is looked up.
          HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

          id = ViewIds.iv_image;
          ImageView ivImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
          if (ivImage == null) {
              break missingId;
          }

          id = ViewIds.layout_setup;
          ConstraintLayout layoutSetup = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
          if (layoutSetup == null) {
              break missingId;
          }

          // The views under ViewIds.text and ViewIds.tv_title become the messageTv and titleTv
          // fields. The constructor takes them by position, so swapping these two TextView
          // arguments would still compile.
          id = ViewIds.text;
          TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
          if (text == null) {
              break missingId;
          }

          id = ViewIds.tv_title;
          TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
          if (tvTitle == null) {
              break missingId;
          }

          return new PairPowerBinding2((ConstraintLayout) rootView, continueBtn, binding_headBar,
              ivImage, layoutSetup, text, tvTitle);
        }
        // Because lookups stop at the first miss, if both iv_image and layout_setup are absent,
        // only iv_image's resource name is reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
