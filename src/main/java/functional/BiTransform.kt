/*
 * Two-argument function type whose single method combine returns the result.
 */
package functional

interface BiTransform<P1, P2, R> {
    fun combine(p1: P1, p2: P2): R
}
