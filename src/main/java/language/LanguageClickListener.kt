package language

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

/**
 * Remembers the language picked in the single-choice list until Save or Cancel.
 */
class LanguageClickListener(private val selected: Ref.IntRef) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // This only stores the list position; nothing is written until Save.
        selected.element = which
    }
}
