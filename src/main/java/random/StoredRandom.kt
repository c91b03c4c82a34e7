/*
 * Gives out whatever Random the private RandomStorage returns on each call.
 */
package random

import java.util.Random

class StoredRandom : RandomSource() {
    private val storage = RandomStorage()

    override fun getRandom(): Random {
        return storage.get()
    }
}
