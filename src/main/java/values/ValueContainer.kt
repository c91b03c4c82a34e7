/*
 * Names a ValueHolder of V and adds no members.
 */
package values

interface ValueContainer<V> : ValueHolder<V>
