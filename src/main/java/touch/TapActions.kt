package touch

import util.SpeakManager

/**
 * The wallpapers' tap action: speaks the current time.
 */
object TapActions {
    /**
     * Uses the 12- or 24-hour setting as it stands at the moment of the tap.
     */
    fun perform(speakManager: SpeakManager) = speakManager.speak(speakManager.getCurrentTime())
}
