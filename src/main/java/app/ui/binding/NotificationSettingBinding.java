/*
 * Gives typed access to the views of the layout LayoutResources.fragment_notification_setting,
 * made up largely of ConstraintLayout items, SwitchCompat toggles and TextView labels. inflate
 * creates the view tree and hands the root to bind. bind resolves every child by its ViewIds
 * constant in a fixed order and wraps the navigation bar view in a NavigationBarBinding. It stops
 * at the first absent view by throwing. Only when every lookup succeeds is the constructor called,
 * so a returned instance has all of its final fields filled.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class NotificationSettingBinding {
  @NonNull
  public final ImageView arrowIv;

  /**
   * Rows such as this babyCry trio are held as separate item, switch and label fields, and nothing
   * here links them beyond their names. noticeSoundItem and noticeSoundTv have no matching switch.
   */
  @NonNull
  public final SwitchCompat babyCrySw;

  @NonNull
  public final TextView babyCryTv;

  @NonNull
  public final ConstraintLayout babyCryItem;

  @NonNull
  public final ConstraintLayout humanItem;

  @NonNull
  public final SwitchCompat humanSw;

  @NonNull
  public final TextView humanTv;

  @NonNull
  public final ConstraintLayout motionItem;

  @NonNull
  public final SwitchCompat motionSw;

  @NonNull
  public final TextView motionTv;

  /**
   * A nested binding built from the view under ViewIds.navigation_bar, so the bar's own children
   * are reached through its fields.
   */
  @NonNull
  public final NavigationBarBinding navigationBar;

  @NonNull
  public final ConstraintLayout notiLayout;

  @NonNull
  public final ConstraintLayout noticeSoundItem;

  @NonNull
  public final TextView noticeSoundTv;

  @NonNull
  public final ConstraintLayout petItem;

  @NonNull
  public final SwitchCompat petSw;

  @NonNull
  public final TextView petTv;

  @NonNull
  public final ConstraintLayout ringItem;

  @NonNull
  public final SwitchCompat ringSw;

  @NonNull
  public final TextView ringTv;

  @NonNull
  public final TextView subtitleTv;

  @NonNull
  public final TextView tipsTv;

  @NonNull
  public final ConstraintLayout vehicleItem;

  @NonNull
  public final SwitchCompat vehicleSw;

  @NonNull
  public final TextView vehicleTv;

  @NonNull
  public final ConstraintLayout volumeItem;

  @NonNull
  public final SwitchCompat volumeSw;

  @NonNull
  public final TextView volumeTv;

  @NonNull
  public final SwitchCompat withImageSw;

  @NonNull
  public final TextView withImageTv;

  @NonNull
  public final ConstraintLayout withImageItem;

  /**
   * Stores every argument as given, without lookups or null checks. The parameter list is long and
   * repeats the same types. When calling it directly, swapping two SwitchCompat or two TextView
   * arguments still compiles and quietly puts a view in the wrong field.
   */
  public NotificationSettingBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrowIv,
      @NonNull SwitchCompat babyCrySw, @NonNull TextView babyCryTv,
      @NonNull ConstraintLayout babyCryItem, @NonNull ConstraintLayout humanItem,
      @NonNull SwitchCompat humanSw, @NonNull TextView humanTv, @NonNull ConstraintLayout motionItem,
      @NonNull SwitchCompat motionSw, @NonNull TextView motionTv,
      @NonNull NavigationBarBinding navigationBar, @NonNull ConstraintLayout notiLayout,
      @NonNull ConstraintLayout noticeSoundItem, @NonNull TextView noticeSoundTv,
      @NonNull ConstraintLayout petItem, @NonNull SwitchCompat petSw, @NonNull TextView petTv,
      @NonNull ConstraintLayout ringItem, @NonNull SwitchCompat ringSw, @NonNull TextView ringTv,
      @NonNull TextView subtitleTv, @NonNull TextView tipsTv, @NonNull ConstraintLayout vehicleItem,
      @NonNull SwitchCompat vehicleSw, @NonNull TextView vehicleTv,
      @NonNull ConstraintLayout volumeItem, @NonNull SwitchCompat volumeSw,
      @NonNull TextView volumeTv, @NonNull SwitchCompat withImageSw, @NonNull TextView withImageTv,
      @NonNull ConstraintLayout withImageItem) {
    this.root = rootView;
    this.arrowIv = arrowIv;
    this.babyCrySw = babyCrySw;
    this.babyCryTv = babyCryTv;
    this.babyCryItem = babyCryItem;
    this.humanItem = humanItem;
    this.humanSw = humanSw;
    this.humanTv = humanTv;
    this.motionItem = motionItem;
    this.motionSw = motionSw;
    this.motionTv = motionTv;
    this.navigationBar = navigationBar;
    this.notiLayout = notiLayout;
    this.noticeSoundItem = noticeSoundItem;
    this.noticeSoundTv = noticeSoundTv;
    this.petItem = petItem;
    this.petSw = petSw;
    this.petTv = petTv;
    this.ringItem = ringItem;
    this.ringSw = ringSw;
    this.ringTv = ringTv;
    this.subtitleTv = subtitleTv;
    this.tipsTv = tipsTv;
    this.vehicleItem = vehicleItem;
    this.vehicleSw = vehicleSw;
    this.vehicleTv = vehicleTv;
    this.volumeItem = volumeItem;
    this.volumeSw = volumeSw;
    this.volumeTv = volumeTv;
    this.withImageSw = withImageSw;
    this.withImageTv = withImageTv;
    this.withImageItem = withImageItem;
  }

  @NonNull
  public static NotificationSettingBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: each failed lookup breaks out to the throw below. Because id is set before
    // every lookup, it holds the first missing view's identifier on exit. If arrowIv and babyCrySw
    // are found but baby_cry_tv is not, id is ViewIds.baby_cry_tv and the rest are never looked
    // up.
    missingId: {
      id = ViewIds.arrow_iv;
      // findChildViewById searches only rootView's children and returns null when nothing matches,
      // so that null is the sole signal of an absent view.
      ImageView arrowIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrowIv == null) {
        break missingId;
      }

      id = ViewIds.baby_cry_sw;
      SwitchCompat babyCrySw = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (babyCrySw == null) {
        break missingId;
      }

      id = ViewIds.baby_cry_tv;
      TextView babyCryTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (babyCryTv == null) {
        break missingId;
      }

      // The constant is spelled babyCryitem while the field is babyCryItem. withImageitem and
      // withImageItem differ the same way, so a text search by one spelling misses the other.
      id = ViewIds.babyCryitem;
      ConstraintLayout babyCryItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (babyCryItem == null) {
        break missingId;
      }

      id = ViewIds.human_item;
      ConstraintLayout humanItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (humanItem == null) {
        break missingId;
      }

      id = ViewIds.human_sw;
      SwitchCompat humanSw = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (humanSw == null) {
        break missingId;
      }

      id = ViewIds.human_tv;
      TextView humanTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (humanTv == null) {
        break missingId;
      }

      id = ViewIds.motion_item;
      ConstraintLayout motionItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (motionItem == null) {
        break missingId;
      }

      id = ViewIds.motion_sw;
      SwitchCompat motionSw = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (motionSw == null) {
        break missingId;
      }

      id = ViewIds.motion_tv;
      TextView motionTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (motionTv == null) {
        break missingId;
      }

      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // Runs only after the null check, so NavigationBarBinding.bind is never handed null by this
      // method.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.noti_layout;
      ConstraintLayout notiLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (notiLayout == null) {
        break missingId;
      }

      id = ViewIds.notice_sound_item;
      ConstraintLayout noticeSoundItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (noticeSoundItem == null) {
        break missingId;
      }

      id = ViewIds.notice_sound_tv;
      TextView noticeSoundTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noticeSoundTv == null) {
        break missingId;
      }

      id = ViewIds.pet_item;
      ConstraintLayout petItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (petItem == null) {
        break missingId;
      }

      id = ViewIds.pet_sw;
      SwitchCompat petSw = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (petSw == null) {
        break missingId;
      }

      id = ViewIds.pet_tv;
      TextView petTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (petTv == null) {
        break missingId;
      }

      id = ViewIds.ring_item;
      ConstraintLayout ringItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (ringItem == null) {
        break missingId;
      }

      id = ViewIds.ring_sw;
      SwitchCompat ringSw = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (ringSw == null) {
        break missingId;
      }

      id = ViewIds.ring_tv;
      TextView ringTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (ringTv == null) {
        break missingId;
      }

      id = ViewIds.subtitle_tv;
      TextView subtitleTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleTv == null) {
        break missingId;
      }

      id = ViewIds.tipsTv;
      TextView tipsTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tipsTv == null) {
        break missingId;
      }

      id = ViewIds.vehicle_item;
      ConstraintLayout vehicleItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (vehicleItem == null) {
        break missingId;
      }

      id = ViewIds.vehicle_sw;
      SwitchCompat vehicleSw = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (vehicleSw == null) {
        break missingId;
      }

      id = ViewIds.vehicle_tv;
      TextView vehicleTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (vehicleTv == null) {
        break missingId;
      }

      id = ViewIds.volume_item;
      ConstraintLayout volumeItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (volumeItem == null) {
        break missingId;
      }

      id = ViewIds.volume_sw;
      SwitchCompat volumeSw = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (volumeSw == null) {
        break missingId;
      }

      id = ViewIds.volume_tv;
      TextView volumeTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (volumeTv == null) {
        break missingId;
      }

      // For the withImage row, the switch and label are looked up before their container, unlike
      // most other rows. Lookup order only decides which absence is reported first, not the
      // result.
      id = ViewIds.with_image_sw;
      SwitchCompat withImageSw = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (withImageSw == null) {
        break missingId;
      }

      id = ViewIds.with_image_tv;
      TextView withImageTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (withImageTv == null) {
        break missingId;
      }

      id = ViewIds.withImageitem;
      ConstraintLayout withImageItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (withImageItem == null) {
        break missingId;
      }

      // Arguments follow the constructor's positional order, which matches the lookup order above,
      // so keep the two in step when adding a view. The cast throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new NotificationSettingBinding((ConstraintLayout) rootView, arrowIv, babyCrySw,
          babyCryTv, babyCryItem, humanItem, humanSw, humanTv, motionItem, motionSw, motionTv,
          binding_navigationBar, notiLayout, noticeSoundItem, noticeSoundTv, petItem, petSw, petTv,
          ringItem, ringSw, ringTv, subtitleTv, tipsTv, vehicleItem, vehicleSw, vehicleTv,
          volumeItem, volumeSw, volumeTv, withImageSw, withImageTv, withImageItem);
    }
    // Converts the failing id into its resource name so the NullPointerException message names the
    // absent view. Callers of bind and inflate receive this exception rather than a null result.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static NotificationSettingBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the inflater returns the new root rather than parent, while
    // parent still supplies layout parameters. Attaching follows as an explicit addView.
    View root = inflater.inflate(LayoutResources.fragment_notification_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if it throws, the root stays added to parent when
    // attachToParent was true.
    return bind(root);
  }

  /**
   * The tree's top view, identical to the rootView that bind received and returned unchanged by
   * getRoot.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}
