/*
 * Binds a screen layout into one object: a RecyclerView, an included navigation bar, a save button
 * and a text view. inflate builds the tree and calls bind, which resolves the four children in
 * order. It constructs the instance only if all exist and otherwise throws a NullPointerException
 * naming the first absent ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class RingtoneUploadBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final RecyclerView listRv;

  @NonNull
  public final NavigationBarBinding navigationBar;

  @NonNull
  public final MaterialButton saveBtn;

  @NonNull
  public final TextView text;

  public RingtoneUploadBinding(@NonNull ConstraintLayout root, @NonNull RecyclerView listRv,
      @NonNull NavigationBarBinding navigationBar, @NonNull MaterialButton saveBtn,
      @NonNull TextView text) {
    this.root = root;
    this.listRv = listRv;
    this.navigationBar = navigationBar;
    this.saveBtn = saveBtn;
    this.text = text;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static RingtoneUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout parameters. When attachToParent is true the view is added
    // afterwards, which needs a non-null parent.
    View root = inflater.inflate(com.belvivik.android.store.LayoutResources.fragment_ringtone_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RingtoneUploadBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before every search lets a break carry the missing view's ID out of the block.
    // list_rv is checked first, so if it is absent nothing else is examined.
    missingId: {
      id = ViewIds.list_rv;
      RecyclerView listRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (listRv == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.save_btn;
      MaterialButton saveBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      // The last lookup; passing it means all four children exist.
      id = ViewIds.text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new RingtoneUploadBinding((ConstraintLayout) rootView, listRv, binding_navigationBar,
          saveBtn, text);
    }
    // Only a break reaches here; the ID's resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
