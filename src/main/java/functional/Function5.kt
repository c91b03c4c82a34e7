/*
 * Marker type for a five-parameter function; it declares no method.
 */
package functional

interface Function5<in P1, in P2, in P3, in P4, in P5, out R>
