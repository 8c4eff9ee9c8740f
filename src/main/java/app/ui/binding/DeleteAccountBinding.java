/*
 * Binds the required views of R.layout.fragment_delete_account: a MaterialButton, a password
 * TextInputLayout with its TextInputEditText, and an included navigation bar wrapped in a
 * NavigationBarBinding. inflate builds the tree and passes it to bind. bind checks btn_save,
 * cv_password, et_password and navigation_bar in that order and throws at the first one not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belvivik.android.store.R;

public final class DeleteAccountBinding {
  public final ConstraintLayout rootView;

  public final MaterialButton btnSave;

  public final TextInputLayout cvPassword;

  public final TextInputEditText etPassword;

  /**
   * A nested binding made from the navigation_bar include, not a plain view.
   */
  public final NavigationBarBinding navigationBar;

  public DeleteAccountBinding(ConstraintLayout rootView, MaterialButton btnSave,
      TextInputLayout cvPassword, TextInputEditText etPassword,
      NavigationBarBinding navigationBar) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.cvPassword = cvPassword;
    this.etPassword = etPassword;
    this.navigationBar = navigationBar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent supplies layout params while the root stays detached; the root is added only when
   * attachToParent is true, which then needs a non-null parent.
   */
  public static DeleteAccountBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_delete_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DeleteAccountBinding bind(View rootView) {
    int id;
    // Example: if cv_password is missing, id still holds R.id.cv_password at the break, so the
    // exception names it even when et_password is missing too.
    missingId: {
      id = R.id.btn_save;
      MaterialButton btnSave = (MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.cv_password;
      TextInputLayout cvPassword = (TextInputLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (cvPassword == null) {
        break missingId;
      }

      id = R.id.et_password;
      TextInputEditText etPassword = (TextInputEditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.navigation_bar;
      View navigationBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      // rootView must be a ConstraintLayout or this cast throws ClassCastException.
      return new DeleteAccountBinding((ConstraintLayout) rootView, btnSave, cvPassword, etPassword,
          binding_navigationBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
