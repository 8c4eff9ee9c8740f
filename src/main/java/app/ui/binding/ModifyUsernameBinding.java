/*
 * Binds the username-editing screen: an input field inside its text input layout, a tip label, a
 * save button and an included navigation bar. inflate builds the tree from the layout resource and
 * passes its root to bind. bind looks up each child in order and builds the binding, or throws
 * naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belvivik.android.store.R;

import androidx.viewbinding.ViewBindings;

public final class ModifyUsernameBinding {
  public final ConstraintLayout rootView;

  public final TextView inputTipTv;

  /**
   * A nested binding for the included navigation bar layout. Its own views are reached through
   * this object.
   */
  public final NavigationBarBinding navigationBar;

  public final MaterialButton saveBtn;

  public final TextInputLayout usernameCv;

  /**
   * The editable field. usernameCv is its surrounding text input layout and is looked up
   * separately.
   */
  public final TextInputEditText usernameEt;

  public ModifyUsernameBinding(ConstraintLayout rootView, TextView inputTipTv,
      NavigationBarBinding navigationBar, MaterialButton saveBtn,
      TextInputLayout usernameCv, TextInputEditText usernameEt) {
    this.rootView = rootView;
    this.inputTipTv = inputTipTv;
    this.navigationBar = navigationBar;
    this.saveBtn = saveBtn;
    this.usernameCv = usernameCv;
    this.usernameEt = usernameEt;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ModifyUsernameBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated without letting the inflater attach, so the view handed to bind is the layout root
    // itself. A null parent combined with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fragment_modify_username, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ModifyUsernameBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.input_tip_tv;
      TextView inputTipTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (inputTipTv == null) {
        break missingId;
      }

      id = R.id.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // The included bar is bound as soon as it is found, so its internal lookups run before
      // save_btn and the input views are checked.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = R.id.save_btn;
      MaterialButton saveBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.username_cv;
      TextInputLayout usernameCv = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (usernameCv == null) {
        break missingId;
      }

      id = R.id.username_et;
      TextInputEditText usernameEt = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (usernameEt == null) {
        break missingId;
      }

      // Reached only when every lookup, including the navigation bar's nested bind, has succeeded.
      return new ModifyUsernameBinding((ConstraintLayout) rootView, inputTipTv,
          binding_navigationBar, saveBtn, usernameCv, usernameEt);
    }
    // The resource name comes from whichever id was assigned last before the break. For example, a
    // missing username_et produces a message with its full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
