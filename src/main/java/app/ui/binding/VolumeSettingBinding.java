/*
 * Binds a volume settings screen to typed fields: a seek bar with sound on and off icons, a
 * ringtone row with its title, value and arrow, a volume title, and an included navigation bar.
 * inflate inflates the layout and calls bind, which resolves every required id in sequence. A
 * missing id stops binding with a NullPointerException that names the resource. Once built, the
 * object only holds references; reading or changing the seek bar and ringtone row is left to the
 * caller.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.belvivik.android.store.R;

public final class VolumeSettingBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrowIv;

  /**
   * Wraps the included bar found under R.id.navigation_bar, so its children are reached through
   * that binding instead of through fields here.
   */
  @NonNull
  public final NavigationBarBinding navigationBar;

  /**
   * Container for the ringtone row; its arrow, title and value views are looked up separately from
   * the root, not through this layout.
   */
  @NonNull
  public final ConstraintLayout ringtoneItem;

  @NonNull
  public final TextView ringtoneTitleTv;

  @NonNull
  public final TextView ringtoneTv;

  @NonNull
  public final ImageView soundOffIv;

  @NonNull
  public final ImageView soundOnIv;

  /**
   * Typed as AppCompatSeekBar, so a plain SeekBar placed under this id would fail with
   * ClassCastException during bind.
   */
  @NonNull
  public final AppCompatSeekBar volumeSb;

  @NonNull
  public final TextView volumeTitleTv;

  /**
   * Stores the root and nine children without checks; bind calls it only after every lookup has
   * returned non-null.
   */
  public VolumeSettingBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrowIv,
      @NonNull NavigationBarBinding navigationBar, @NonNull ConstraintLayout ringtoneItem,
      @NonNull TextView ringtoneTitleTv, @NonNull TextView ringtoneTv,
      @NonNull ImageView soundOffIv, @NonNull ImageView soundOnIv, @NonNull AppCompatSeekBar volumeSb,
      @NonNull TextView volumeTitleTv) {
    this.rootView = rootView;
    this.arrowIv = arrowIv;
    this.navigationBar = navigationBar;
    this.ringtoneItem = ringtoneItem;
    this.ringtoneTitleTv = ringtoneTitleTv;
    this.ringtoneTv = ringtoneTv;
    this.soundOffIv = soundOffIv;
    this.soundOnIv = soundOnIv;
    this.volumeSb = volumeSb;
    this.volumeTitleTv = volumeTitleTv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VolumeSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lets the inflater size the root from its layout attributes, while attaching is left
    // to the explicit addView below, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_volume_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind sees the same tree whether or not it was attached, so attaching does not change the
    // lookups.
    return bind(root);
  }

  @NonNull
  public static VolumeSettingBinding bind(@NonNull View rootView) {
    int id;
    // id is written before each search, and a break skips straight past the return, so the code
    // after the block always sees the id that failed.
    missingId: {
      id = R.id.arrow_iv;
      ImageView arrowIv = ViewBindings.findChildViewById(rootView, id);
      if (arrowIv == null) {
        break missingId;
      }

      id = R.id.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      // The nested binding is built right after its view is found, before the ringtone and volume
      // views are searched.
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = R.id.ringtone_item;
      ConstraintLayout ringtoneItem = ViewBindings.findChildViewById(rootView, id);
      if (ringtoneItem == null) {
        break missingId;
      }

      id = R.id.ringtone_title_tv;
      TextView ringtoneTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (ringtoneTitleTv == null) {
        break missingId;
      }

      id = R.id.ringtone_tv;
      TextView ringtoneTv = ViewBindings.findChildViewById(rootView, id);
      if (ringtoneTv == null) {
        break missingId;
      }

      id = R.id.sound_off_iv;
      ImageView soundOffIv = ViewBindings.findChildViewById(rootView, id);
      if (soundOffIv == null) {
        break missingId;
      }

      id = R.id.sound_on_iv;
      ImageView soundOnIv = ViewBindings.findChildViewById(rootView, id);
      if (soundOnIv == null) {
        break missingId;
      }

      id = R.id.volume_sb;
      AppCompatSeekBar volumeSb = ViewBindings.findChildViewById(rootView, id);
      if (volumeSb == null) {
        break missingId;
      }

      id = R.id.volume_title_tv;
      TextView volumeTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (volumeTitleTv == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other type throws
      // ClassCastException here.
      return new VolumeSettingBinding((ConstraintLayout) rootView, arrowIv, binding_navigationBar,
          ringtoneItem, ringtoneTitleTv, ringtoneTv, soundOffIv, soundOnIv, volumeSb, volumeTitleTv);
    }
    // For example, if volume_sb alone is missing, the first seven lookups succeed, id holds
    // R.id.volume_sb, and the message ends with "id/volume_sb".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
