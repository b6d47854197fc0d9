/*
 * Animates by redrawing itself: each onDraw paints a back and a front sine wave at the level set
 * by setLiang, advances the shared phase and posts the next frame. The loop runs only while the
 * surface has a wave and the view is shown, and setLiang's invalidate starts it again. One Path
 * object is reused for both waves.
 */
package com.privenex.parent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.privenex.parent.R;

/**
 * A water level with a moving wave on top. setLiang(0..100) sets how full the view is, e.g. the
 * child's battery level: 40 fills the lower 40% of the height.
 */
public class DynamicWave extends View {

    /**
     * Milliseconds between frames, about 25 frames per second.
     */
    private static final long FRAME_DELAY = 40;
    /**
     * Radians the wave moves per frame.
     */
    private static final float PHASE_STEP = 0.12f;

    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private int liang = 0;
    private float phase = 0;

    public DynamicWave(Context context) {
        this(context, null);
    }

    public DynamicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontPaint.setStyle(Paint.Style.FILL);
        frontPaint.setColor(getResources().getColor(R.color.widgets_wave_front));
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setColor(getResources().getColor(R.color.widgets_wave_back));
    }

    /**
     * Sets the level in percent; values outside 0..100 are clamped.
     */
    public void setLiang(int liang) {
        this.liang = Math.max(0, Math.min(100, liang));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Level 0 draws nothing and posts no further frames.
        if (w == 0 || h == 0 || liang == 0) {
            return;
        }
        // Surface y from the top: h = 200 and liang = 40 give level = 200 * 60 / 100 = 120.
        float level = h * (100 - liang) / 100f;
        // A full or nearly empty view has a flat surface.
        float amplitude = (liang == 100) ? 0 : Math.min(h / 24f, level);
        // The back wave is offset and moves 1.5 times faster, so the two layers drift apart.
        drawWave(canvas, backPaint, w, h, level, amplitude, phase * 1.5f + 1.5f);
        drawWave(canvas, frontPaint, w, h, level, amplitude, phase);
        // Without this check a hidden or flat view would keep posting frames forever.
        if (amplitude > 0 && isShown()) {
            phase += PHASE_STEP;
            // Wrapping the phase keeps the float small without changing the sine.
            if (phase > 2 * Math.PI) {
                phase -= 2 * Math.PI;
            }
            postInvalidateDelayed(FRAME_DELAY);
        }
    }

    private void drawWave(Canvas canvas, Paint paint, int w, int h, float level, float amplitude, float shift) {
        path.reset();
        // The path starts at the bottom-left, runs along the wave, and closes down the right edge,
        // filling everything below the surface.
        path.moveTo(0, h);
        // One full sine period spans the width, sampled every 4 px.
        for (int x = 0; x <= w; x += 4) {
            path.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / w + shift));
        }
        // The loop can stop short of w when w is not a multiple of 4, so the right edge gets its
        // exact point.
        path.lineTo(w, level + amplitude * (float) Math.sin(2 * Math.PI + shift));
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
