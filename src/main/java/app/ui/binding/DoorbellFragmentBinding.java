/*
 * Holds typed references to the child views of the doorbell fragment layout, so callers can reach
 * them without repeated id lookups. inflate builds the view tree from
 * LayoutResources.fragment_doorbell, attaches it to a parent if asked, and hands the root to bind.
 * bind looks up each child by its ViewIds entry, casts it to the field's type and passes all of
 * them to the constructor, which stores them in public final fields. The included header is
 * wrapped in its own HeaderBarBinding. If any child is absent, bind stops at the first missing one
 * in its lookup order and throws with that id's resource name, so it never returns a partly filled
 * binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.widget.LoadingView;

import androidx.viewbinding.ViewBindings;

/**
 * Instances are fixed holders. Every field is final and assigned once in the constructor, so a
 * binding stays tied to the one view tree it was built from. Inflating again yields a new binding
 * with new view references, and the old binding keeps pointing at the old views.
 */
public final class DoorbellFragmentBinding {
  /**
   * Top view of the layout, and the value getRoot returns. bind receives it as a plain View and
   * casts it to ConstraintLayout. If the layout's top element changes type, this field, the
   * constructor parameter and that cast must change together, or bind throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton actionCheckBtn;

  @NonNull
  public final ImageView bgIV;

  @NonNull
  public final LottieAnimationView closeChime2;

  @NonNull
  public final Button connectAp;

  @NonNull
  public final ConstraintLayout connectFailLayout;

  /**
   * Typed as LoadingView from the store widget package. bind casts the found view to this class,
   * so the layout element must be this class or a subclass of it.
   */
  @NonNull
  public final LoadingView connectIV;

  @NonNull
  public final Button connectWifi;

  @NonNull
  public final MaterialButton continueBtn;

  @NonNull
  public final MaterialButton continueOtherBtn;

  @NonNull
  public final MaterialButton exitBtn;

  /**
   * Holds the binding of an included layout, not a view. bind finds the included root by
   * ViewIds.headBar and passes it to HeaderBarBinding.bind, so the header's own children are
   * reached through this object rather than through fields of this class.
   */
  @NonNull
  public final HeaderBarBinding headBar;

  @NonNull
  public final TextView headLine42;

  @NonNull
  public final ImageView ivStep2;

  /**
   * Looked up under ViewIds.layout_setup, which is spelled differently from this field's name.
   * Renaming either side needs the lookup in bind updated by hand, because nothing links the two
   * names.
   */
  @NonNull
  public final ConstraintLayout layoutSetup;

  @NonNull
  public final LottieAnimationView loadingProgress;

  @NonNull
  public final TextView messageTV;

  @NonNull
  public final MaterialButton moreBtn;

  /**
   * Holds the edit field itself, not a TextInputLayout wrapper around it. Among the three text
   * fields (name, password, wifiName), only the Wi-Fi name field also has its wrapper bound,
   * through wifiNameParent.
   */
  @NonNull
  public final TextInputEditText name;

  @NonNull
  public final TextView nameRemaining;

  @NonNull
  public final MaterialButton pairFail1Btn;

  @NonNull
  public final MaterialButton pairFail3Btn;

  @NonNull
  public final MaterialButton pairFail4Btn;

  @NonNull
  public final ImageView pairingFailIV;

  @NonNull
  public final MaterialButton passContinueBtn;

  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final ConstraintLayout passwordLayout;

  @NonNull
  public final TextView passwordTitle;

  @NonNull
  public final ImageView pressSendSignal;

  @NonNull
  public final ImageView pressSendSignal1;

  @NonNull
  public final ImageView pressSendSignal2;

  @NonNull
  public final ImageView qrCodeIV;

