/*
 * Gathers small static helpers that share no state: a primitive-to-wrapper class mapping, a
 * one-element list extension, counter arithmetic on AtomicLong, and a formatted precondition
 * check. Both counter helpers treat Long.MAX_VALUE as a ceiling that no update moves, and each
 * retries compareAndSet until its write lands.
 */
package app.callbacks

import classinfo.ClassDescriptor
import platform.Journal
import plugins.ErrorHooks
import reflect.ClassProvider

import java.util.concurrent.atomic.AtomicLong

/**
 * Copies of library helpers that stood in WidgetUtils and that nothing current calls; left out of
 * the build for good (README).
 */
object LibraryHelpers {
    /**
     * Accepts only a ClassProvider; any other ClassDescriptor fails the cast. Primitives are
     * matched by name, so int gives java.lang.Integer and void gives Void. Non-primitive classes
     * come back unchanged.
     */
    @JvmStatic
    fun toWrapperClass(classProvider: ClassDescriptor<*>): Class<*> {
        val clazz = (classProvider as ClassProvider).getJavaClass()
        if (!clazz.isPrimitive) {
            return clazz
        }
        return when (clazz.name) {
            "boolean" -> Boolean::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "double" -> Double::class.javaObjectType
            "void" -> Void::class.java
            else -> clazz
        }
    }


    @JvmStatic
    fun <V> V.toSingletonList(): List<V> = listOf(this)

    // ------------------------------------------------------------------
    // PUBLIC METHODS
    // ------------------------------------------------------------------

    // A negative (overflowed) sum is clamped to Long.MAX_VALUE
    @JvmStatic fun saturatedAdd(a: Long, b: Long): Long {
        // Example: Long.MAX_VALUE plus 1 wraps to Long.MIN_VALUE, which is negative, so the result
        // is Long.MAX_VALUE.
        val naiveSum = a + b
        return if (naiveSum < 0L) Long.MAX_VALUE else naiveSum
    }

    /**
     * The identity check skips attaching a throwable to itself.
     */
    @JvmStatic fun addSuppressed(t: Throwable, suppressed: Throwable) {
        if (t !== suppressed) {
            Journal.instance.addSuppressed(t, suppressed)
        }
    }

    /**
     * Returns the value seen before the add. For example, current 5 with delta 3 stores 8 and
     * returns 5. A value already at Long.MAX_VALUE is returned with no write.
     */
    @JvmStatic fun addSaturating(atomic: AtomicLong, delta: Long): Long {
        while (true) {
            val current = atomic.get()
            if (current == Long.MAX_VALUE) {
                return Long.MAX_VALUE
            }
            val next = saturatedAdd(current, delta)
            if (atomic.compareAndSet(current, next)) {
                return current
            }
        }
    }

    /**
     * Subtracts n unless the value is Long.MAX_VALUE. For example, current 2 with n 5 gives -3,
     * which is reported to ErrorHooks and stored as 0.
     */
    @JvmStatic fun decrementRequested(atomic: AtomicLong, n: Long) {
        while (true) {
            val current = atomic.get()
            if (current == Long.MAX_VALUE) {
                return
            }
            var next = current - n
            if (next < 0L) {
                ErrorHooks.onError(IllegalStateException("More produced than requested: $next"))
                next = 0L
            }
            if (atomic.compareAndSet(current, next)) {
                return
            }
        }
    }

    /**
     * A false condition throws IllegalStateException with the message formatted from args. A null
     * message with a false condition fails at the non-null assertion instead.
     */
    @JvmStatic fun checkArgument(condition: Boolean, message: String?, vararg args: Any?) {
        if (!condition) {
            throw IllegalStateException(String.format(message!!, *args))
        }
    }
}
