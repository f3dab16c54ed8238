/*
 * A custom view that draws one filled, anti-aliased circle in a settable color, centered in the
 * area inside its padding and as large as the shorter side allows.
 */
package com.dalriria.soundboard.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class CircleView extends View
{
    private Paint mPaint;

    /**
     * Black until setColor is called.
     */
    private int color = Color.BLACK;

    public CircleView(Context context)
    {
        super(context);
        init();
    }

    public CircleView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Every constructor calls init, so the paint exists before the first draw; it is then
        // reused by each onDraw instead of being allocated per frame.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public int getColor()
    {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        double availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        double centerX = availableWidth * 0.5;
        double availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        double centerY = availableHeight * 0.5;
        double leftPadding = getPaddingLeft();
        double topPadding = getPaddingTop();
        // The radius is half the smaller padded side. A 200x120 view with padding 10 on every side
        // leaves 180x100, so the half sizes are 90 and 50, the radius is 50 and the center is
        // (100, 60).
        int radius = (int) Math.min(centerX, centerY);

        mPaint.setColor(this.color);
        canvas.drawCircle((int) (leftPadding + centerX), (int) (topPadding + centerY), radius, mPaint);
    }

    public void setColor(int color)
    {
        this.color = color;

        // invalidate schedules a redraw, so the new color shows without any other trigger.
        invalidate();
    }
}
