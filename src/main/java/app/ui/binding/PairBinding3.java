/*
 * Binds a small pairing screen layout to typed fields: a loading indicator, a continue button, a
 * heading, a container layout and an included header bar. inflate creates the tree and calls bind,
 * which resolves each id in turn and throws on the first one missing. The header bar view is
 * passed on to its own binding class before the remaining ids are checked.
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
import com.belvivik.android.store.R;
import com.belvivik.android.store.widget.LoadingView;

public final class PairBinding3 {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A LoadingView widget from the app, looked up like any platform view; its resource id is
   * spelled connectIV.
   */
  @NonNull
  public final LoadingView connectIv;

  @NonNull
  public final MaterialButton continueBtn;

  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final ConstraintLayout layoutPairing;

  /**
   * Filled from the view with id R.id.wuukHeadLine; the field name does not follow the resource
   * name.
   */
  @NonNull
  public final TextView headLine;

  public PairBinding3(@NonNull ConstraintLayout rootView, @NonNull LoadingView connectIv,
      @NonNull MaterialButton continueBtn, @NonNull HeaderBarBinding headBar,
      @NonNull ConstraintLayout layoutPairing, @NonNull TextView headLine) {
    this.rootView = rootView;
    this.connectIv = connectIv;
    this.continueBtn = continueBtn;
    this.headBar = headBar;
    this.layoutPairing = layoutPairing;
    this.headLine = headLine;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PairBinding3 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies layout parameters here. When attachToParent is true, parent must be
    // non-null for the addView call below.
    View root = inflater.inflate(R.layout.fragment_y0510_pair_55, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PairBinding3 bind(@NonNull View rootView) {
    int id;
    // id always holds the id being looked up, so a break leaves it naming the missing view for the
    // error below.
    missingId: {
      id = R.id.connectIV;
      LoadingView connectIv = ViewBindings.findChildViewById(rootView, id);
      if (connectIv == null) {
        break missingId;
      }

      // The resource id is continue_Btn, with an underscore, although the field is continueBtn.
      id = R.id.continue_Btn;
      MaterialButton continueBtn = ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = R.id.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // Wrapping happens right after the lookup, so the header's own binding is built before
      // layout_pairing and the heading are searched.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = R.id.layout_pairing;
      ConstraintLayout layoutPairing = ViewBindings.findChildViewById(rootView, id);
      if (layoutPairing == null) {
        break missingId;
      }

      id = R.id.wuukHeadLine;
      TextView headLine = ViewBindings.findChildViewById(rootView, id);
      if (headLine == null) {
        break missingId;
      }

      return new PairBinding3((ConstraintLayout) rootView, connectIv, continueBtn,
          binding_headBar, layoutPairing, headLine);
    }
    // For example, if the heading alone is missing, id holds R.id.wuukHeadLine and the message
    // ends with "id/wuukHeadLine".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
