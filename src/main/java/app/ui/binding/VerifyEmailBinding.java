/*
 * Binds an email verification screen layout to typed fields: a CustomInputView for the code, a tip
 * text, a resend button, and a nested navigation bar binding. inflate builds the tree from
 * LayoutResources.fragment_verify_email and hands it to bind. bind resolves the four ids in order
 * and builds the binding only if all of them are found. Otherwise it throws a NullPointerException
 * naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.widget.CustomInputView;

public final class VerifyEmailBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CustomInputView captchaInput;

  @NonNull
  public final TextView emailTipText;

  @NonNull
  public final MaterialButton resendButton;

  @NonNull
  public final NavigationBarBinding navigationBar;

  /**
   * The parameter order puts navigationBar before resendButton, unlike the field order; bind
   * passes arguments in this parameter order, and the distinct types stop a swap from compiling.
   */
  public VerifyEmailBinding(@NonNull ConstraintLayout rootView, @NonNull CustomInputView captchaInput,
      @NonNull TextView emailTipText, @NonNull NavigationBarBinding navigationBar,
      @NonNull MaterialButton resendButton) {
    this.rootView = rootView;
    this.captchaInput = captchaInput;
    this.emailTipText = emailTipText;
    this.navigationBar = navigationBar;
    this.resendButton = resendButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerifyEmailBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.fragment_verify_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerifyEmailBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block with id still set to the view that was missing,
    // skipping the constructor.
    missingId: {
      id = ViewIds.captcha_et;
      CustomInputView captchaInput = ViewBindings.findChildViewById(rootView, id);
      if (captchaInput == null) {
        break missingId;
      }

      id = ViewIds.email_tip_tv;
      TextView emailTipText = ViewBindings.findChildViewById(rootView, id);
      if (emailTipText == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // The nested navigation bar view is wrapped by NavigationBarBinding.bind before resend_btn
      // is checked.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.resend_btn;
      MaterialButton resendButton = ViewBindings.findChildViewById(rootView, id);
      if (resendButton == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout runs only after all four lookups have succeeded.
      return new VerifyEmailBinding((ConstraintLayout) rootView, captchaInput, emailTipText,
          binding_navigationBar, resendButton);
    }
    // getResourceName turns the int id into its package:type/entry name, e.g. the resend_btn entry
    // when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
