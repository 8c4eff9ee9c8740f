/*
 * Builds an ICU DecimalFormat from a pattern in one static call.
 */
package com.belvivik.android.store.account;

import android.icu.text.DecimalFormat;

public abstract class DecimalFormats {
  public static DecimalFormat create(String pattern) {
    return new DecimalFormat(pattern);
  }
}
