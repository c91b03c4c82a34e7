/*
 * Single-argument function type whose convert method maps P1 to R.
 */
package functional

interface Transform<P1, R> {
    fun convert(p1: P1): R
}
