/*
 * Draws an analog clock as a live wallpaper in the same way as the ones service, but paints its
 * face and second hand with ThreesClockRenderer. Each engine runs a Handler loop that redraws
 * about once a second. drawFrame keeps the face in a square bitmap, repaints it only when the
 * minute differs from lastMinute, and centres it on the background colour with the second hand on
 * top when showsecond is on. lastMinute, the detector and the listeners are service fields shared
 * by all engines. A ClockChangeEvent from the default EventBus sets lastMinute to -1, and touches
 * go from each engine to the shared detector.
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
import clockapp.feature.clock.render.ThreesClockRenderer;
import clockapp.feature.clock.prefs.AppPreferences;
import clockapp.support.util.size.SizeCalculator;

import androidx.core.content.ContextCompat;
import h.i.m.GestureDetectorCompat;

import java.util.Calendar;

import m.f.b.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class AnalogClockThreeService extends WallpaperService {

    /**
     * Starts at 0 but every engine's initializer sets it to -1; -1 never matches a Calendar.MINUTE
     * value (0 to 59), so the next drawFrame repaints the face.
     */
    public int lastMinute;
    /**
     * Overwritten by each new engine and read by onTouchEvent, so the detector built last handles
     * all touches.
     */
    public GestureDetectorCompat gestureDetector;
    public final GestureDetector.OnDoubleTapListener doubleTapListener =
        new DoubleTapSpeaker();
    public final GestureDetector.OnGestureListener gestureListener =
        new GestureCallbacks();

    /**
     * Delivered by EventBus after an engine's onCreate registers the service; the reset makes the
     * next drawFrame repaint the face even within the same minute.
     */
    @Subscribe
    public final void onEvent(ClockChangeEvent changeEvent) {
        // A null event ends in an exception and lastMinute is left as it was.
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
     * Engine behind one wallpaper instance, holding the face bitmap and the redraw loop and
     * sharing lastMinute with the service.
     */
    public final class ClockEngine extends Engine {

        public final Handler handler;
        public final Runnable frameTick;
        /**
         * Square face cache, sized on the first drawn frame from the smaller canvas side and
         * recycled in onDestroy.
         */
        public Bitmap bitmap;
        /**
         * RedrawTask queues the next tick only while true; onSurfaceDestroyed clears it.
         */
        public boolean running;

        {
            // Runs as onCreateEngine constructs the engine; besides the detector it resets the
            // shared lastMinute, so a new engine starts with a face repaint.
            gestureDetector =
                new GestureDetectorCompat(getApplicationContext(), gestureListener);
            gestureDetector.a.setOnDoubleTapListener(doubleTapListener);
            running = true;
            handler = new Handler();
            lastMinute = -1;
            frameTick = new RedrawTask();
        }

        public final class RedrawTask implements Runnable {

            @Override
            public void run() {
                // Removing any queued tick first keeps just one pending, whoever posted it.
                handler.removeCallbacks(frameTick);
                if (running) {
                    // Queued 1000 ms ahead before drawing, so timing follows the handler rather
                    // than the clock's second boundary.
                    handler.postDelayed(frameTick, 1000L);
                }
                drawFrame();
            }
        }

        /**
         * Does nothing when showsecond is off and the minute equals lastMinute; otherwise it
         * refreshes the face on a minute change, fills the background, centres the face and draws
         * the second hand when enabled.
         */
        public final void drawFrame() {
            Calendar calendar = Calendar.getInstance();
            if (AppPreferences.INSTANCE.getBoolean("showsecond", true) ||
                calendar.get(Calendar.MINUTE) != lastMinute) {
                SurfaceHolder holder = getSurfaceHolder();
                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas();
                    // lockCanvas returns null when the surface cannot be drawn on; the drawing is
                    // skipped and the check below skips unlocking too.
                    if (canvas != null) {
                        // A 720x1600 canvas, for example, gives 720, so the bitmap is 720 by 720.
                        final int desiredSize =
                            Math.min(canvas.getWidth(), canvas.getHeight());
                        if (bitmap == null) {
                            bitmap = Bitmap.createBitmap(
                                desiredSize, desiredSize,
                                Bitmap.Config.ARGB_8888);
                        }

                        // lastMinute is set before drawFace runs, so if drawFace throws, the face
                        // stays unchanged until the minute moves or a reset comes.
                        if (calendar.get(Calendar.MINUTE) != lastMinute) {
                            lastMinute = calendar.get(Calendar.MINUTE);
                            Context applicationContext = getApplicationContext();
                            Intrinsics.b(applicationContext,
                                "this@AnalogClockThreeService.applicationContext");
                            // scaledSize gets the bitmap side, -2, the clocksize preference
                            // (default 100) and 100; a result of 360 reaches drawFace as 359,
                            // while 361 passes unchanged.
                            int faceSize = SizeCalculator.scaledSize(
                                desiredSize,
                                -2,
                                AppPreferences.INSTANCE.getInt(
                                    "clocksize", 100),
                                100);
                            // an even size is reduced by one so the renderer gets an odd size
                            ThreesClockRenderer.drawFace(
                                applicationContext, bitmap,
                                (faceSize & 1) == 0 ? faceSize - 1 : faceSize);
                        }

                        // Filling the whole canvas erases last frame's second hand before the face
                        // goes back on.
                        canvas.drawColor(
                            AppPreferences.INSTANCE.getInt(
                                "backgroundcolor",
                                ContextCompat.getColor(
                                    AnalogClockThreeService.this,
                                    R.color.colorBlackDark)));

                        // The bitmap is square, so height doubles as width; a 720x1600 canvas
                        // gives offsetX 0 and offsetY (1600 - 720) / 2 = 440.
                        int offsetX =
                            (canvas.getWidth() - bitmap.getHeight()) / 2;
                        int offsetY =
                            (canvas.getHeight() - bitmap.getHeight()) / 2;
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        // Equal-sized source and destination rects copy the face unscaled to the
                        // centre.
                        canvas.drawBitmap(
                            bitmap,
                            new Rect(
                                0, 0, bitmap.getHeight(),
                                bitmap.getHeight()),
                            new Rect(offsetX, offsetY,
                                offsetX + bitmap.getHeight(),
                                offsetY + bitmap.getHeight()),
                            paint);

                        // The hand is drawn on the canvas each frame and never into the cached
                        // face.
                        if (AppPreferences.INSTANCE.getBoolean(
                                "showsecond", true)) {
                            // Same arguments and the same odd rounding as faceSize.
                            int handSize = SizeCalculator.scaledSize(
                                desiredSize,
                                -2,
                                AppPreferences.INSTANCE.getInt(
                                    "clocksize", 100),
                                100);
                            ThreesClockRenderer.drawSecondHand(
                                AnalogClockThreeService.this, canvas,
                                (handSize & 1) == 0 ? handSize - 1 : handSize);
                        }
                    }
                    if (canvas != null) {
                        // Posts the frame; the catch also unlocks, so a throw after lockCanvas
                        // does not leave the canvas locked.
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
            // A null holder ends in an exception before the base engine runs.
            if (surfaceHolder == null) {
                Intrinsics.f("surfaceHolder");
                throw null;
            }
            super.onCreate(surfaceHolder);
            // Both calls receive the service, whose @Subscribe method onEvent is declared above.
            if (!EventBus.getDefault().isRegistered(
                    AnalogClockThreeService.this)) {
                EventBus.getDefault().register(
                    AnalogClockThreeService.this);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            if (holder == null) {
                Intrinsics.f("holder");
                throw null;
            }
            super.onSurfaceCreated(holder);
            // The first frame on a new surface always repaints the face.
            lastMinute = -1;
            // onSurfaceDestroyed stopped the tick; the new surface starts it again.
            running = true;
            // Leaves exactly one pending tick and then draws right away rather than a second
            // later.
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
            // With running false and the tick removed, the loop stays stopped until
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
            // The detector passes plain gestures to GestureCallbacks and double taps to
            // DoubleTapSpeaker.
            gestureDetector.a.onTouchEvent(motionEvent);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops the loop and frees the face pixels; a later drawFrame would have to build a
            // new bitmap.
            handler.removeCallbacks(frameTick);
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                // Runs a tick now; RedrawTask keeps rescheduling while running is true.
                handler.post(frameTick);
            } else {
                // Only the pending tick is removed and running is unchanged, so becoming visible
                // restarts the loop.
                handler.removeCallbacks(frameTick);
            }
        }
    }
}
