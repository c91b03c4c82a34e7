/*
 * Walks a progression whose last is reachable from first. On reaching the final element it clears
 * hasNext instead of adding step again, so it never steps past the end.
 */
package range

import java.util.NoSuchElementException
import collections.PrimitiveIntIterator

class IntProgressionIterator(first: Int, last: Int, val step: Int) : PrimitiveIntIterator() {
    private val finalElement = last
    /**
     * For an empty progression, next starts at finalElement with hasNext false, so the first
     * nextInt throws.
     */
    private var hasNext: Boolean = if (step > 0) first <= last else first >= last
    private var next = if (hasNext) first else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val value = next
        if (value == finalElement) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        } else {
            next = value + step
        }
        return value
    }
}
