/*
 * Member functions take precedence over extensions, so this call goes to Bundle's own putBinder.
 */
package bundle

import android.os.Bundle
import android.os.IBinder

inline fun Bundle.putBinder(key: String, value: IBinder?) = putBinder(key, value)
