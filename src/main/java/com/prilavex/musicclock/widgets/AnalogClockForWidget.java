/*
 * Redraws every instance of this widget when the widget_update_action broadcast arrives, using
 * ClockSecondRenderer for the face and the second hand. A face bitmap, rendered only when the
 * minute changes, is centred on a frame bitmap. The second hand is added if the show-seconds
 * preference is on, and the frame is sent to each widget id through RemoteViews. The bitmaps,
 * canvas, size and lastMinute are static, so all instances share them across broadcasts for the
 * life of the process. ServiceHelper is notified when the first instance is added and when the
 * last is removed.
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

import app.clock.common.prefs.AppPreferences;
import app.clock.common.render.ClockSecondRenderer;
import app.shared.code.outline.Outline;
import app.util.ServiceHelper;

import java.util.Calendar;

public final class AnalogClockForWidget extends AppWidgetProvider {

    /**
     * Face rendered once per minute; frameBitmap is the composite each widget shows, drawn through
     * frameCanvas.
     */
    public static Bitmap faceBitmap;
    public static Bitmap frameBitmap;
    public static Canvas frameCanvas;
    public static int faceSize;
    /**
     * -1 lies outside the 0 to 59 minute range, so the first broadcast always renders a face.
     */
    public static int lastMinute = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Only this action redraws; super.onReceive has already dispatched the standard widget
        // broadcasts.
        if (intent.getAction().equalsIgnoreCase("widget_update_action")) {
            ComponentName thisWidget = new ComponentName(context.getPackageName(), AnalogClockForWidget.class.getName());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            for (int appWidgetId : appWidgetIds) {
                // Created once, at the shorter screen side (a 1080 by 2400 display gives 1080 by
                // 1080); the size is not updated after a rotation or display change.
                if (faceBitmap == null) {
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    faceSize = Math.min(
                            metrics.widthPixels,
                            metrics.heightPixels
                    );

                    faceBitmap = Bitmap.createBitmap(faceSize, faceSize, Bitmap.Config.ARGB_8888);
                    frameBitmap = Bitmap.createBitmap(faceSize, faceSize, Bitmap.Config.ARGB_8888);
                    frameCanvas = new Canvas(frameBitmap);
                }
                Calendar calendar = Calendar.getInstance();
                // Updating lastMinute on the first id means later ids in the same broadcast skip
                // the render and share the new face.
                if (calendar.get(Calendar.MINUTE) != lastMinute) {
                    lastMinute = calendar.get(Calendar.MINUTE);
                    ClockSecondRenderer.drawFace(
                            context, faceBitmap, adjust(
                                    faceSize,
                                    AppPreferences.preferences.getInt("clocksize", 100)
                            )
                    );
                }

                // Wipes the last frame, because the old second hand would otherwise stay visible
                // under the new one.
                frameBitmap.eraseColor(Color.TRANSPARENT);

                int clockWidth = faceBitmap.getHeight();
                int startX = Outline.centeredLeft(frameCanvas, clockWidth, 2);
                int startY = Outline.centeredTop(frameCanvas, clockWidth, 2);

                Paint paint =
                        Outline.newPaint(true);

                frameCanvas.drawBitmap(
                        faceBitmap,
                        new Rect(0, 0, clockWidth, clockWidth),
                        new Rect(startX, startY, clockWidth + startX, clockWidth + startY),
                        paint
                );

                // The preference key comes from a string resource rather than a literal, so the
                // resource must match the key the settings write.
                if (AppPreferences.preferences.getBoolean(context.getString(R.string.prefKeyShowSecond), true)
                ) {
                    ClockSecondRenderer.drawSecondHand(
                            context, frameCanvas, adjust(
                                    faceSize, AppPreferences.preferences.getInt("clocksize", 100)
                            )
                    );
                }

                // Create some RemoteViews
                String packageName = context.getPackageName();
                RemoteViews remoteViews = new RemoteViews(packageName, R.layout.widget);
                // Every id receives the same frame bitmap in its own RemoteViews.
                remoteViews.setImageViewBitmap(R.id.clock, frameBitmap);

                Intent settingsIntent =
                        new Intent(context, MainActivity.class).setAction("widget_setting_action");
                // Request code 0, so every instance shares one pending intent; immutable, as Android 12 requires.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.clock, pendingIntent);

                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        ServiceHelper.onWidgetEnabled(context, this);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        ServiceHelper.onWidgetDisabled(context, this);
    }

    // Scales the clock to the size preference and keeps the result odd.
    private int adjust(int minDim, int percent) {
        int w = Outline.scaledSize(minDim, -2, percent, 100);
        // Forces an odd size: 1000 becomes 999, while 999 stays 999.
        return (w & 1) == 0 ? w - 1 : w;
    }

}
