/*
 * Binds the pairing screen's views: a header bar bound as a nested layout, a hint list and texts,
 * a loading view and animation, and a continue button. inflate builds the tree from the layout
 * resource, and bind resolves each child by id in a fixed order. bind either returns a binding
 * with every field set or throws, naming the first id it could not find. Nothing is shared between
 * instances beyond the views they reference.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.R;
import com.belvivik.android.store.widget.HintRecyclerView;
import com.belvivik.android.store.widget.LoadingView;

import androidx.viewbinding.ViewBindings;

public final class PairWiringBinding {
  public final ConstraintLayout rootView;

  /**
   * Declared as LoadingView, so the view found under connectIV must be of that type or the cast in
   * bind throws.
   */
  public final LoadingView connectIv;

  public final MaterialButton continueBtn;

  /**
   * A nested binding over the included header bar layout rather than a raw view.
   */
  public final HeaderBarBinding headBar;

  public final HintRecyclerView hintRv;

  public final TextView hintText;

  public final TextView hintTv;

  public final ConstraintLayout layoutPairing;

  public final LottieAnimationView loadingLottie;

  public final TextView text;

  public final TextView wuukHeadLine;

  public PairWiringBinding(ConstraintLayout rootView, LoadingView connectIv,
      MaterialButton continueBtn, HeaderBarBinding headBar,
      HintRecyclerView hintRv, TextView hintText, TextView hintTv,
      ConstraintLayout layoutPairing, LottieAnimationView loadingLottie,
      TextView text, TextView wuukHeadLine) {
    this.rootView = rootView;
    this.connectIv = connectIv;
    this.continueBtn = continueBtn;
    this.headBar = headBar;
    this.hintRv = hintRv;
    this.hintText = hintText;
    this.hintTv = hintTv;
    this.layoutPairing = layoutPairing;
    this.loadingLottie = loadingLottie;
    this.text = text;
    this.wuukHeadLine = wuukHeadLine;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PairWiringBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself. It returns the layout root, which bind
    // requires, while the parent, if any, still shapes the root's layout params.
    View root = inflater.inflate(R.layout.fragment_y0110_pair_wiring_11, parent, false);
    if (attachToParent) {
      // Manual attachment. parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout. Every child must exist beneath it with the declared type,
   * or bind fails with an exception.
   */
  public static PairWiringBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.connectIV;
      LoadingView connectIv = (LoadingView) ViewBindings.findChildViewById(rootView, id);
      if (connectIv == null) {
        break missingId;
      }

      id = R.id.continue_Btn;
      MaterialButton continueBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = R.id.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // HeaderBarBinding.bind may throw on its own missing views before the remaining lookups here
      // run, so its message would name an id from the header layout.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = R.id.hintRv;
      HintRecyclerView hintRv = (HintRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (hintRv == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.hintTv;
      TextView hintTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hintTv == null) {
        break missingId;
      }

      id = R.id.layout_pairing;
      ConstraintLayout layoutPairing = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutPairing == null) {
        break missingId;
      }

      id = R.id.loading_lottie;
      LottieAnimationView loadingLottie = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (loadingLottie == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.wuukHeadLine;
      TextView wuukHeadLine = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (wuukHeadLine == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed. The root cast is the last check that can fail.
      return new PairWiringBinding((ConstraintLayout) rootView, connectIv, continueBtn,
          binding_headBar, hintRv, hintText, hintTv, layoutPairing, loadingLottie, text,
          wuukHeadLine);
    }
    // For example, if only loading_lottie is missing, id still holds that id when control leaves
    // the block, and its resource name completes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
