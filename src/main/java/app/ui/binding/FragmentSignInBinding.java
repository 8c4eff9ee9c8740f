/*
 * Binds the fragment_sign_in layout. inflate creates the view tree without attaching it and passes
 * it to bind. bind finds eight required views by id: the email and password input layouts and
 * fields, plus the reset, sign-in and sign-up controls. It either returns a full holder or throws
 * a NullPointerException naming the first view not found.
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
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

/** View binding for the {@code fragment_sign_in} layout. */
public final class FragmentSignInBinding {
    public final ConstraintLayout root;
    /**
     * Found under the id cv_email; the matching password layout uses cv_password.
     */
    public final TextInputLayout emailLayout;
    public final TextInputLayout passwordLayout;
    public final TextInputEditText emailEt;
    public final TextInputEditText passwordEt;
    public final MaterialButton resetPasswordBtn;
    /**
     * A plain TextView from the sign_in id, distinct from the signInBtn button found under
     * sign_in_btn.
     */
    public final android.widget.TextView signIn;
    public final MaterialButton signInBtn;
    public final MaterialButton signUpBtn;
    /**
     * Arguments are stored by position. emailLayout and passwordLayout share a type, as do emailEt
     * and passwordEt, so swapping either pair compiles but binds each field to the other view.
     */
    public FragmentSignInBinding(ConstraintLayout root, TextInputLayout emailLayout, TextInputLayout passwordLayout, TextInputEditText emailEt, TextInputEditText passwordEt, MaterialButton resetPasswordBtn, android.widget.TextView signIn, MaterialButton signInBtn, MaterialButton signUpBtn) { this.root = root; this.emailLayout = emailLayout; this.passwordLayout = passwordLayout; this.emailEt = emailEt; this.passwordEt = passwordEt; this.resetPasswordBtn = resetPasswordBtn; this.signIn = signIn; this.signInBtn = signInBtn; this.signUpBtn = signUpBtn; }
    public static FragmentSignInBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) { View v = inflater.inflate(LayoutResources.fragment_sign_in, parent, false); if (attach) parent.addView(v); return bind(v); }
    /**
     * Lookups go cv_email, cv_password, email_et, password_et, reset_password_btn, sign_in,
     * sign_in_btn, sign_up_btn, and id is updated before each so the throw reports the one that
     * failed. For example, a missing password_et leaves the last four views unchecked and the
     * message names password_et.
     */
    public static FragmentSignInBinding bind(View v) { int id=ViewIds.cv_email; TextInputLayout emailLayout=(TextInputLayout) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(emailLayout!=null){ id=ViewIds.cv_password; TextInputLayout passwordLayout=(TextInputLayout) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(passwordLayout!=null){ id=ViewIds.email_et; TextInputEditText emailEt=(TextInputEditText) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(emailEt!=null){ id=ViewIds.password_et; TextInputEditText passwordEt=(TextInputEditText) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(passwordEt!=null){ id=ViewIds.reset_password_btn; MaterialButton reset=(MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(reset!=null){ id=ViewIds.sign_in; TextView signIn=(TextView) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(signIn!=null){ id=ViewIds.sign_in_btn; MaterialButton signIn2=(MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(signIn2!=null){ id=ViewIds.sign_up_btn; MaterialButton signUp=(MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(signUp!=null) return new FragmentSignInBinding((ConstraintLayout)v, emailLayout,passwordLayout,emailEt,passwordEt,reset,signIn,signIn2,signUp);} } } } } } } throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(id)); }
    public ConstraintLayout getRoot(){return root;}
}
