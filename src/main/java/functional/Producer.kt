/*
 * Zero-argument supplier whose produce call returns a value of type R.
 */
package functional

interface Producer<R> {
    fun produce(): R
}
