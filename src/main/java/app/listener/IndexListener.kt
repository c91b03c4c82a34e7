package app.listener

/**
 * Callback for a changed position, given as a plain Int index.
 */
interface IndexListener {
    fun onIndexChanged(index: Int)
}
