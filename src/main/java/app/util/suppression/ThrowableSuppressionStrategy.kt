package app.util.suppression

import app.util.platform.SuppressionStrategy

public open class ThrowableSuppressionStrategy : SuppressionStrategy() {
    // Falls back to the base strategy only when the API level is known to be below 19.
    final override fun addSuppressed(cause: Throwable, exception: Throwable): Unit = when {
        // Throwable.addSuppressed exists from API 19. When the level is unknown, as off Android,
        // the platform method is used.
        AndroidSdk.sdkInt != null && AndroidSdk.sdkInt < 19 -> super.addSuppressed(cause, exception)
        else -> cause.addSuppressed(exception)
    }

    /**
     * Reads the Android API level from `android.os.Build.VERSION.SDK_INT` via reflection.
     */
    public object AndroidSdk {

        /**
         * The Android API level, or `null` when it can't be read or isn't positive.
         */
        public val sdkInt: Int?

        init {
            sdkInt = try {
                val versionField = Class.forName("android.os.Build\$VERSION").getField("SDK_INT")
                // A value that is not an Int becomes null rather than throwing.
                versionField.get(null) as? Int
            } catch (e: Throwable) {
                null
            }?.takeIf { it > 0 }
        }
    }
}
