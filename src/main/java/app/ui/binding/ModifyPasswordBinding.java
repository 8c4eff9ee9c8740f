/*
 * Gives typed access to the five views of the change-password layout, taking its layout and ids
 * from R directly. inflate passes the new root to bind. bind looks up the two buttons and three
 * input fields and returns a binding only when all are present, otherwise throwing with the name
 * of the first id not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.belvivik.android.store.R;

import androidx.viewbinding.ViewBindings;

/**
 * Views of the change-password layout: the current password, the new one twice, save and reset.
 */
public final class ModifyPasswordBinding {
  public final ConstraintLayout rootView;

  public final Button btnResetPassword;

  public final Button btnSave;

  public final TextInputEditText etNewPassword;

  public final TextInputEditText etOldPassword1;

  public final TextInputEditText etOldPassword2;

  /**
   * Public, so a binding can be built from views already held; bind is the path that checks that
   * none is null.
   */
  public ModifyPasswordBinding(ConstraintLayout rootView, Button btnResetPassword, Button btnSave,
      TextInputEditText etNewPassword, TextInputEditText etOldPassword1,
      TextInputEditText etOldPassword2) {
    this.rootView = rootView;
    this.btnResetPassword = btnResetPassword;
    this.btnSave = btnSave;
    this.etNewPassword = etNewPassword;
    this.etOldPassword1 = etOldPassword1;
    this.etOldPassword2 = etOldPassword2;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ModifyPasswordBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so the root gets layout params from the parent
    // without being added twice when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_modify_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ModifyPasswordBinding bind(View rootView) {
    int id;
    // Lookups run in field order, btn_reset_password first and et_old_password_2 last; a break
    // leaves id at the view that failed.
    missingId: {
      id = R.id.btn_reset_password;
      Button btnResetPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnResetPassword == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.et_new_password;
      TextInputEditText etNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (etNewPassword == null) {
        break missingId;
      }

      id = R.id.et_old_password_1;
      TextInputEditText etOldPassword1 = ViewBindings.findChildViewById(rootView, id);
      if (etOldPassword1 == null) {
        break missingId;
      }

      id = R.id.et_old_password_2;
      TextInputEditText etOldPassword2 = ViewBindings.findChildViewById(rootView, id);
      if (etOldPassword2 == null) {
        break missingId;
      }

      return new ModifyPasswordBinding((ConstraintLayout) rootView, btnResetPassword, btnSave,
          etNewPassword, etOldPassword1, etOldPassword2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
