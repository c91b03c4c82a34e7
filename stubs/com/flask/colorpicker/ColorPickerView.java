// Stand-in for the colour picker library com.github.QuadFlask:colorpicker (served from JitPack
// only, not from Maven Central): just the members this app calls. A wheel of colour dots, hue by
// angle and saturation by ring (density rings), at the lightness of the initial colour; a touch
// selects the nearest dot.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private float lightness = 1f;
    private int selectedColor = Color.WHITE;
    private float[] dots = new float[0]; // x, y, radius, colour per dot
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        dots = new float[0];
    }

    public void setInitialColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        lightness = hsv[2] > 0f ? hsv[2] : 1f;
        selectedColor = color;
        dots = new float[0];
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Always square at the given width, ignoring the height spec; the library takes the
        // smaller of width and height.
        int w = MeasureSpec.getSize(widthSpec);
        setMeasuredDimension(w, w);
    }

    private void buildDots() {
        float half = Math.min(getWidth(), getHeight()) / 2f;
        float step = half / density;
        float dot = step * 0.45f;
        java.util.ArrayList<Float> list = new java.util.ArrayList<>();
        for (int ring = 0; ring < density; ring++) {
            float r = ring * step;
            int count = ring == 0 ? 1 : Math.max(1, (int) (2 * Math.PI * r / (step * 1.1f)));
            for (int i = 0; i < count; i++) {
                float angle = 360f * i / count;
                double rad = Math.toRadians(angle);
                list.add(half + r * (float) Math.cos(rad));
                list.add(half + r * (float) Math.sin(rad));
                list.add(dot);
                list.add((float) Color.HSVToColor(new float[]{angle, ring / (float) (density - 1), lightness}));
            }
        }
        dots = new float[list.size()];
        for (int i = 0; i < dots.length; i++) dots[i] = list.get(i);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dots.length == 0 && getWidth() > 0) buildDots();
        for (int i = 0; i < dots.length; i += 4) {
            int color = (int) dots[i + 3];
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(dots[i], dots[i + 1], dots[i + 2], paint);
            if (color == selectedColor) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dots[i + 2] * 0.3f);
                paint.setColor(lightness > 0.5f ? Color.BLACK : Color.WHITE);
                canvas.drawCircle(dots[i], dots[i + 1], dots[i + 2], paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dots.length == 0 && getWidth() > 0) buildDots();
        float best = Float.MAX_VALUE;
        for (int i = 0; i < dots.length; i += 4) {
            float dx = dots[i] - event.getX(), dy = dots[i + 1] - event.getY();
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                selectedColor = (int) dots[i + 3];
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null && dots.length > 0) {
            listener.onColorSelected(selectedColor);
        }
        invalidate();
        return true;
    }
}
