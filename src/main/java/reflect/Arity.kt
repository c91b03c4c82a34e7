/*
 * Exposes how many parameters a function-like object takes.
 */
package reflect

interface Arity<R> {
    val arity: Int
}
