/*
 * Formats a byte count as a readable size in 1024-based units, choosing the largest unit whose
 * value reaches 1.
 */
package com.belvivik.android.store.model;

import java.text.DecimalFormat;

public final class InfoKt {
    public static final String toByteCountString(long byteCount) {
        double size = (double) byteCount;
        double gigabytes = size / 1.073741824E9d;
        // For example 1536 bytes is under 1 GB and 1 MB, so the KB branch returns "1.5KB".
        if (gigabytes >= 1.0d) {
            return new DecimalFormat("0.0").format(gigabytes) + "GB";
        }
        double megabytes = size / 1048576.0d;
        if (megabytes >= 1.0d) {
            return new DecimalFormat("0.0").format(megabytes) + "MB";
        }
        double kilobytes = size / 1024.0d;
        if (kilobytes >= 1.0d) {
            return new DecimalFormat("0.0").format(kilobytes) + "KB";
        }
        // Counts below 1024, including zero and negatives, are printed whole with a B suffix.
        return new DecimalFormat("0").format(byteCount) + "B";
    }
}
