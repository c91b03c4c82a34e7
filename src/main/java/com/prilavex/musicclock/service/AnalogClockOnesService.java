/*
 * Draws an analog clock as a live wallpaper that repaints about once a second through a Handler
 * loop in each engine. drawFrame keeps the clock face in a square bitmap and repaints that face
 * only when the minute changes or lastMinute is reset to -1. Each frame it centres the face on the
 * background colour and, when the showsecond preference is on, draws the second hand over it.
 * lastMinute, the gesture detector and both listeners live on the service, so every engine shares
 * them. A ClockChangeEvent on the default EventBus resets lastMinute so the next frame repaints
 * the face, and touches flow from the engine into the detector.
 */
package com.prilavex.musicclock.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.prilavex.musicclock.R;

import clockapp.feature.clock.event.ClockChangeEvent;
import clockapp.feature.clock.render.OnesClockRenderer;
import clockapp.feature.clock.prefs.AppPreferences;
import clockapp.support.util.size.SizeCalculator;

import androidx.core.content.ContextCompat;
import h.i.m.GestureDetectorCompat;

import java.util.Calendar;

import m.f.b.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class AnalogClockOnesService extends WallpaperService {

    /**
     * Minute of the hour last painted onto the face bitmap; -1 never equals a Calendar.MINUTE
     * value (0 to 59), so it forces the next drawFrame to repaint the face.
     */
    public int lastMinute = -1;
    /**
     * Each engine's initializer writes a new detector here and onTouchEvent reads it, so with
     * several engines the one built last is in use.
     */
    public GestureDetectorCompat gestureDetector;
    public final GestureDetector.OnDoubleTapListener doubleTapListener =
        new DoubleTapSpeaker();
    public final GestureDetector.OnGestureListener gestureListener =
        new GestureCallbacks();

    /**
     * Called by EventBus once an engine's onCreate has registered the service; resetting
     * lastMinute makes the next drawFrame repaint the face even with showsecond off and the minute
     * unchanged.
     */
    @Subscribe
    public final void onEvent(ClockChangeEvent changeEvent) {
        // A null event ends in an exception, and lastMinute keeps its value.
        if (changeEvent == null) {
            Intrinsics.f("changeEvent");
            throw null;
        }
        lastMinute = -1;
    }

    @Override
    public Engine onCreateEngine() {
        return new ClockEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The engines register the service in their onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * One engine per wallpaper instance; it owns the face bitmap and the self-rescheduling redraw
     * loop, and reads and writes the service's shared lastMinute.
     */
    public final class ClockEngine extends Engine {

        /**
         * Square ARGB copy of the face, sized on the first drawn frame from the smaller canvas
         * side and kept until onDestroy recycles it.
         */
        public Bitmap bitmap;
        /**
         * RedrawTask queues its next tick only while this is true; onSurfaceDestroyed clears it to
         * end the loop.
         */
        public boolean running;
        public Handler handler;
        public Runnable frameTick;

        {
            // Runs when onCreateEngine builds the engine, before onCreate; the detector goes into
            // the service's field, where onTouchEvent finds it.
            gestureDetector =
                new GestureDetectorCompat(getApplicationContext(), gestureListener);
            gestureDetector.a.setOnDoubleTapListener(doubleTapListener);
            running = true;
            handler = new Handler();
            frameTick = new RedrawTask();
        }

        public final class RedrawTask implements Runnable {

            @Override
            public void run() {
                // Removing any pending tick first keeps at most one tick queued, even when
                // onVisibilityChanged or onSurfaceCreated has also posted one.
                handler.removeCallbacks(frameTick);
                if (running) {
                    // The next tick is queued 1000 ms ahead before drawing, so frames follow the
                    // handler's timing rather than the start of each clock second.
                    handler.postDelayed(frameTick, 1000L);
                }
                drawFrame();
            }
        }

        /**
         * Does nothing when showsecond is off and the minute equals lastMinute; otherwise it locks
         * the canvas, repaints the face bitmap if the minute moved, fills the background, copies
         * the face to the centre and, with showsecond on, draws the second hand straight onto the
         * canvas.
         */
        public final void drawFrame() {
            Calendar calendar = Calendar.getInstance();
            if (AppPreferences.INSTANCE.getBoolean("showsecond", true) ||
                calendar.get(Calendar.MINUTE) != lastMinute) {
                SurfaceHolder holder = getSurfaceHolder();
                Canvas canvas = null;
                try {
                    // lockCanvas returns null when the surface cannot be drawn on; there is then
                    // nothing to unlock, so the frame is skipped.
                    canvas = holder.lockCanvas();
                    if (canvas == null) {
                        return;
                    }

                    // For example, a 1080x2340 canvas gives 1080, so the bitmap is 1080 by 1080.
                    final int desiredSize =
                        Math.min(canvas.getWidth(), canvas.getHeight());
                    if (bitmap == null) {
                        bitmap = Bitmap.createBitmap(
                            desiredSize, desiredSize, Bitmap.Config.ARGB_8888);
                    }

                    // lastMinute is set before the face is painted, so if drawFace throws, the
                    // face stays as it was until the next minute change or reset.
                    if (calendar.get(Calendar.MINUTE) != lastMinute) {
                        lastMinute = calendar.get(Calendar.MINUTE);
                        Context applicationContext = getApplicationContext();
                        Intrinsics.b(applicationContext,
                            "this@AnalogClockOnesService.applicationContext");
                        // scaledSize gets the bitmap side, -2, the clocksize preference (default
                        // 100) and 100; a result of 540 reaches drawFace as 539, while 541 passes
                        // unchanged.
                        int faceSize = SizeCalculator.scaledSize(
                            desiredSize,
                            -2,
                            AppPreferences.INSTANCE.getInt(
                                "clocksize", 100),
                            100);
                        // an even size is reduced by one so the renderer gets an odd size
                        OnesClockRenderer.drawFace(
                            applicationContext, bitmap,
                            (faceSize & 1) == 0 ? faceSize - 1 : faceSize);
                    }

                    // Filling the whole canvas first erases the previous frame's second hand
                    // before the face is laid back over it.
                    canvas.drawColor(
                        AppPreferences.INSTANCE.getInt(
                            "backgroundcolor",
                            ContextCompat.getColor(
                                AnalogClockOnesService.this,
                                R.color.colorBlackDark)));

                    // The bitmap is square, so its height is also its width; a 1080x2340 canvas
                    // gives offsetX 0 and offsetY (2340 - 1080) / 2 = 630.
                    int offsetX = (canvas.getWidth() - bitmap.getHeight()) / 2;
                    int offsetY =
                        (canvas.getHeight() - bitmap.getHeight()) / 2;
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    // Source and destination rects have the same size, so the face is copied
                    // unscaled into the centred spot.
                    canvas.drawBitmap(
                        bitmap,
                        new Rect(0, 0, bitmap.getHeight(), bitmap.getHeight()),
                        new Rect(offsetX, offsetY,
                            offsetX + bitmap.getHeight(),
                            offsetY + bitmap.getHeight()),
                        paint);

                    // The hand goes onto the canvas, not the bitmap, so the cached face never
                    // holds an old hand.
                    if (AppPreferences.INSTANCE.getBoolean(
                            "showsecond", true)) {
                        // Computed with the same arguments as faceSize and rounded down to an odd
                        // number the same way.
                        int handSize = SizeCalculator.scaledSize(
                            desiredSize,
                            -2,
                            AppPreferences.INSTANCE.getInt(
                                "clocksize", 100),
                            100);
                        OnesClockRenderer.drawSecondHand(
                            AnalogClockOnesService.this, canvas,
                            (handSize & 1) == 0 ? handSize - 1 : handSize);
                    }
                    if (canvas != null) {
                        // Posts the finished frame; the catch below also unlocks, so a throw after
                        // lockCanvas does not leave the canvas locked.
                        holder.unlockCanvasAndPost(canvas);
                    }
                } catch (Throwable e) {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            // A null holder ends in an exception before the base engine sees it.
            if (surfaceHolder == null) {
                Intrinsics.f("surfaceHolder");
                throw null;
            }
            super.onCreate(surfaceHolder);
            // Both calls receive the service, whose @Subscribe method onEvent is declared above.
            if (!EventBus.getDefault().isRegistered(
                    AnalogClockOnesService.this)) {
                EventBus.getDefault().register(
                    AnalogClockOnesService.this);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            if (holder == null) {
                Intrinsics.f("holder");
                throw null;
            }
            super.onSurfaceCreated(holder);
            // Forces the first frame on the new surface to repaint the face.
            lastMinute = -1;
            // onSurfaceDestroyed stopped the tick; the new surface starts it again.
            running = true;
            // Restarts the loop with exactly one pending tick, then draws at once instead of
            // waiting a second.
            handler.removeCallbacks(frameTick);
            if (running) {
                handler.postDelayed(frameTick, 1000L);
            }
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            if (holder == null) {
                Intrinsics.f("holder");
                throw null;
            }
            super.onSurfaceDestroyed(holder);
            // Clearing running and removing the pending tick ends the loop until the next
            // onSurfaceCreated.
            running = false;
            handler.removeCallbacks(frameTick);
        }

        @Override
        public void onTouchEvent(MotionEvent motionEvent) {
            if (motionEvent == null) {
                Intrinsics.f("event");
                throw null;
            }
            super.onTouchEvent(motionEvent);
            if (gestureDetector == null) {
                Intrinsics.e();
                throw null;
            }
            // GestureDetector calls GestureCallbacks for plain gestures and DoubleTapSpeaker for
            // double taps.
            gestureDetector.a.onTouchEvent(motionEvent);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops the loop and frees the bitmap's pixels; setting the field to null means a
            // later drawFrame would build a fresh bitmap.
            handler.removeCallbacks(frameTick);
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                // Runs a tick at once; RedrawTask then reschedules itself while running is true.
                handler.post(frameTick);
            } else {
                // Only the pending tick is dropped and running keeps its value, so becoming
                // visible again restarts the loop.
                handler.removeCallbacks(frameTick);
            }
        }
    }
}
