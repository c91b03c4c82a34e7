package language

import android.content.DialogInterface

/**
 * Closes the language dialog without saving.
 */
class CancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The dialog may be null; the picked language is left unsaved.
        dialog?.dismiss()
    }
}
