package com.belvivik.android.store.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Permission helpers; abstract, so it cannot be instantiated.
 */
public abstract class PermissionUtils {

  /** Opens the system settings page of this app, where its permissions are granted. */
  public static void openAppPermissions(Activity activity) {
    if (activity == null) return;
    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", activity.getPackageName(), null)));
  }
}
