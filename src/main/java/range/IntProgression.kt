/*
 * Arithmetic sequence from first by step, with last trimmed so that it is an element the steps
 * really reach. Example: 1, 9, step 3 gives mod(mod(9,3)-mod(1,3),3) = mod(-1,3) = 2, so last is 7
 * and the values are 1, 4, 7.
 */
package range

public open class IntProgression(
    first: Int,
    last: Int,
    step: Int
) : Iterable<Int> {
    /**
     * Kotlin runs init blocks and property initializers in declaration order, so these checks run
     * before last is computed.
     */
    init {
        if (step == 0) {
            throw IllegalArgumentException("Step must be non-zero.")
        }
        if (step == Int.MIN_VALUE) {
            throw IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
        }
    }

    public val first = first

    // Moves last back to the final element actually reached when stepping from first.
    public val last: Int =
        when {
            // When first is at or past last, the range is empty or has one element, and last is
            // kept as given.
            step > 0 -> if (first >= last)
                last
            else
                last - differenceModulo(last, first, step)
            step < 0 -> if (first <= last)
                last
            else
                last + differenceModulo(first, last, -step)
            else /* step == 0 */ ->
                throw IllegalArgumentException("Step is zero.")
        }

    public val step: Int = step

    override fun iterator(): Iterator<Int> = IntProgressionIterator(first, last, step)
}

/**
 * Kotlin % keeps the sign of a. Adding b puts the result in 0 until b, so mod(-1, 3) is 2.
 */
private fun mod(a: Int, b: Int): Int {
    val mod = a % b
    return if (mod >= 0) mod else mod + b
}

/**
 * This gives (a - b) mod c without subtracting a and b directly, so large values cannot overflow.
 */
private fun differenceModulo(a: Int, b: Int, c: Int): Int = mod(mod(a, c) - mod(b, c), c)
