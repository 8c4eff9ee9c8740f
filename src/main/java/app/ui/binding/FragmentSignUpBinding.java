/*
 * Binds the fragment_sign_up layout. inflate creates the tree without attaching it and calls bind.
 * bind resolves eight required views by id and wraps the navigation_bar view in a
 * NavigationBarBinding. It returns the filled holder or throws a NullPointerException naming the
 * first missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

/** View binding for the {@code fragment_sign_up} layout. */
public final class FragmentSignUpBinding {
    public final ConstraintLayout root;
    public final TextInputLayout emailLayout;
    public final TextInputLayout passwordLayout;
    public final TextInputEditText emailEt;
    /**
     * Built by NavigationBarBinding.bind from the view with id navigation_bar, not the raw view
     * itself.
     */
    public final NavigationBarBinding navigationBar;
    public final TextInputEditText passwordEt;
    public final android.widget.TextView signUp;
    public final MaterialButton signUpBtn;
    /**
     * Bound from the text_view id; like signUp, it is a TextView.
     */
    public final android.widget.TextView textView;
    /**
     * navigationBar sits between emailEt and passwordEt in the parameter list, matching the order
     * in which bind passes them. The two TextInputEditText parameters have the same type, so
     * exchanging them would compile unnoticed.
     */
    public FragmentSignUpBinding(ConstraintLayout root, TextInputLayout emailLayout, TextInputLayout passwordLayout, TextInputEditText emailEt, NavigationBarBinding navigationBar, TextInputEditText passwordEt, android.widget.TextView signUp, MaterialButton signUpBtn, android.widget.TextView textView) { this.root=root; this.emailLayout=emailLayout; this.passwordLayout=passwordLayout; this.emailEt=emailEt; this.navigationBar=navigationBar; this.passwordEt=passwordEt; this.signUp=signUp; this.signUpBtn=signUpBtn; this.textView=textView; }
    /**
     * Inflation never attaches the view to parent itself; addView is called only when attach is
     * true.
     */
    public static FragmentSignUpBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach){View v=inflater.inflate(LayoutResources.fragment_sign_up,parent,false); if(attach)parent.addView(v); return bind(v);} 
    /**
     * The order is cv_email, cv_password, email_et, navigation_bar, password_et, sign_up,
     * sign_up_btn, text_view. The navigation bar binding is created as soon as its view is found,
     * before the later lookups. It is therefore built even when a later view is missing and the
     * method throws.
     */
    public static FragmentSignUpBinding bind(View v){int id=ViewIds.cv_email; TextInputLayout email=(TextInputLayout) androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(email!=null){ id=ViewIds.cv_password; TextInputLayout password=(TextInputLayout)androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(password!=null){ id=ViewIds.email_et; TextInputEditText emailEt=(TextInputEditText)androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(emailEt!=null){ id=ViewIds.navigation_bar; View nav=androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(nav!=null){ NavigationBarBinding navBinding=NavigationBarBinding.bind(nav); id=ViewIds.password_et; TextInputEditText pass=(TextInputEditText)androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(pass!=null){ id=ViewIds.sign_up; android.widget.TextView signUp=(android.widget.TextView)androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(signUp!=null){ id=ViewIds.sign_up_btn; MaterialButton signUpBtn=(MaterialButton)androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(signUpBtn!=null){ id=ViewIds.text_view; android.widget.TextView tv=(android.widget.TextView)androidx.viewbinding.ViewBindings.findChildViewById(v,id); if(tv!=null) return new FragmentSignUpBinding((ConstraintLayout)v, email,password,emailEt,navBinding,pass,signUp,signUpBtn,tv);} } } } } } } throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(id)); }
    public ConstraintLayout getRoot(){return root;}
}
