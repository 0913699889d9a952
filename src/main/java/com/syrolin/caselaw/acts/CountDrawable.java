/*
 * Holds a count string and two paints set up once; setCount stores the string and asks the host to
 * redraw, and draw sizes the circle from the current bounds, so the badge scales with the icon it
 * overlays.
 */
package com.syrolin.caselaw.acts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The count badge drawn in the top right corner of the notification icon: a red circle with the
 * count in white. An empty count or "0" draws nothing.
 */
public class CountDrawable extends Drawable {

    private Paint badgePaint;
    private Paint textPaint;
    private Rect textRect = new Rect();
    private String count = "";

    public CountDrawable(Context context) {
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(Color.RED);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Ten scaled pixels, which also follow the user's font size setting: at a scaledDensity of
        // 3 the text is 30 px.
        textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCount(String count) {
        this.count = count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (count.isEmpty() || count.equals("0")) {
            return;
        }
        Rect bounds = getBounds();
        // A quarter of the shorter side: for 48 by 48 bounds the radius is 12 and the centre is at
        // (right - 12, top + 12), so the circle touches the top and right edges.
        float radius = Math.min(bounds.width(), bounds.height()) / 4f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);
        textPaint.getTextBounds(count, 0, count.length(), textRect);
        // With centred alignment x is the middle; y is the baseline, so adding half the text
        // height lowers the glyphs to sit about the circle's centre.
        canvas.drawText(count, centerX, centerY + textRect.height() / 2f, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
