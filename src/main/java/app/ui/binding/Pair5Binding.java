/*
 * Binds the views of one screen layout into a single object: a card, a video view, two buttons, an
 * included header bar, a container, two text views and an image view. inflate builds the tree and
 * calls bind. bind resolves nine children in a fixed order and turns the header view into a
 * HeaderBarBinding. It constructs the instance only when every lookup succeeds and otherwise
 * throws a NullPointerException with the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class Pair5Binding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final MaterialButton continueBtn;

  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final ConstraintLayout layoutQr;

  @NonNull
  public final MaterialButton moreBtn;

  @NonNull
  public final VideoView videoView;

  /**
   * Filled from the wuukBodyQRCode ID. The field names here differ from the resource IDs, so
   * search by ID when tracing this view in the layout; the same holds for headlineQrCode and
   * qrCodeTv.
   */
  @NonNull
  public final TextView bodyQrCode;

  @NonNull
  public final TextView headlineQrCode;

  /**
   * Typed as ImageView and found under wuukQRCodeTV. bind casts to ImageView, so a TextView at
   * that ID fails with ClassCastException.
   */
  @NonNull
  public final ImageView qrCodeTv;

  public Pair5Binding(@NonNull ConstraintLayout root, @NonNull CardView cardView,
      @NonNull MaterialButton continueBtn, @NonNull HeaderBarBinding headBar,
      @NonNull ConstraintLayout layoutQr, @NonNull MaterialButton moreBtn,
      @NonNull VideoView videoView, @NonNull TextView bodyQrCode,
      @NonNull TextView headlineQrCode, @NonNull ImageView qrCodeTv) {
    this.root = root;
    this.cardView = cardView;
    this.continueBtn = continueBtn;
    this.headBar = headBar;
    this.layoutQr = layoutQr;
    this.moreBtn = moreBtn;
    this.videoView = videoView;
    this.bodyQrCode = bodyQrCode;
    this.headlineQrCode = headlineQrCode;
    this.qrCodeTv = qrCodeTv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static Pair5Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Layout parameters come from parent when it is non-null. The manual addView for
    // attachToParent true requires parent to be non-null.
    View root = inflater.inflate(com.belvivik.android.store.LayoutResources.fragment_y0510_pair_5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Pair5Binding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its ID to id before searching, so a break reports the first absent view.
    // For example, with cardView and continueBtn present and headBar absent, the third step breaks
    // and the message names headBar.
    missingId: {
      id = ViewIds.cardView;
      CardView cardView = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = ViewIds.continueBtn;
      MaterialButton continueBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // The header view is wrapped before the remaining lookups, so HeaderBarBinding.bind runs
      // even when a later view turns out to be missing.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.layout_QR;
      ConstraintLayout layoutQr = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutQr == null) {
        break missingId;
      }

      id = ViewIds.moreBtn;
      MaterialButton moreBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (moreBtn == null) {
        break missingId;
      }

      id = ViewIds.videoView;
      VideoView videoView = (VideoView) ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = ViewIds.wuukBodyQRCode;
      TextView bodyQrCode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bodyQrCode == null) {
        break missingId;
      }

      id = ViewIds.wuukHeadLineQRCode;
      TextView headlineQrCode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headlineQrCode == null) {
        break missingId;
      }

      id = ViewIds.wuukQRCodeTV;
      ImageView qrCodeTv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (qrCodeTv == null) {
        break missingId;
      }

      // Only reached when all nine lookups passed. rootView is cast, not searched, so a root of
      // another class throws ClassCastException here.
      return new Pair5Binding((ConstraintLayout) rootView, cardView, continueBtn, binding_headBar,
          layoutQr, moreBtn, videoView, bodyQrCode, headlineQrCode, qrCodeTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
