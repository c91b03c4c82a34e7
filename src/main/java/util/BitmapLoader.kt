package util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** Loads a dial background image. A missing resource id throws; an undecodable image gives null. */
object BitmapLoader {
    /**
     * use closes the stream even when decoding throws.
     */
    fun load(context: Context, resId: Int): Bitmap? =
        context.resources.openRawResource(resId).use { BitmapFactory.decodeStream(it) }
}
