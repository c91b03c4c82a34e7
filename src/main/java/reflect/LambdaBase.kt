/*
 * Serializable lambda base with a fixed arity whose text form comes from Reflection.
 */
package reflect

import java.io.Serializable

public abstract class LambdaBase<R>(final override val arity: Int) : Arity<R>, Serializable {

    final override fun toString(): String = Reflection.renderLambdaToString(this)
}
