/*
 * Redraws every placed instance of this clock widget when the widget_update_action broadcast
 * arrives. The face is rendered into a static square bitmap only when the minute changes. It is
 * then copied, centred, onto a static frame bitmap, the second hand is drawn over it when enabled,
 * and the frame goes through RemoteViews to each widget id. These statics live as long as the
 * process and are shared by all instances. onEnabled and onDisabled pass the provider to
 * ServiceHelper when the first instance is added and when the last is removed.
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
import app.clock.common.render.ClockFaceRenderer;
import app.shared.code.outline.Outline;
import app.util.ServiceHelper;

import java.util.Calendar;

public final class AnalogClockFiveWidget extends AppWidgetProvider {

    /**
     * Cached face, rendered again only on a minute change; frameBitmap is the composite sent to
     * the widgets, and frameCanvas draws into it.
     */
    public static Bitmap faceBitmap;
    public static Bitmap frameBitmap;
    public static Canvas frameCanvas;
    public static int faceSize;
    /**
     * Starts at -1, which matches no real minute, so the first broadcast always renders the face.
     */
    public static int lastMinute = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Any other broadcast is handled only by super.onReceive.
        if (intent.getAction().equalsIgnoreCase("widget_update_action")) {
            ComponentName thisWidget = new ComponentName(
                    context.getPackageName(),
                    AnalogClockFiveWidget.class.getName()
            );
            AppWidgetManager appWidgetManager =
                    AppWidgetManager.getInstance(context);
            int[] appWidgetIds =
                    appWidgetManager.getAppWidgetIds(thisWidget);

            for (int id : appWidgetIds) {
                // Bitmaps are made on the first pass only, from the shorter screen side (1080 by
                // 2340 gives 1080 square); later display changes keep that size.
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
                // lastMinute is updated on the first id, so the face is rendered at most once per
                // broadcast and the remaining ids reuse it.
                if (calendar.get(Calendar.MINUTE) != lastMinute) {
                    lastMinute = calendar.get(Calendar.MINUTE);
                    ClockFaceRenderer.drawFace(
                            context, faceBitmap, adjust(
                                    faceSize,
                                    AppPreferences.preferences.getInt("clocksize", 100)
                            )
                    );
                }

                // The frame is reused across broadcasts, so the old face and second hand must be
                // cleared first.
                frameBitmap.eraseColor(Color.TRANSPARENT);

                int clockWidth = faceBitmap.getHeight();
                int startX = Outline.centeredLeft(frameCanvas, clockWidth, 2);
                int startY = Outline.centeredTop(frameCanvas, clockWidth, 2);

                Paint paint = Outline.newPaint(true);

                frameCanvas.drawBitmap(
                        faceBitmap,
                        new Rect(0, 0, clockWidth, clockWidth),
                        new Rect(startX, startY, clockWidth + startX, clockWidth + startY),
                        paint
                );

                // With showsecond off, the frame changes only when the face does, yet it is still
                // rebuilt and pushed on every broadcast.
                if (AppPreferences.preferences.getBoolean("showsecond", true)) {
                    ClockFaceRenderer.drawSecondHand(
                            context, frameCanvas, adjust(
                                    faceSize, AppPreferences.preferences.getInt("clocksize", 100)
                            )
                    );
                }

                // Create some RemoteViews
                String packageName = context.getPackageName();
                RemoteViews remoteViews = new RemoteViews(packageName, R.layout.widget);
                remoteViews.setImageViewBitmap(R.id.clock, frameBitmap);

                Intent settingsIntent = new Intent(
                        context,
                        MainActivity.class
                ).setAction("widget_setting_action");
                // Request code 0, so all instances share one immutable pending intent for the
                // settings screen.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.clock, pendingIntent);

                // Each id gets its own RemoteViews, all built from the same frame bitmap.
                appWidgetManager.updateAppWidget(id, remoteViews);
            }
        }
    }

    // Scales the clock to the size preference and keeps the result odd.
    private int adjust(int minDim, int percent) {
        int w = Outline.scaledSize(minDim, -2, percent, 100);
        // An even size drops by one, so 720 gives 719 and 721 stays 721.
        return (w & 1) == 0 ? w - 1 : w;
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
}