  /**
   * Held only as a reference. This class sets no refresh listener and no refresh state on it.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final ConstraintLayout step1;

  @NonNull
  public final ConstraintLayout step2;

  @NonNull
  public final ConstraintLayout step3;

  @NonNull
  public final ConstraintLayout step31QRCode;

  @NonNull
  public final ConstraintLayout step32QRCode;

  /**
   * One of four step containers typed LinearLayout, the others being step42, step6 and step9; the
   * remaining step containers are ConstraintLayout. bind casts each one to its declared type, so
   * changing an element's class in the layout needs this field, the constructor parameter and the
   * cast in bind changed together.
   */
  @NonNull
  public final LinearLayout step4;

  @NonNull
  public final ConstraintLayout step41;

  @NonNull
  public final TextView step41Body;

  @NonNull
  public final TextView step41Title;

  @NonNull
  public final LinearLayout step42;

  @NonNull
  public final ConstraintLayout step43;

  @NonNull
  public final ConstraintLayout step43QRCode;

  /**
   * Typed LottieAnimationView, like closeChime2 and loadingProgress, not ImageView. bind casts the
   * view found under ViewIds.step43QRCodeIV to this type.
   */
  @NonNull
  public final LottieAnimationView step43QRCodeIV;

  @NonNull
  public final ConstraintLayout step5;

  @NonNull
  public final LinearLayout step6;

  @NonNull
  public final ConstraintLayout step7;

  @NonNull
  public final ConstraintLayout step8;

  @NonNull
  public final LinearLayout step9;

  @NonNull
  public final ConstraintLayout stepQRCodeFull;

  @NonNull
  public final TextView subTitleStep1;

  @NonNull
  public final TextView subTitleStep2;

  @NonNull
  public final TextView subTitleStep3;

  @NonNull
  public final TextView subTitleStep31QRCode;

  @NonNull
  public final TextView subTitleStep32QRCode;

  @NonNull
  public final TextView subTitleStep7;

  @NonNull
  public final TextView subTitleStep8;

  @NonNull
  public final TextView titleStep1;

  @NonNull
  public final TextView titleStep2;

  @NonNull
  public final TextView titleStep3;

  @NonNull
  public final TextView titleStep31QRCode;

  @NonNull
  public final TextView titleStep32QRCode;

  @NonNull
  public final TextView titleStep7;

  @NonNull
  public final TextView titleStep8;

  @NonNull
  public final TextView titleTV;

  /**
   * Only the view is held here. Nothing in this class creates a player or attaches one to it, and
   * the same goes for videoStep9.
   */
  @NonNull
  public final PlayerView videoStep1;

  @NonNull
  public final PlayerView videoStep9;

  @NonNull
  public final Button voiceListener;

  @NonNull
  public final MaterialButton wifiContinueBtn;

  @NonNull
  public final TextView wifiFailHint;

  @NonNull
  public final TextInputEditText wifiName;

  @NonNull
  public final ConstraintLayout wifiNameLayout;

  /**
   * The TextInputLayout wrapper, bound under its own id separately from the wifiName edit field it
   * contains.
   */
  @NonNull
  public final TextInputLayout wifiNameParent;

  @NonNull
  public final TextView wifiNameTitle;

  /**
   * This class sets neither an adapter nor a layout manager on the list. It only stores the
   * reference that bind found.
   */
  @NonNull
  public final RecyclerView wifiRecyclerView;

  /**
   * This field and the six device fields after it are filled from ViewIds entries with a different
   * prefix (wuukBody, wuukBody43 and so on) rather than names that match the fields. A search for
   * the field name will not find its layout id.
   */
  @NonNull
  public final TextView deviceBody;

  @NonNull
  public final TextView deviceBody43;

  @NonNull
  public final TextView deviceBody43QRCode;

  @NonNull
  public final TextView deviceHeadLine;

  @NonNull
  public final TextView deviceHeadLine43;

  @NonNull
  public final TextView deviceHeadLine43QRCode;

  /**
   * Declared as ImageView. bind casts the view found under ViewIds.wuukQRCodeTV to ImageView, so
   * the layout element must be an image view.
   */
  @NonNull
  public final ImageView deviceQRCodeTV;

