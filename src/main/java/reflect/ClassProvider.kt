/*
 * Supplies the Java Class object that an implementer describes.
 */
package reflect

interface ClassProvider {
    val javaClass: Class<*>
}
