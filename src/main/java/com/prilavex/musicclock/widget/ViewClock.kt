/*
 * Draws a preview of the clock face and hands, using the size and centre that WidgetUtils computes
 * from the settings. On each draw it renders the face into a new square bitmap, draws that bitmap
 * at the computed centre, and then draws the hands on top.
 */
package com.prilavex.musicclock.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import app.callbacks.WidgetUtils
import app.di.ViewInjectorBase
import dagger.hilt.android.internal.managers.ViewComponentManager
import repository.CommonRepository

/**
 * Preview of the clock at the size and offsets the wallpapers and widgets use (WidgetUtils),
 * redrawn on invalidate().
 */
class ViewClock @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    lateinit var commonRepository: CommonRepository

    init {
        (ViewComponentManager(this, false).generatedComponent() as ViewInjectorBase).injectViewClock(this)
    }

    override fun onDraw(canvas: Canvas) {
        val minSide = minOf(width, height)
        // Before layout the view can be 0 wide or high, and createBitmap rejects a zero size.
        if (minSide <= 0) return
        val settings = commonRepository.settings
        val size = WidgetUtils.computeScaledOddSize(minSide, settings)
        val cx = WidgetUtils.getClockCenterX(canvas, size, settings)
        val cy = WidgetUtils.getClockCenterY(canvas, size, settings)
        val face = Bitmap.createBitmap(minSide, minSide, Bitmap.Config.ARGB_8888)
        // The bitmap is minSide square, but the face is drawn at the computed size.
        commonRepository.clock0.drawFace(context, face, size)
        commonRepository.bitmapDrawer.draw(canvas, face, cx, cy)
        // Hands come last so they lie over the face.
        commonRepository.clock0.drawHands(canvas, size, cx, cy)
    }
}
