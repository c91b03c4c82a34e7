package events

/**
 * This is only a namespace; the nested Event object is itself the message and carries no data.
 */
object ScreenEvents {
    /** Closes the screen saver. */
    object Event
}
