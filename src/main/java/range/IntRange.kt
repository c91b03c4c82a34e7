package range

public class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {
    public fun isEmpty(): Boolean = first > last

    /**
     * Every empty range equals every other one whatever its bounds, so 5..1 equals 3..2.
     */
    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)

    /**
     * All empty ranges share -1, keeping the hash consistent with equals.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * first + last)

    override fun toString(): String = "$first..$last"

    public companion object {
        // An empty range is built once when the class loads; it is not kept.
        init {
            IntRange(1, 0)
        }
    }
}
