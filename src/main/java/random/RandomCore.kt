/*
 * Abstract source of random bits. The companion Default is itself a RandomCore and forwards each
 * nextBits call to the instance from the platform implementations.
 */
package random

import platform.Platform
import java.io.Serializable

abstract class RandomCore {
    abstract fun nextBits(): Int

    companion object Default : RandomCore(), Serializable {
        private val defaultRandom: RandomCore = Platform.implementations.defaultRandom()

        override fun nextBits(): Int = defaultRandom.nextBits()
    }
}
