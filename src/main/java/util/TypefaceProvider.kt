package util

import android.content.Context
import android.graphics.Typeface

/** The font styles the settings offer, by index; any other index is the system sans serif. */
class TypefaceProvider(private val context: Context) {
    /**
     * Each call loads the font file again and creates a new Typeface. A missing asset makes
     * createFromAsset throw.
     */
    fun getTypeface(index: Int): Typeface {
        return when (index) {
            0 -> Typeface.createFromAsset(context.assets, "fonts/MyriadPro-Regular.ttf")
            1 -> Typeface.createFromAsset(context.assets, "fonts/LoveLetters.ttf")
            2 -> Typeface.createFromAsset(context.assets, "fonts/DigitaldreamSkew.ttf")
            3 -> Typeface.createFromAsset(context.assets, "fonts/MonumentA.ttf")
            4 -> Typeface.createFromAsset(context.assets, "fonts/LittleLordFontleroy.ttf")
            else -> Typeface.SANS_SERIF
        }
    }
}
