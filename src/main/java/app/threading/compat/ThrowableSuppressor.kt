package app.threading.compat

internal abstract class ThrowableSuppressor : app.util.ThrowableUtil() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Throwable.addSuppressed exists from API 19. Older levels use the superclass fallback,
        // and unknown levels use addSuppressed.
        if (isAtLeastSdk(19 )) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    // An unknown SDK level counts as new enough.
    fun isAtLeastSdk(value: Int): Boolean {
        AndroidSdkInfo.sdkInt?.let {
            return it >= value
        } ?: return true
    }

    // Reads Build.VERSION.SDK_INT reflectively; null when unavailable or not positive.
    private object AndroidSdkInfo {
        val sdkInt: Int? =
            (runCatching {
                // The $ names the nested VERSION class. Any reflection failure becomes null.
                Class.forName("android.os.Build\$VERSION")
                    .getField("SDK_INT").get(null) as? Int
            }.getOrNull()?.takeIf { it > 0 })
    }
}
