/*
 * Wraps a Java Class; two references are equal exactly when their wrapped classes are equal, with
 * a matching hash code.
 */
package reflect

class ClassReference(jClass: Class<*>) : ClassProvider {
    override val javaClass: Class<*> = jClass

    override fun equals(other: Any?): Boolean =
        other is ClassReference && javaClass == other.javaClass

    override fun hashCode(): Int = javaClass.hashCode()

    override fun toString(): String = "$javaClass (Kotlin reflection is not available)"
}
