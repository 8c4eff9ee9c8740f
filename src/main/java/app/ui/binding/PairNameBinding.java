/*
 * Gives typed access to a naming form: an included header bar, a continue button, a text input
 * with its wrapping layout, a remaining-count label, a suggestion title and six suggestion text
 * views. inflate creates the tree and passes it to bind. bind resolves all fourteen children in a
 * fixed order and aborts at the first absent one, throwing with that id's name. Callers get either
 * a binding with every field set or no binding at all.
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

public final class PairNameBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton continueBtn;

  /**
   * A separate container from layoutDeviceName; both are looked up independently and both must
   * exist.
   */
  @NonNull
  public final ConstraintLayout emailAddressLayout;

  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final ConstraintLayout layoutDeviceName;

  @NonNull
  public final TextView nameRemaining;

  @NonNull
  public final TextView nameSuggestTitle;

  /**
   * suggest1 through suggest6 are six individually required views. If the layout held only five,
   * bind would fail on suggest6 rather than leave it null.
   */
  @NonNull
  public final TextView suggest1;

  @NonNull
  public final TextView suggest2;

  @NonNull
  public final TextView suggest3;

  @NonNull
  public final TextView suggest4;

  @NonNull
  public final TextView suggest5;

  @NonNull
  public final TextView suggest6;

  /**
   * The editable field itself, distinct from userEmailHint, which is the Material layout wrapping
   * it.
   */
  @NonNull
  public final TextInputEditText userEmail;

  @NonNull
  public final TextInputLayout userEmailHint;

  /**
   * Parameters mirror the fields one to one and in order. Many share the TextView type, so a
   * reordered call would compile and cross views without any error.
   */
  public PairNameBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton continueBtn,
                         @NonNull ConstraintLayout emailAddressLayout, @NonNull HeaderBarBinding headBar,
                         @NonNull ConstraintLayout layoutDeviceName, @NonNull TextView nameRemaining,
                         @NonNull TextView nameSuggestTitle, @NonNull TextView suggest1,
                         @NonNull TextView suggest2, @NonNull TextView suggest3,
                         @NonNull TextView suggest4, @NonNull TextView suggest5,
                         @NonNull TextView suggest6, @NonNull TextInputEditText userEmail,
                         @NonNull TextInputLayout userEmailHint) {
    this.rootView = rootView;
    this.continueBtn = continueBtn;
    this.emailAddressLayout = emailAddressLayout;
    this.headBar = headBar;
    this.layoutDeviceName = layoutDeviceName;
    this.nameRemaining = nameRemaining;
    this.nameSuggestTitle = nameSuggestTitle;
    this.suggest1 = suggest1;
    this.suggest2 = suggest2;
    this.suggest3 = suggest3;
    this.suggest4 = suggest4;
    this.suggest5 = suggest5;
    this.suggest6 = suggest6;
    this.userEmail = userEmail;
    this.userEmailHint = userEmailHint;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PairNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent for layout parameters but false for attaching, so the root is
    // attached at most once, by addView below.
    View root = inflater.inflate(com.belvivik.android.store.LayoutResources.fragment_y0510_pair_6, parent, false);
    // parent must be non-null whenever this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PairNameBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view so its id can be reported.
    int id;
    missingId: {
      id = com.belvivik.android.store.ViewIds.continueBtn;
      MaterialButton continueBtn = ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.emailAddressLayout;
      ConstraintLayout emailAddressLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailAddressLayout == null) {
        break missingId;
      }

      // The header is found as a plain view first so a missing include is reported by id before
      // any nested binding is attempted.
      id = com.belvivik.android.store.ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // The nested binding, not the raw view, is what the headBar field stores.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = com.belvivik.android.store.ViewIds.layout_deviceName;
      ConstraintLayout layoutDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (layoutDeviceName == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.nameRemaining;
      TextView nameRemaining = ViewBindings.findChildViewById(rootView, id);
      if (nameRemaining == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.name_suggest_title;
      TextView nameSuggestTitle = ViewBindings.findChildViewById(rootView, id);
      if (nameSuggestTitle == null) {
        break missingId;
      }

      // The six suggestion lookups run in numeric order. If suggest3 were missing, the message
      // would name suggest3 and suggest4 to suggest6 would not be searched.
      id = com.belvivik.android.store.ViewIds.suggest1;
      TextView suggest1 = ViewBindings.findChildViewById(rootView, id);
      if (suggest1 == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.suggest2;
      TextView suggest2 = ViewBindings.findChildViewById(rootView, id);
      if (suggest2 == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.suggest3;
      TextView suggest3 = ViewBindings.findChildViewById(rootView, id);
      if (suggest3 == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.suggest4;
      TextView suggest4 = ViewBindings.findChildViewById(rootView, id);
      if (suggest4 == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.suggest5;
      TextView suggest5 = ViewBindings.findChildViewById(rootView, id);
      if (suggest5 == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.suggest6;
      TextView suggest6 = ViewBindings.findChildViewById(rootView, id);
      if (suggest6 == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.userEmail;
      // The generic lookup casts on assignment, so a plain EditText with this id would throw
      // ClassCastException instead of the missing-view error.
      TextInputEditText userEmail = ViewBindings.findChildViewById(rootView, id);
      if (userEmail == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.userEmailHint;
      TextInputLayout userEmailHint = ViewBindings.findChildViewById(rootView, id);
      if (userEmailHint == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new PairNameBinding((ConstraintLayout) rootView, continueBtn, emailAddressLayout,
          binding_headBar, layoutDeviceName, nameRemaining, nameSuggestTitle, suggest1, suggest2,
          suggest3, suggest4, suggest5, suggest6, userEmail, userEmailHint);
    }
    // At this point id holds the single lookup that returned null, because each check breaks out
    // before id is reassigned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
