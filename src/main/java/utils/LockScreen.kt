package utils

import android.os.PowerManager
import android.os.SystemClock

/**
 * Turns the screen off, which locks the device. PowerManager.goToSleep is not public API and the
 * system refuses it to apps without the DEVICE_POWER permission; then the screen stays on.
 */
fun lockScreen(powerManager: PowerManager) {
    // A missing method and a refused permission are both swallowed; the caller learns nothing.
    runCatching {
        PowerManager::class.java.getMethod("goToSleep", Long::class.javaPrimitiveType)
            .invoke(powerManager, SystemClock.uptimeMillis())
    }
}
