/*
 * Gives typed references to the views of the fragment_camera_pair4 layout. inflate builds the tree
 * and hands its root to bind, which looks up ten required children by id in a fixed order and
 * wraps the header view in a HeaderBarBinding. bind then either returns a binding holding all of
 * them or throws, naming the first id it could not find. Every field is final and set once in the
 * constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.widget.LoadingView;

public final class CameraPair4Binding {
  /**
   * The layout root itself, which bind gets by casting the view it was given; getRoot returns this
   * same object.
   */
  public final ConstraintLayout rootView;

  public final LoadingView connectIV;

  public final MaterialButton continueBtn;

  public final Group group;

  /**
   * Holds a nested binding rather than a raw view: bind passes the found header view to
   * HeaderBarBinding.bind and keeps the result.
   */
  public final HeaderBarBinding headBar;

  public final ConstraintLayout layoutSetup;

  public final ImageView pairingFailIV;

  public final ConstraintLayout step2;

  public final TextView subCententStep2;

  public final TextView subTitleStep2;

  public final TextView titleStep2;

  public CameraPair4Binding(ConstraintLayout rootView, LoadingView connectIV,
      MaterialButton continueBtn, Group group, HeaderBarBinding headBar,
      ConstraintLayout layoutSetup, ImageView pairingFailIV,
      ConstraintLayout step2, TextView subCententStep2,
      TextView subTitleStep2, TextView titleStep2) {
    this.rootView = rootView;
    this.connectIV = connectIV;
    this.continueBtn = continueBtn;
    this.group = group;
    this.headBar = headBar;
    this.layoutSetup = layoutSetup;
    this.pairingFailIV = pairingFailIV;
    this.step2 = step2;
    this.subCententStep2 = subCententStep2;
    this.subTitleStep2 = subTitleStep2;
    this.titleStep2 = titleStep2;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToParent forced to false, so the parent only supplies layout parameters,
   * then adds the root by hand when asked; parent must be non-null whenever attachToParent is
   * true, because addView is called on it.
   */
  public static CameraPair4Binding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.fragment_camera_pair4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Stops at the first missing view: each step writes its id into id before searching, so when a
   * null result breaks out of the labeled block, id still names the view that was absent.
   */
  public static CameraPair4Binding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.connectIV;
      LoadingView connectIV = ViewBindings.findChildViewById(rootView, id);
      if (connectIV == null) {
        break missingId;
      }

      id = ViewIds.continueBtn;
      MaterialButton continueBtn = ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = ViewIds.group;
      Group group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // Reached only after headBar is known to be non-null, so the nested binding is never built
      // on a missing view.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.layout_setup;
      ConstraintLayout layoutSetup = ViewBindings.findChildViewById(rootView, id);
      if (layoutSetup == null) {
        break missingId;
      }

      id = ViewIds.pairingFailIV;
      ImageView pairingFailIV = ViewBindings.findChildViewById(rootView, id);
      if (pairingFailIV == null) {
        break missingId;
      }

      id = ViewIds.step2;
      ConstraintLayout step2 = ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = ViewIds.subCententStep2;
      TextView subCententStep2 = ViewBindings.findChildViewById(rootView, id);
      if (subCententStep2 == null) {
        break missingId;
      }

      id = ViewIds.subTitleStep2;
      TextView subTitleStep2 = ViewBindings.findChildViewById(rootView, id);
      if (subTitleStep2 == null) {
        break missingId;
      }

      id = ViewIds.titleStep2;
      TextView titleStep2 = ViewBindings.findChildViewById(rootView, id);
      if (titleStep2 == null) {
        break missingId;
      }

      // Every lookup has succeeded here; the cast throws ClassCastException if bind was handed a
      // root that is not a ConstraintLayout.
      return new CameraPair4Binding((ConstraintLayout) rootView, connectIV, continueBtn, group,
          binding_headBar, layoutSetup, pairingFailIV, step2, subCententStep2, subTitleStep2,
          titleStep2);
    }
    // Reached only through a break. For example, if connectIV and continueBtn are found but group
    // is not, id holds ViewIds.group and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
