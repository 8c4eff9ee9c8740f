/*
 * Binds a password-entry screen layout to typed fields: a nested header binding, a headline, a
 * wifi-name row, a continue button, a TextInputEditText, and its surrounding container and title.
 * inflate builds the tree from LayoutResources.fragment_y0510_pair_4 and passes it to bind. bind
 * looks up each id in order, takes the root itself as the content layout, and throws a
 * NullPointerException naming the first id it cannot find. Both rootView and contentLayout end up
 * referring to the same ConstraintLayout object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

/**
 * The binding keeps references only; callers read input from passwordInput and attach listeners
 * themselves.
 */
public final class PairBinding2 {
  /**
   * Same object as contentLayout, because bind passes that one variable for both parameters.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final TextView headLine;

  @NonNull
  public final LinearLayout layoutWifiName;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final MaterialButton passContinueButton;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final ConstraintLayout passwordLayout;

  @NonNull
  public final TextView passwordTitle;

  /**
   * Two ConstraintLayout parameters come first and two more follow later, so their positions must
   * match the call in bind; a swap would compile silently.
   */
  public PairBinding2(@NonNull ConstraintLayout rootView, @NonNull HeaderBarBinding headBar,
      @NonNull TextView headLine, @NonNull LinearLayout layoutWifiName,
      @NonNull ConstraintLayout contentLayout, @NonNull MaterialButton passContinueButton,
      @NonNull TextInputEditText passwordInput, @NonNull ConstraintLayout passwordLayout,
      @NonNull TextView passwordTitle) {
    this.rootView = rootView;
    this.headBar = headBar;
    this.headLine = headLine;
    this.layoutWifiName = layoutWifiName;
    this.contentLayout = contentLayout;
    this.passContinueButton = passContinueButton;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.passwordTitle = passwordTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PairBinding2 inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching keeps root as the inflated layout, so the cast to
    // ConstraintLayout in bind applies to it and not to parent.
    View root = inflater.inflate(LayoutResources.fragment_y0510_pair_4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PairBinding2 bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id naming the view that was absent.
    missingId: {
      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // The header view is a nested layout; its binding is built by HeaderBarBinding.bind and
      // stored in place of the raw view.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.headLine;
      TextView headLine = ViewBindings.findChildViewById(rootView, id);
      if (headLine == null) {
        break missingId;
      }

      id = ViewIds.layout_wifiName;
      LinearLayout layoutWifiName = ViewBindings.findChildViewById(rootView, id);
      if (layoutWifiName == null) {
        break missingId;
      }

      // The root view itself serves as the content layout.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      // By this point rootView has already been cast to ConstraintLayout, so a root of another
      // class fails with ClassCastException before this and the remaining ids are checked.
      id = ViewIds.passContinueBtn;
      MaterialButton passContinueButton = ViewBindings.findChildViewById(rootView, id);
      if (passContinueButton == null) {
        break missingId;
      }

      id = ViewIds.password;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = ViewIds.passwordLayout;
      ConstraintLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = ViewIds.passwordTitle;
      TextView passwordTitle = ViewBindings.findChildViewById(rootView, id);
      if (passwordTitle == null) {
        break missingId;
      }

      // contentLayout is passed twice, once as the root and once as the content field, so
      // getRoot() returns the same object as the contentLayout field.
      return new PairBinding2(contentLayout, binding_headBar, headLine, layoutWifiName,
          contentLayout, passContinueButton, passwordInput, passwordLayout, passwordTitle);
    }
    // Example: if password is missing, the break happens with id = ViewIds.password, and the
    // message carries that entry's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
