/*
 * Draws a live wallpaper clock in which each ClockEngine ticks once a second on its Handler. On
 * each tick, drawClock renders the face into a cached square bitmap only when the minute changes,
 * then paints the background, centres that bitmap and, if enabled, draws the second hand over it.
 * The service-level lastMinute field is shared by every engine and the EventBus subscriber, and
 * setting it to -1 forces the next draw to render the face again. Touches pass through one
 * GestureDetectorCompat, rebuilt whenever an engine is constructed, to the double-tap and gesture
 * listeners.
 */
package com.prilavex.musicclock.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.prilavex.musicclock.R;

import app.clock.common.event.ClockChangeEvent;
import app.clock.common.prefs.AppPreferences;
import app.clock.common.render.TwoClockRenderer;
import app.shared.code.outline.Outline;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class AnalogClockTwoService extends WallpaperService {

    public GestureDetectorCompat gestureDetector;
    /**
     * Minute of the hour last rendered onto the face bitmap; -1 never equals a real minute (0 to
     * 59), so it forces the next render.
     */
    public int lastMinute;
    public final GestureDetector.OnDoubleTapListener doubleTapListener = new DoubleTapListener();
    public final GestureDetector.OnGestureListener gestureListener = new GestureListener();

    /**
     * On any ClockChangeEvent, resetting lastMinute makes the next drawClock render the face
     * again, even within the same minute.
     */
    @Subscribe
    public final void onEvent(ClockChangeEvent changeEvent) {
        lastMinute = -1;
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new ClockEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The engines register the service in their onCreate.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Each engine owns its cached face bitmap, the Handler that runs the one-second tick, and the
     * visible flag that decides whether the tick reschedules itself.
     */
    public final class ClockEngine extends WallpaperService.Engine {
        public Bitmap clockBitmap;
        public boolean visible;
        public final Handler handler;
        public final Runnable tickRunnable;

        public ClockEngine() {
            super();
            // Assigns the service-wide field, so touches go through the detector built by the most
            // recently constructed engine.
            gestureDetector = new GestureDetectorCompat(AnalogClockTwoService.this.getApplicationContext(),
                    gestureListener);
            gestureDetector.setOnDoubleTapListener(doubleTapListener);
            visible = true;
            handler = new Handler();
            lastMinute = -1;
            tickRunnable = new TickRunnable();
        }

        public final class TickRunnable implements Runnable {
            @Override
            public void run() {
                // Drops any other queued copy of this runnable first, so extra posts from
                // onSurfaceCreated or onVisibilityChanged do not multiply the ticks.
                handler.removeCallbacks(tickRunnable);
                if (visible) {
                    // The next tick is scheduled before drawing, so the chain continues even if
                    // this draw fails; once visible is false, the chain ends after this run.
                    handler.postDelayed(tickRunnable, 1000L);
                }
                drawClock();
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Several engines can call this; EventBus throws if the same subscriber is registered
            // twice, hence the check.
            if (!EventBus.getDefault().isRegistered(AnalogClockTwoService.this)) {
                EventBus.getDefault().register(AnalogClockTwoService.this);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Forces a full face render on the first draw onto the new surface.
            lastMinute = -1;
            // onSurfaceDestroyed stopped the tick; the new surface starts it again.
            visible = true;
            handler.removeCallbacks(tickRunnable);
            if (visible) {
                handler.postDelayed(tickRunnable, 1000L);
            }
            drawClock();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clears visible so that a tick already running does not schedule another.
            visible = false;
            handler.removeCallbacks(tickRunnable);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops the tick so no pending run draws after the engine is gone, then frees the
            // bitmap's pixel memory at once.
            handler.removeCallbacks(tickRunnable);
            if (clockBitmap != null) {
                clockBitmap.recycle();
                clockBitmap = null;
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                // Draws at once when shown rather than waiting up to a second; hiding removes the
                // pending tick.
                handler.post(tickRunnable);
            } else {
                handler.removeCallbacks(tickRunnable);
            }
        }

        /**
         * With showsecond off, nothing is drawn until the minute changes, though the tick still
         * runs every second; with it on, every tick repaints the whole frame.
         */
        public final void drawClock() {
            Calendar calendar = Calendar.getInstance();
            if (AppPreferences.preferences.getBoolean("showsecond", true)
                    || calendar.get(Calendar.MINUTE) != lastMinute) {
                SurfaceHolder holder = getSurfaceHolder();
                Canvas c = null;

                try {
                    c = holder.lockCanvas();
                    if (c != null) {
                        // The bitmap is sized once, from the shorter side of the first canvas
                        // locked (1080 by 2340 gives 1080 square); later surfaces reuse it.
                        int minDim = Math.min(c.getWidth(), c.getHeight());
                        if (clockBitmap == null) {
                            clockBitmap =
                                    Bitmap.createBitmap(minDim, minDim, Bitmap.Config.ARGB_8888);
                        }

                        if (calendar.get(Calendar.MINUTE) != lastMinute) {
                            lastMinute = calendar.get(Calendar.MINUTE);

                            TwoClockRenderer.drawFace(
                                    AnalogClockTwoService.this.getApplicationContext(), clockBitmap, adjust(
                                            minDim,
                                            AppPreferences.preferences.getInt("clocksize", 100)
                                    )
                            );
                        }

                        c.drawColor(
                                AppPreferences.preferences.getInt(
                                        "backgroundcolor",
                                        ContextCompat.getColor(
                                                AnalogClockTwoService.this,
                                                R.color.colorBlackDark
                                        )
                                )
                        );

                        // On a 1080 by 2340 canvas with a 1080 bitmap, startX is 0 and startY is
                        // (2340 - 1080) / 2 = 630.
                        int clockWidth = clockBitmap.getHeight();
                        int startX = (c.getWidth() - clockWidth) / 2;
                        int startY = (c.getHeight() - clockWidth) / 2;

                        Paint cPaint = new Paint();
                        cPaint.setAntiAlias(true);
                        c.drawBitmap(
                                clockBitmap,
                                new Rect(0, 0, clockWidth, clockWidth),
                                new Rect(startX, startY, clockWidth + startX, clockWidth + startY),
                                cPaint
                        );

                        // Uses the same adjusted size as the face so the hand matches its scale;
                        // it is drawn straight on the canvas, so it is never cached.
                        if (AppPreferences.preferences.getBoolean("showsecond", true))
                            TwoClockRenderer.drawSecondHand(
                                    AnalogClockTwoService.this,
                                    c,
                                    adjust(
                                            minDim,
                                            AppPreferences.preferences.getInt("clocksize", 100)
                                    )
                            );
                    }
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                } catch (Throwable t) {
                    // After any failure the canvas is still posted, so the surface is not left
                    // locked; the error is dropped and the next tick tries again.
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                }
            }
        }

        // Scales the clock to the size preference and keeps the result odd.
        private int adjust(int minDim, int percent) {
            int w = Outline.scaledSize(minDim, -2, percent, 100);
            // An even size loses one pixel: 600 becomes 599, while 601 stays 601.
            return (w & 1) == 0 ? w - 1 : w;
        }
    }
}
