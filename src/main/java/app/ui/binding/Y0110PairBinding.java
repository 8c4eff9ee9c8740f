/*
 * Binds the views of LayoutResources.fragment_y0110_pair_0: an included header wrapped in a
 * HeaderBarBinding, two ConstraintLayout groups and three TextViews. inflate builds the tree and
 * bind looks each child up by id in order. bind returns an instance only when all six are found.
 * The first missing id makes bind throw a NullPointerException carrying that id's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class Y0110PairBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Holds the header's own binding, so its children are reached through this object rather than by
   * id.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  /**
   * powerItem, powerTv, wiringItem and wiringTv are looked up independently from the root. bind
   * does not check that a TextView sits inside any particular group.
   */
  @NonNull
  public final ConstraintLayout powerItem;

  @NonNull
  public final TextView powerTv;

  @NonNull
  public final TextView text;

  @NonNull
  public final ConstraintLayout wiringItem;

  @NonNull
  public final TextView wiringTv;

  public Y0110PairBinding(@NonNull ConstraintLayout rootView, @NonNull HeaderBarBinding headBar,
      @NonNull ConstraintLayout powerItem, @NonNull TextView powerTv, @NonNull TextView text,
      @NonNull ConstraintLayout wiringItem, @NonNull TextView wiringTv) {
    this.rootView = rootView;
    this.headBar = headBar;
    this.powerItem = powerItem;
    this.powerTv = powerTv;
    this.text = text;
    this.wiringItem = wiringItem;
    this.wiringTv = wiringTv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Y0110PairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done below rather than by the inflater. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(LayoutResources.fragment_y0110_pair_0, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Y0110PairBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    // If wiringItem is absent, the header, powerItem, powerTv and text are resolved first. The
    // break then leaves id as ViewIds.wiringItem, and wiringTv is never looked up.
    missingId: {
      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // The header is bound before the remaining lookups. If HeaderBarBinding.bind throws, none of
      // the views after it are searched for.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.powerItem;
      ConstraintLayout powerItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (powerItem == null) {
        break missingId;
      }

      id = ViewIds.powerTv;
      TextView powerTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (powerTv == null) {
        break missingId;
      }

      id = ViewIds.text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = ViewIds.wiringItem;
      ConstraintLayout wiringItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (wiringItem == null) {
        break missingId;
      }

      id = ViewIds.wiringTv;
      TextView wiringTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (wiringTv == null) {
        break missingId;
      }

      // This line is reached only when all six lookups succeed. The root must be a
      // ConstraintLayout for the cast.
      return new Y0110PairBinding((ConstraintLayout) rootView, binding_headBar, powerItem, powerTv,
          text, wiringItem, wiringTv);
    }
    // The resource name of the id left from the failed step is put into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
