package com.privenex.parent.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.privenex.parent.R;

/**
 * Loading indicator: two opposite arcs that spin and grow and shrink while started.
 */
public class RotateLoading extends View {

    private static final int MIN_ARC = 10;
    private static final int MAX_ARC = 160;
    private static final int SPEED = 10;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int topDegree = 10;
    private int arc = MIN_ARC;
    private boolean growing = true;
    private boolean isStart = false;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(getResources().getColor(R.color.lanse));
    }

    public void start() {
        isStart = true;
        invalidate();
    }

    public void stop() {
        isStart = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = paint.getStrokeWidth();
        float size = Math.min(w, h);
        float left = (w - size) / 2f;
        float top = (h - size) / 2f;
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isStart) {
            return;
        }
        canvas.drawArc(oval, topDegree, arc, false, paint);
        canvas.drawArc(oval, topDegree + 180, arc, false, paint);

        topDegree = (topDegree + SPEED) % 360;
        if (growing) {
            arc += SPEED / 2;
            growing = arc < MAX_ARC;
        } else {
            arc -= SPEED / 2;
            growing = arc <= MIN_ARC;
        }
        postInvalidateOnAnimation();
    }
}
