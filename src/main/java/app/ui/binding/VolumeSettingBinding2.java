/*
 * Binds a screen layout into one object: an included navigation bar, two ImageViews and an
 * AppCompatSeekBar. inflate creates the tree from its layout resource and calls bind. bind finds
 * the four children in order and wraps the navigation bar view in its own binding. If any child is
 * absent, it throws a NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class VolumeSettingBinding2 {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final NavigationBarBinding navigationBar;

  @NonNull
  public final ImageView soundOffIv;

  @NonNull
  public final ImageView soundOnIv;

  @NonNull
  public final AppCompatSeekBar volumeSb;

  public VolumeSettingBinding2(@NonNull ConstraintLayout root,
      @NonNull NavigationBarBinding navigationBar, @NonNull ImageView soundOffIv,
      @NonNull ImageView soundOnIv, @NonNull AppCompatSeekBar volumeSb) {
    this.root = root;
    this.navigationBar = navigationBar;
    this.soundOffIv = soundOffIv;
    this.soundOnIv = soundOnIv;
    this.volumeSb = volumeSb;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static VolumeSettingBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only. With attachToParent true the view is added
    // afterwards by parent.addView, so parent must then be non-null.
    View root = inflater.inflate(LayoutResources.fragment_volume_setting_y0310, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VolumeSettingBinding2 bind(@NonNull View rootView) {
    int id;
    // The navigation bar is checked first here, so if it is missing the search stops before
    // sound_off_iv and the message names navigation_bar.
    missingId: {
      id = ViewIds.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }
      NavigationBarBinding binding_navigationBar = NavigationBarBinding.bind(navigationBar);

      id = ViewIds.sound_off_iv;
      ImageView soundOffIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (soundOffIv == null) {
        break missingId;
      }

      id = ViewIds.sound_on_iv;
      ImageView soundOnIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (soundOnIv == null) {
        break missingId;
      }

      id = ViewIds.volume_sb;
      // A view at volume_sb that is not an AppCompatSeekBar fails this cast with
      // ClassCastException.
      AppCompatSeekBar volumeSb = (AppCompatSeekBar) ViewBindings.findChildViewById(rootView, id);
      if (volumeSb == null) {
        break missingId;
      }

      return new VolumeSettingBinding2((ConstraintLayout) rootView, binding_navigationBar,
          soundOffIv, soundOnIv, volumeSb);
    }
    // Reached only via break; the message carries the resource name of the last ID assigned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
