/*
 * Gives typed access to the power step layout: two buttons and the included header bar. inflate
 * creates the layout and hands the root to bind. bind finds bottom_content, continueBtn and
 * headBar, wraps headBar in a HeaderBarBinding and builds the binding, otherwise throwing with the
 * missing id's name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

/**
 * Binding for fragment_y0110_pair_power_5 (power step 5A: continue, or the other power option at
 * the bottom).
 */
public final class PairPowerBinding3 {
  public final ConstraintLayout rootView;

  /**
   * Bound from the bottom_content id, so the field name and the layout id differ.
   */
  public final MaterialButton bottomContent;

  public final MaterialButton continueBtn;

  public final HeaderBarBinding headBar;

  public PairPowerBinding3(ConstraintLayout rootView, MaterialButton bottomContent,
      MaterialButton continueBtn, HeaderBarBinding headBar) {
    this.rootView = rootView;
    this.bottomContent = bottomContent;
    this.continueBtn = continueBtn;
    this.headBar = headBar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PairPowerBinding3 inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so the parent's layout params apply; attachToParent true also needs a
    // non-null parent for addView.
    View root = inflater.inflate(LayoutResources.fragment_y0110_pair_power_5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Views are checked in field order; the first missing one is reported. */
  public static PairPowerBinding3 bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.bottom_content;
      MaterialButton bottomContent = ViewBindings.findChildViewById(rootView, id);
      if (bottomContent == null) {
        break missingId;
      }

      id = ViewIds.continueBtn;
      MaterialButton continueBtn = ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // Reached only once headBar was found, so the header binding is never made from null.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      return new PairPowerBinding3((ConstraintLayout) rootView, bottomContent, continueBtn,
          binding_headBar);
    }
    // id still holds whichever lookup failed, for example headBar when only the header is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
