/*
 * Binds a password reset form to typed fields: an email input layout with its edit text, a title,
 * a reset button and an included navigation bar. inflate creates the view tree and hands it to
 * bind. bind finds each child by id in order, builds a nested binding for the navigation bar, and
 * throws a NullPointerException naming the first missing id. Callers read the final fields
 * afterward; no lookups happen after bind returns.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belvivik.android.store.R;

public final class ResetPasswordBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The TextInputLayout that wraps the email field; emailEt is looked up on its own from the root
   * rather than through this wrapper.
   */
  @NonNull
  public final TextInputLayout cvEmail;

  @NonNull
  public final TextInputEditText emailEt;

  /**
   * Nested binding built from the included view with id R.id.navigation_bar.
   */
  @NonNull
  public final NavigationBarBinding navigationBar;

  @NonNull
  public final TextView pwdTitle;

  @NonNull
  public final MaterialButton resetBtn;

  public ResetPasswordBinding(@NonNull ConstraintLayout rootView, @NonNull TextInputLayout cvEmail,
      @NonNull TextInputEditText emailEt, @NonNull NavigationBarBinding navigationBar,
      @NonNull TextView pwdTitle, @NonNull MaterialButton resetBtn) {
    this.rootView = rootView;
    this.cvEmail = cvEmail;
    this.emailEt = emailEt;
    this.navigationBar = navigationBar;
    this.pwdTitle = pwdTitle;
    this.resetBtn = resetBtn;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and, if asked, added to parent by hand. A null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fragment_reset_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResetPasswordBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each search lets the failure path after the block report exactly the first
    // view not found.
    missingId: {
      id = R.id.cv_email;
      TextInputLayout cvEmail = ViewBindings.findChildViewById(rootView, id);
      if (cvEmail == null) {
        break missingId;
      }

      id = R.id.email_et;
      TextInputEditText emailEt = ViewBindings.findChildViewById(rootView, id);
      if (emailEt == null) {
        break missingId;
      }

      id = R.id.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // The nested binding is created before pwd_title and reset_btn are searched, so its setup
      // runs even if a later lookup fails.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = R.id.pwd_title;
      TextView pwdTitle = ViewBindings.findChildViewById(rootView, id);
      if (pwdTitle == null) {
        break missingId;
      }

      id = R.id.reset_btn;
      MaterialButton resetBtn = ViewBindings.findChildViewById(rootView, id);
      if (resetBtn == null) {
        break missingId;
      }

      // Casting assumes the layout root is a ConstraintLayout; another root type throws
      // ClassCastException here.
      return new ResetPasswordBinding((ConstraintLayout) rootView, cvEmail, emailEt,
          binding_navigationBar, pwdTitle, resetBtn);
    }
    // For example, if only reset_btn is absent, four lookups succeed, id stays R.id.reset_btn, and
    // the message ends with "id/reset_btn".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
