/*
 * Binds the twelve required views of R.layout.fragment_reboot_device, among them a
 * LottieAnimationView, two ImageViews, two ConstraintLayouts named step2 and step3, several
 * TextViews and two MaterialButtons. inflate creates the tree and passes it to bind. bind fetches
 * each id in a fixed order, casts it to its field type and hands all of them to the constructor.
 * No field here is a nested binding; each one is a direct view. The first id with no view ends
 * bind with a NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.R;

public final class RebootDeviceBinding {
  public final ConstraintLayout rootView;

  public final LottieAnimationView chimeLoading;

  public final ImageView closeBtn;

  public final ImageView failIV;

  public final TextView messageStep2TV;

  public final TextView messageStep3TV;

  public final MaterialButton moreBtn;

  /**
   * A plain View with no cast in bind, so any view type under status_bar_placeholder is accepted.
   */
  public final View statusBarPlaceholder;

  public final ConstraintLayout step2;

  public final ConstraintLayout step3;

  public final TextView text1;

  public final TextView titleStep3TV;

  public final MaterialButton updateBtnStep2;

  /**
   * Assigns references only; bind is what guarantees none of them is null.
   */
  public RebootDeviceBinding(ConstraintLayout rootView,
      LottieAnimationView chimeLoading, ImageView closeBtn,
      ImageView failIV, TextView messageStep2TV, TextView messageStep3TV,
      MaterialButton moreBtn, View statusBarPlaceholder,
      ConstraintLayout step2, ConstraintLayout step3, TextView text1,
      TextView titleStep3TV, MaterialButton updateBtnStep2) {
    this.rootView = rootView;
    this.chimeLoading = chimeLoading;
    this.closeBtn = closeBtn;
    this.failIV = failIV;
    this.messageStep2TV = messageStep2TV;
    this.messageStep3TV = messageStep3TV;
    this.moreBtn = moreBtn;
    this.statusBarPlaceholder = statusBarPlaceholder;
    this.step2 = step2;
    this.step3 = step3;
    this.text1 = text1;
    this.titleStep3TV = titleStep3TV;
    this.updateBtnStep2 = updateBtnStep2;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static RebootDeviceBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated against parent for layout params but left detached; addView below attaches it only
    // when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_reboot_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * chimeLoading is checked first and updateBtnStep2 last; when several views are missing, only
   * the earliest one in this order is reported.
   */
  public static RebootDeviceBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.chimeLoading;
      LottieAnimationView chimeLoading = (LottieAnimationView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (chimeLoading == null) {
        break missingId;
      }

      // Snake-case ids such as close_btn and status_bar_placeholder map to the camelCase fields
      // closeBtn and statusBarPlaceholder, while ids like failIV keep their spelling.
      id = R.id.close_btn;
      ImageView closeBtn = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.failIV;
      ImageView failIV = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (failIV == null) {
        break missingId;
      }

      id = R.id.messageStep2TV;
      TextView messageStep2TV = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (messageStep2TV == null) {
        break missingId;
      }

      id = R.id.messageStep3TV;
      TextView messageStep3TV = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (messageStep3TV == null) {
        break missingId;
      }

      id = R.id.moreBtn;
      MaterialButton moreBtn = (MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (moreBtn == null) {
        break missingId;
      }

      id = R.id.status_bar_placeholder;
      View statusBarPlaceholder = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (statusBarPlaceholder == null) {
        break missingId;
      }

      id = R.id.step2;
      ConstraintLayout step2 = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = R.id.step3;
      ConstraintLayout step3 = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (step3 == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.titleStep3TV;
      TextView titleStep3TV = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleStep3TV == null) {
        break missingId;
      }

      id = R.id.updateBtnStep2;
      MaterialButton updateBtnStep2 = (MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (updateBtnStep2 == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root passed to bind is not a ConstraintLayout, even
      // after all twelve lookups succeed.
      return new RebootDeviceBinding((ConstraintLayout) rootView, chimeLoading, closeBtn, failIV,
          messageStep2TV, messageStep3TV, moreBtn, statusBarPlaceholder, step2, step3, text1,
          titleStep3TV, updateBtnStep2);
    }
    // Example: for a tree that lacks only moreBtn, the first five checks pass and the break leaves
    // id = R.id.moreBtn, so the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
