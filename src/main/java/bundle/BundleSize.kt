/*
 * Both calls go to Bundle's own member methods, because members take precedence over extensions.
 */
package bundle

import android.os.Bundle
import android.util.Size
import android.util.SizeF

inline fun Bundle.putSize(key: String, value: Size?) = putSize(key, value)

inline fun Bundle.putSizeF(key: String, value: SizeF?) = putSizeF(key, value)