  /**
   * Stores each argument in the field of the same name, without checks. The parameter order must
   * match the argument list that bind passes. Many neighbouring parameters share a type, for
   * example the long run of TextView titles and subtitles. Swapping two of them in either place
   * still compiles but wires the wrong view to a field, so any change here must be mirrored in
   * that call.
   */
  public DoorbellFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton actionCheckBtn, @NonNull ImageView bgIV,
      @NonNull LottieAnimationView closeChime2, @NonNull Button connectAp,
      @NonNull ConstraintLayout connectFailLayout, @NonNull LoadingView connectIV,
      @NonNull Button connectWifi, @NonNull MaterialButton continueBtn,
      @NonNull MaterialButton continueOtherBtn, @NonNull MaterialButton exitBtn,
      @NonNull HeaderBarBinding headBar, @NonNull TextView headLine42, @NonNull ImageView ivStep2,
      @NonNull ConstraintLayout layoutSetup, @NonNull LottieAnimationView loadingProgress,
      @NonNull TextView messageTV, @NonNull MaterialButton moreBtn,
      @NonNull TextInputEditText name, @NonNull TextView nameRemaining,
      @NonNull MaterialButton pairFail1Btn, @NonNull MaterialButton pairFail3Btn,
      @NonNull MaterialButton pairFail4Btn, @NonNull ImageView pairingFailIV,
      @NonNull MaterialButton passContinueBtn, @NonNull TextInputEditText password,
      @NonNull ConstraintLayout passwordLayout, @NonNull TextView passwordTitle,
      @NonNull ImageView pressSendSignal, @NonNull ImageView pressSendSignal1,
      @NonNull ImageView pressSendSignal2, @NonNull ImageView qrCodeIV,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull ConstraintLayout step1,
      @NonNull ConstraintLayout step2, @NonNull ConstraintLayout step3,
      @NonNull ConstraintLayout step31QRCode, @NonNull ConstraintLayout step32QRCode,
      @NonNull LinearLayout step4, @NonNull ConstraintLayout step41, @NonNull TextView step41Body,
      @NonNull TextView step41Title, @NonNull LinearLayout step42,
      @NonNull ConstraintLayout step43, @NonNull ConstraintLayout step43QRCode,
      @NonNull LottieAnimationView step43QRCodeIV, @NonNull ConstraintLayout step5,
      @NonNull LinearLayout step6, @NonNull ConstraintLayout step7,
      @NonNull ConstraintLayout step8, @NonNull LinearLayout step9,
      @NonNull ConstraintLayout stepQRCodeFull, @NonNull TextView subTitleStep1,
      @NonNull TextView subTitleStep2, @NonNull TextView subTitleStep3,
      @NonNull TextView subTitleStep31QRCode, @NonNull TextView subTitleStep32QRCode,
      @NonNull TextView subTitleStep7, @NonNull TextView subTitleStep8,
      @NonNull TextView titleStep1, @NonNull TextView titleStep2, @NonNull TextView titleStep3,
      @NonNull TextView titleStep31QRCode, @NonNull TextView titleStep32QRCode,
      @NonNull TextView titleStep7, @NonNull TextView titleStep8, @NonNull TextView titleTV,
      @NonNull PlayerView videoStep1, @NonNull PlayerView videoStep9, @NonNull Button voiceListener,
      @NonNull MaterialButton wifiContinueBtn, @NonNull TextView wifiFailHint,
      @NonNull TextInputEditText wifiName, @NonNull ConstraintLayout wifiNameLayout,
      @NonNull TextInputLayout wifiNameParent, @NonNull TextView wifiNameTitle,
      @NonNull RecyclerView wifiRecyclerView, @NonNull TextView deviceBody,
      @NonNull TextView deviceBody43, @NonNull TextView deviceBody43QRCode,
      @NonNull TextView deviceHeadLine, @NonNull TextView deviceHeadLine43,
      @NonNull TextView deviceHeadLine43QRCode, @NonNull ImageView deviceQRCodeTV) {
    // The @NonNull annotations are not enforced at run time. A null passed by a caller other than
    // bind would be stored as is, and would only fail when a field is first used.
    this.rootView = rootView;
    this.actionCheckBtn = actionCheckBtn;
    this.bgIV = bgIV;
    this.closeChime2 = closeChime2;
    this.connectAp = connectAp;
    this.connectFailLayout = connectFailLayout;
    this.connectIV = connectIV;
    this.connectWifi = connectWifi;
    this.continueBtn = continueBtn;
    this.continueOtherBtn = continueOtherBtn;
    this.exitBtn = exitBtn;
    this.headBar = headBar;
    this.headLine42 = headLine42;
    this.ivStep2 = ivStep2;
    this.layoutSetup = layoutSetup;
    this.loadingProgress = loadingProgress;
    this.messageTV = messageTV;
    this.moreBtn = moreBtn;
    this.name = name;
    this.nameRemaining = nameRemaining;
    this.pairFail1Btn = pairFail1Btn;
    this.pairFail3Btn = pairFail3Btn;
    this.pairFail4Btn = pairFail4Btn;
    this.pairingFailIV = pairingFailIV;
    this.passContinueBtn = passContinueBtn;
    this.password = password;
    this.passwordLayout = passwordLayout;
    this.passwordTitle = passwordTitle;
    this.pressSendSignal = pressSendSignal;
    this.pressSendSignal1 = pressSendSignal1;
    this.pressSendSignal2 = pressSendSignal2;
    this.qrCodeIV = qrCodeIV;
    this.refreshLayout = refreshLayout;
    this.step1 = step1;
    this.step2 = step2;
    this.step3 = step3;
    this.step31QRCode = step31QRCode;
    this.step32QRCode = step32QRCode;
    this.step4 = step4;
    this.step41 = step41;
    this.step41Body = step41Body;
    this.step41Title = step41Title;
    this.step42 = step42;
    this.step43 = step43;
    this.step43QRCode = step43QRCode;
    this.step43QRCodeIV = step43QRCodeIV;
    this.step5 = step5;
    this.step6 = step6;
    this.step7 = step7;
    this.step8 = step8;
    this.step9 = step9;
    this.stepQRCodeFull = stepQRCodeFull;
    this.subTitleStep1 = subTitleStep1;
    this.subTitleStep2 = subTitleStep2;
    this.subTitleStep3 = subTitleStep3;
    this.subTitleStep31QRCode = subTitleStep31QRCode;
    this.subTitleStep32QRCode = subTitleStep32QRCode;
    this.subTitleStep7 = subTitleStep7;
    this.subTitleStep8 = subTitleStep8;
    this.titleStep1 = titleStep1;
    this.titleStep2 = titleStep2;
    this.titleStep3 = titleStep3;
    this.titleStep31QRCode = titleStep31QRCode;
    this.titleStep32QRCode = titleStep32QRCode;
    this.titleStep7 = titleStep7;
    this.titleStep8 = titleStep8;
    this.titleTV = titleTV;
    this.videoStep1 = videoStep1;
    this.videoStep9 = videoStep9;
    this.voiceListener = voiceListener;
    this.wifiContinueBtn = wifiContinueBtn;
    this.wifiFailHint = wifiFailHint;
    this.wifiName = wifiName;
    this.wifiNameLayout = wifiNameLayout;
    this.wifiNameParent = wifiNameParent;
    this.wifiNameTitle = wifiNameTitle;
    this.wifiRecyclerView = wifiRecyclerView;
    this.deviceBody = deviceBody;
    this.deviceBody43 = deviceBody43;
    this.deviceBody43QRCode = deviceBody43QRCode;
    this.deviceHeadLine = deviceHeadLine;
    this.deviceHeadLine43 = deviceHeadLine43;
    this.deviceHeadLine43QRCode = deviceHeadLine43QRCode;
    this.deviceQRCodeTV = deviceQRCodeTV;
  }

  /**
   * Returns the stored top view unchanged. It is the same object as the public rootView field, and
   * for a binding made by inflate it is the view just inflated, not the parent.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, because parent.addView is
   * then called on it. When attachToParent is false, parent may be null.
   */
  @NonNull
  public static DoorbellFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attaching. That way the returned View is
    // the layout's own root rather than the parent, and that root is what bind must receive. When
    // parent is given, it still supplies LayoutParams for the root.
    View root = inflater.inflate(LayoutResources.fragment_doorbell, parent, false);
    if (attachToParent) {
      // Appends the root as the last child of parent, using the LayoutParams produced while
      // inflating against that parent.
      parent.addView(root);
    }
    // bind runs after the attach step. So if a required child is missing and bind throws, the root
    // has already been added to parent and stays there.
    return bind(root);
  }

  /**
   * Accepts any view, not only one produced by inflate. Every ViewIds lookup must succeed among
   * the descendants of rootView, and rootView itself must be a ConstraintLayout. A missing id
   * surfaces as NullPointerException, and a view of the wrong class as ClassCastException.
   */
  @NonNull
  public static DoorbellFragmentBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one that is missing ends the lookup.
    int id;
    // Labeled block used as a jump target. Each failed lookup breaks out of it to the throw below,
    // and the only normal way out is the return at its end, so the code after the block runs only
    // on failure. The label shares its name with the String local declared later; Java keeps
    // labels and variables in separate namespaces, so they do not clash.
    missingId: {
      // id is set before each lookup, so that at the moment of a break it still holds the id that
      // was not found. Moving a lookup without its assignment would make the error name the wrong
      // view. This first assignment also makes id definitely assigned for the read after the
      // block.
      id = ViewIds.actionCheckBtn;
      // findChildViewById searches the children of rootView rather than rootView itself, and gives
      // null when nothing matches. Casting null is allowed, so the null check after the cast still
      // catches a missing view. A view that exists but has another class throws ClassCastException
      // on this line instead.
      MaterialButton actionCheckBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (actionCheckBtn == null) {
        break missingId;
      }

      id = ViewIds.bgIV;
      ImageView bgIV = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bgIV == null) {
        break missingId;
      }

      id = ViewIds.closeChime2;
      LottieAnimationView closeChime2 = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (closeChime2 == null) {
        break missingId;
      }

      id = ViewIds.connectAp;
      Button connectAp = (Button) ViewBindings.findChildViewById(rootView, id);
      if (connectAp == null) {
        break missingId;
      }

      id = ViewIds.connectFailLayout;
      ConstraintLayout connectFailLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (connectFailLayout == null) {
        break missingId;
      }

      id = ViewIds.connectIV;
      LoadingView connectIV = (LoadingView) ViewBindings.findChildViewById(rootView, id);
      if (connectIV == null) {
        break missingId;
      }

      id = ViewIds.connectWifi;
      Button connectWifi = (Button) ViewBindings.findChildViewById(rootView, id);
      if (connectWifi == null) {
        break missingId;
      }

      id = ViewIds.continueBtn;
      MaterialButton continueBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = ViewIds.continueOtherBtn;
      MaterialButton continueOtherBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (continueOtherBtn == null) {
        break missingId;
      }

      id = ViewIds.exitBtn;
      MaterialButton exitBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (exitBtn == null) {
        break missingId;
      }

      id = ViewIds.headBar;
      // Fetched as a plain View, because the included header is represented by a nested binding
      // rather than by one typed view.
      View headBar = ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // Runs only after the null check has passed. Nothing here catches exceptions, so anything
      // HeaderBarBinding.bind throws for its own children propagates out of this method, bypassing
      // the message built below.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = ViewIds.headLine42;
      TextView headLine42 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headLine42 == null) {
        break missingId;
      }

      id = ViewIds.ivStep2;
      ImageView ivStep2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivStep2 == null) {
        break missingId;
      }

      // The order of these checks decides which id is reported when several are missing. For
      // example, if both layout_setup and titleTV are absent, this check comes first, the block
      // breaks here with id set to ViewIds.layout_setup, and the message names that resource, not
      // titleTV.
      id = ViewIds.layout_setup;
      ConstraintLayout layoutSetup = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutSetup == null) {
        break missingId;
      }

      id = ViewIds.loadingProgress;
      LottieAnimationView loadingProgress = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = ViewIds.messageTV;
      TextView messageTV = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageTV == null) {
        break missingId;
      }

      id = ViewIds.moreBtn;
      MaterialButton moreBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (moreBtn == null) {
        break missingId;
      }

      id = ViewIds.name;
      TextInputEditText name = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = ViewIds.nameRemaining;
      TextView nameRemaining = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameRemaining == null) {
        break missingId;
      }

      id = ViewIds.pairFail1Btn;
      MaterialButton pairFail1Btn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (pairFail1Btn == null) {
        break missingId;
      }

      id = ViewIds.pairFail3Btn;
      MaterialButton pairFail3Btn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (pairFail3Btn == null) {
        break missingId;
      }

      id = ViewIds.pairFail4Btn;
      MaterialButton pairFail4Btn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (pairFail4Btn == null) {
        break missingId;
      }

      id = ViewIds.pairingFailIV;
      ImageView pairingFailIV = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (pairingFailIV == null) {
        break missingId;
      }

      id = ViewIds.passContinueBtn;
      MaterialButton passContinueBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (passContinueBtn == null) {
        break missingId;
      }

      id = ViewIds.password;
      TextInputEditText password = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = ViewIds.passwordLayout;
      ConstraintLayout passwordLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = ViewIds.passwordTitle;
      TextView passwordTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (passwordTitle == null) {
        break missingId;
      }

      id = ViewIds.pressSendSignal;
      ImageView pressSendSignal = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (pressSendSignal == null) {
        break missingId;
      }

      id = ViewIds.pressSendSignal1;
      ImageView pressSendSignal1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (pressSendSignal1 == null) {
        break missingId;
      }

      id = ViewIds.pressSendSignal2;
      ImageView pressSendSignal2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (pressSendSignal2 == null) {
        break missingId;
      }

      id = ViewIds.qrCodeIV;
      ImageView qrCodeIV = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (qrCodeIV == null) {
        break missingId;
      }

      id = ViewIds.refreshLayout;
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The step containers are looked up one by one in the same fixed order as the constructor
      // parameters. Adding a step means adding a lookup, a field, a parameter and an argument,
      // each placed consistently.
      id = ViewIds.step1;
      ConstraintLayout step1 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (step1 == null) {
        break missingId;
      }

      id = ViewIds.step2;
      ConstraintLayout step2 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = ViewIds.step3;
      ConstraintLayout step3 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (step3 == null) {
        break missingId;
      }

      id = ViewIds.step31QRCode;
      ConstraintLayout step31QRCode = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (step31QRCode == null) {
        break missingId;
      }

      id = ViewIds.step32QRCode;
      ConstraintLayout step32QRCode = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (step32QRCode == null) {
        break missingId;
      }

      id = ViewIds.step4;
      LinearLayout step4 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (step4 == null) {
        break missingId;
      }

      id = ViewIds.step41;
      ConstraintLayout step41 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (step41 == null) {
        break missingId;
      }

      id = ViewIds.step41Body;
      TextView step41Body = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (step41Body == null) {
        break missingId;
      }

      id = ViewIds.step41Title;
      TextView step41Title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (step41Title == null) {
        break missingId;
      }

      id = ViewIds.step42;
      LinearLayout step42 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (step42 == null) {
        break missingId;
      }

      id = ViewIds.step43;
      ConstraintLayout step43 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (step43 == null) {
        break missingId;
      }

      id = ViewIds.step43QRCode;
      ConstraintLayout step43QRCode = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (step43QRCode == null) {
        break missingId;
      }

      id = ViewIds.step43QRCodeIV;
      LottieAnimationView step43QRCodeIV = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (step43QRCodeIV == null) {
        break missingId;
      }

      id = ViewIds.step5;
      ConstraintLayout step5 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (step5 == null) {
        break missingId;
      }

      id = ViewIds.step6;
      LinearLayout step6 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (step6 == null) {
        break missingId;
      }

      id = ViewIds.step7;
      ConstraintLayout step7 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (step7 == null) {
        break missingId;
      }

      id = ViewIds.step8;
      ConstraintLayout step8 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (step8 == null) {
        break missingId;
      }

      id = ViewIds.step9;
      LinearLayout step9 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (step9 == null) {
        break missingId;
      }

      id = ViewIds.stepQRCodeFull;
      ConstraintLayout stepQRCodeFull = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (stepQRCodeFull == null) {
        break missingId;
      }

      id = ViewIds.subTitleStep1;
      TextView subTitleStep1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subTitleStep1 == null) {
        break missingId;
      }

      id = ViewIds.subTitleStep2;
      TextView subTitleStep2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subTitleStep2 == null) {
        break missingId;
      }

      id = ViewIds.subTitleStep3;
      TextView subTitleStep3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subTitleStep3 == null) {
        break missingId;
      }

      id = ViewIds.subTitleStep31QRCode;
      TextView subTitleStep31QRCode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subTitleStep31QRCode == null) {
        break missingId;
      }

      id = ViewIds.subTitleStep32QRCode;
      TextView subTitleStep32QRCode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subTitleStep32QRCode == null) {
        break missingId;
      }

      id = ViewIds.subTitleStep7;
      TextView subTitleStep7 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subTitleStep7 == null) {
        break missingId;
      }

      id = ViewIds.subTitleStep8;
      TextView subTitleStep8 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subTitleStep8 == null) {
        break missingId;
      }

      id = ViewIds.titleStep1;
      TextView titleStep1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleStep1 == null) {
        break missingId;
      }

      id = ViewIds.titleStep2;
      TextView titleStep2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleStep2 == null) {
        break missingId;
      }

      id = ViewIds.titleStep3;
      TextView titleStep3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleStep3 == null) {
        break missingId;
      }

      id = ViewIds.titleStep31QRCode;
      TextView titleStep31QRCode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleStep31QRCode == null) {
        break missingId;
      }

      id = ViewIds.titleStep32QRCode;
      TextView titleStep32QRCode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleStep32QRCode == null) {
        break missingId;
      }

      id = ViewIds.titleStep7;
      TextView titleStep7 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleStep7 == null) {
        break missingId;
      }

      id = ViewIds.titleStep8;
      TextView titleStep8 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleStep8 == null) {
        break missingId;
      }

      id = ViewIds.titleTV;
      TextView titleTV = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleTV == null) {
        break missingId;
      }

      // Cast to PlayerView. The layout element must be that class or a subclass, or this line
      // throws ClassCastException before the null check is reached.
      id = ViewIds.videoStep1;
      PlayerView videoStep1 = (PlayerView) ViewBindings.findChildViewById(rootView, id);
      if (videoStep1 == null) {
        break missingId;
      }

      id = ViewIds.videoStep9;
      PlayerView videoStep9 = (PlayerView) ViewBindings.findChildViewById(rootView, id);
      if (videoStep9 == null) {
        break missingId;
      }

      id = ViewIds.voiceListener;
      Button voiceListener = (Button) ViewBindings.findChildViewById(rootView, id);
      if (voiceListener == null) {
        break missingId;
      }

      id = ViewIds.wifiContinueBtn;
      MaterialButton wifiContinueBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (wifiContinueBtn == null) {
        break missingId;
      }

      id = ViewIds.wifiFailHint;
      TextView wifiFailHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (wifiFailHint == null) {
        break missingId;
      }

      id = ViewIds.wifiName;
      TextInputEditText wifiName = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (wifiName == null) {
        break missingId;
      }

      id = ViewIds.wifiNameLayout;
      ConstraintLayout wifiNameLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (wifiNameLayout == null) {
        break missingId;
      }

      id = ViewIds.wifiNameParent;
      TextInputLayout wifiNameParent = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (wifiNameParent == null) {
        break missingId;
      }

      id = ViewIds.wifiNameTitle;
      TextView wifiNameTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (wifiNameTitle == null) {
        break missingId;
      }

      id = ViewIds.wifiRecyclerView;
      RecyclerView wifiRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (wifiRecyclerView == null) {
        break missingId;
      }

      // From here on, the local and field names begin with device while the ViewIds names do not.
      // The mapping exists only in these pairs of lines, so each id must stay paired with its own
      // local.
      id = ViewIds.wuukBody;
      TextView deviceBody = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deviceBody == null) {
        break missingId;
      }

      id = ViewIds.wuukBody43;
      TextView deviceBody43 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deviceBody43 == null) {
        break missingId;
      }

      id = ViewIds.wuukBody43QRCode;
      TextView deviceBody43QRCode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deviceBody43QRCode == null) {
        break missingId;
      }

      id = ViewIds.wuukHeadLine;
      TextView deviceHeadLine = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deviceHeadLine == null) {
        break missingId;
      }

      id = ViewIds.wuukHeadLine43;
      TextView deviceHeadLine43 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deviceHeadLine43 == null) {
        break missingId;
      }

      id = ViewIds.wuukHeadLine43QRCode;
      TextView deviceHeadLine43QRCode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deviceHeadLine43QRCode == null) {
        break missingId;
      }

      // Last required lookup. Once this check passes, every local in the block is non-null and of
      // its declared type.
      id = ViewIds.wuukQRCodeTV;
      ImageView deviceQRCodeTV = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (deviceQRCodeTV == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly, with binding_headBar in the
      // headBar slot. rootView is cast here, so if the layout's top view is not a
      // ConstraintLayout, this call throws ClassCastException even though every child was found.
      return new DoorbellFragmentBinding((ConstraintLayout) rootView, actionCheckBtn, bgIV,
          closeChime2, connectAp, connectFailLayout, connectIV, connectWifi, continueBtn,
          continueOtherBtn, exitBtn, binding_headBar, headLine42, ivStep2, layoutSetup,
          loadingProgress, messageTV, moreBtn, name, nameRemaining, pairFail1Btn, pairFail3Btn,
          pairFail4Btn, pairingFailIV, passContinueBtn, password, passwordLayout, passwordTitle,
          pressSendSignal, pressSendSignal1, pressSendSignal2, qrCodeIV, refreshLayout, step1,
          step2, step3, step31QRCode, step32QRCode, step4, step41, step41Body, step41Title, step42,
          step43, step43QRCode, step43QRCodeIV, step5, step6, step7, step8, step9, stepQRCodeFull,
          subTitleStep1, subTitleStep2, subTitleStep3, subTitleStep31QRCode, subTitleStep32QRCode,
          subTitleStep7, subTitleStep8, titleStep1, titleStep2, titleStep3, titleStep31QRCode,
          titleStep32QRCode, titleStep7, titleStep8, titleTV, videoStep1, videoStep9, voiceListener,
          wifiContinueBtn, wifiFailHint, wifiName, wifiNameLayout, wifiNameParent, wifiNameTitle,
          wifiRecyclerView, deviceBody, deviceBody43, deviceBody43QRCode, deviceHeadLine,
          deviceHeadLine43, deviceHeadLine43QRCode, deviceQRCodeTV);
    }
    // Reached only through a break, so id holds the first missing id. getResourceName turns it
    // into the package:type/entry form used in the message. getResourceName would itself throw
    // Resources.NotFoundException if id were not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals the failure as NullPointerException. A caller that wants to handle an incomplete
    // layout must catch that type, since no dedicated exception is declared.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
