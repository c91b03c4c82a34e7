/*
 * Draws an analog clock into off-screen bitmaps and pushes it as an image to every placed instance
 * of this home-screen widget. The first instance added leads to onEnabled and the last one removed
 * to onDisabled, and both give the provider to ServiceHelper. Each matching update broadcast
 * reuses static buffers sized once from the display and redraws the face through TwoClockRenderer
 * only when the minute changes. It then composes the face and an optional second hand into a
 * frame. RemoteViews delivers that frame together with a tap action that opens MainActivity.
 */
package com.prilavex.musicclock.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.prilavex.musicclock.R;
import com.prilavex.musicclock.activity.MainActivity;

import base.app.music.render.TwoClockRenderer;
import base.app.music.prefs.AppPreferences;
import base.support.shared.util.DrawUtils;
import base.service.ServiceHelper;

import java.util.Calendar;

import core.lang.text.PermissionUtils;

/**
 * Implementation of App Widget functionality.
 */
public final class AnalogClockTwoWidget extends AppWidgetProvider {
    /**
     * Minute of the last face redraw; -1 matches no Calendar minute (0 to 59), so the first update
     * always draws. Static because every broadcast is handled by a new provider object, so
     * instance fields would not persist between ticks.
     */
    public static int lastMinute = -1;
    public static Bitmap faceBitmap;
    public static Bitmap frameBitmap;
    public static Canvas frameCanvas;
    /**
     * Shorter display side in pixels: a 1440 x 3200 screen gives 1440, so each square ARGB_8888
     * buffer holds 1440 x 1440 x 4 = 8,294,400 bytes.
     */
    public static int clockSize;

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        ServiceHelper.stopUpdates(context, this);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        ServiceHelper.startUpdates(context, this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs first so the base class keeps routing enable and disable broadcasts to the
        // callbacks above.
        super.onReceive(context, intent);

        String action = intent.getAction();
        if (action == null)
            throw new NullPointerException();

        if (PermissionUtils.matchesIgnoreCase(action, "widget_update_action", true)) {
            ComponentName componentName = new ComponentName(context.getPackageName(), this.getClass().getName());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            for (int id : appWidgetIds) {
                // Buffers are built once per process; the three are assigned together, so checking
                // faceBitmap alone covers all of them.
                if (faceBitmap == null) {
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    clockSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                    faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
                    frameBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
                    frameCanvas = new Canvas(frameBitmap);
                }
                Calendar calendar = Calendar.getInstance();
                // At 7:05 the first tick redraws the face and later ticks in that minute reuse it;
                // with several widget ids, only the first id reached in a new minute redraws.
                if (calendar.get(Calendar.MINUTE) != lastMinute) {
                    lastMinute = calendar.get(Calendar.MINUTE);
                    int faceSize = DrawUtils.scaleSize(clockSize, -2, AppPreferences.preferences.getInt("clocksize", 100), 100);
                    // Force an odd size
                    if ((faceSize & 1) == 0) {
                        faceSize--;
                    }
                    TwoClockRenderer.drawFace(context, faceBitmap, faceSize);
                }

                frameBitmap.eraseColor(Color.TRANSPARENT);
                int x = DrawUtils.centerX(frameCanvas, faceBitmap.getHeight(), 2);
                int y = DrawUtils.centerY(frameCanvas, faceBitmap.getHeight(), 2);
                Paint paint = DrawUtils.createPaint(true);

                frameCanvas.drawBitmap(faceBitmap, new Rect(0, 0, faceBitmap.getHeight(), faceBitmap.getHeight()), new Rect(x, y, x + faceBitmap.getHeight(), y + faceBitmap.getHeight()), paint);
                // With the preference off, the frame holds only the face, so pushed frames differ
                // only when the face is redrawn.
                if (AppPreferences.preferences.getBoolean("showsecond", true)) {
                    int handSize = DrawUtils.scaleSize(clockSize, -2, AppPreferences.preferences.getInt("clocksize", 100), 100);
                    // Force an odd size
                    if ((handSize & 1) == 0) {
                        handSize--;
                    }
                    TwoClockRenderer.drawSecondHand(context, frameCanvas, handSize);
                }

                String packageName = context.getPackageName();
                RemoteViews remoteViews = new RemoteViews(packageName, R.layout.widget);
                remoteViews.setImageViewBitmap(R.id.clock, frameBitmap);

                Intent settingsIntent = new Intent(context, MainActivity.class);
                settingsIntent.setAction("widget_setting_action");
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.clock, pendingIntent);
                appWidgetManager.updateAppWidget(id, remoteViews);
            }
        }
    }
}
