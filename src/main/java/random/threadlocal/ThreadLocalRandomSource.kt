/*
 * Each call returns the calling thread's ThreadLocalRandom, so threads never share one generator.
 */
package random.threadlocal

import random.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomSource() {
    override fun getRandom(): Random = ThreadLocalRandom.current()
}
