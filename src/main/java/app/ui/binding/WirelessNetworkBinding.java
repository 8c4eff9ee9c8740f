/*
 * Gives typed access to the views of a network credentials screen: two plain editable fields for
 * the name and the password, hint and choice labels, a container, a button, a status-bar spacer
 * and a generic text view. inflate creates the tree and calls bind. bind looks up all eight
 * children in order, stopping at the first missing one and throwing with its resource name. There
 * is no nested binding, so every field is a direct view reference.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class WirelessNetworkBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView chooseTv;

  @NonNull
  public final TextView hintTv;

  @NonNull
  public final LinearLayout layout;

  /**
   * A Material text input used for the password, while wifiNameTv below is a plain EditText; each
   * id must resolve to its own type.
   */
  @NonNull
  public final TextInputEditText passwordEt;

  @NonNull
  public final View statusBarPlaceholder;

  @NonNull
  public final MaterialButton switchBtn;

  @NonNull
  public final TextView text;

  /**
   * Despite the Tv suffix, this is typed as EditText, so the child must be editable for the cast
   * in bind to pass.
   */
  @NonNull
  public final EditText wifiNameTv;

  /**
   * Values are stored positionally; several TextView parameters share a type, so argument order in
   * bind must stay aligned with this list.
   */
  public WirelessNetworkBinding(@NonNull ConstraintLayout rootView,
                                @NonNull TextView chooseTv, @NonNull TextView hintTv,
                                @NonNull LinearLayout layout, @NonNull TextInputEditText passwordEt,
                                @NonNull View statusBarPlaceholder, @NonNull MaterialButton switchBtn,
                                @NonNull TextView text, @NonNull EditText wifiNameTv) {
    this.rootView = rootView;
    this.chooseTv = chooseTv;
    this.hintTv = hintTv;
    this.layout = layout;
    this.passwordEt = passwordEt;
    this.statusBarPlaceholder = statusBarPlaceholder;
    this.switchBtn = switchBtn;
    this.text = text;
    this.wifiNameTv = wifiNameTv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WirelessNetworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created unattached, and parent, when given, only shapes its layout parameters.
    View root = inflater.inflate(com.belvivik.android.store.LayoutResources.fragment_wireless_network, parent, false);
    // parent must be non-null when this flag is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WirelessNetworkBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view so its id can be reported.
    int id;
    missingId: {
      id = com.belvivik.android.store.ViewIds.chooseTv;
      TextView chooseTv = ViewBindings.findChildViewById(rootView, id);
      if (chooseTv == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.hintTv;
      TextView hintTv = ViewBindings.findChildViewById(rootView, id);
      if (hintTv == null) {
        break missingId;
      }

      // The id named layout is looked up like any other child and must resolve to a LinearLayout.
      id = com.belvivik.android.store.ViewIds.layout;
      LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.passwordEt;
      TextInputEditText passwordEt = ViewBindings.findChildViewById(rootView, id);
      if (passwordEt == null) {
        break missingId;
      }

      // Kept as a plain View, so any view type with this id satisfies the lookup.
      id = com.belvivik.android.store.ViewIds.status_bar_placeholder;
      View statusBarPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (statusBarPlaceholder == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.switchBtn;
      MaterialButton switchBtn = ViewBindings.findChildViewById(rootView, id);
      if (switchBtn == null) {
        break missingId;
      }

      // For example, if the first six lookups succeed and text is absent, id holds text and
      // wifiNameTv is never searched.
      id = com.belvivik.android.store.ViewIds.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = com.belvivik.android.store.ViewIds.wifiNameTv;
      EditText wifiNameTv = ViewBindings.findChildViewById(rootView, id);
      if (wifiNameTv == null) {
        break missingId;
      }

      // The root itself is cast, so the layout's outermost element must be a ConstraintLayout.
      return new WirelessNetworkBinding((ConstraintLayout) rootView, chooseTv, hintTv, layout,
          passwordEt, statusBarPlaceholder, switchBtn, text, wifiNameTv);
    }
    // Resolves the failed numeric id to its resource name, so the exception message names the view
    // instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
