/*
 * Draws its drawable as a circle through a BitmapShader. onDraw turns the drawable into a bitmap,
 * or reuses its own bitmap, and caches it until setImageDrawable or invalidateDrawable clears
 * bitmapSource. Each frame it builds a matrix that scales the bitmap so it covers the circle's
 * diameter on both axes and centres it, then fills the circle with that shader.
 */
package com.privenex.parent.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image center-cropped into a circle (the largest one that fits inside
 * the padding).
 */
public class CircleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    // Bitmap made from the current drawable; rebuilt when the drawable changes or invalidates.
    private Bitmap bitmap;
    /**
     * Drawable the cached bitmap was made from; null forces onDraw to rebuild the bitmap.
     */
    private Drawable bitmapSource;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Cleared before super, because super may trigger a redraw that must not reuse the old
        // bitmap.
        bitmapSource = null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        // An animated drawable (e.g. a cross-fade) changed: redraw it into the bitmap.
        bitmapSource = null;
        super.invalidateDrawable(dr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || w <= 0 || h <= 0) {
            return;
        }
        // Identity comparison, so a new drawable always rebuilds, even one that looks the same.
        if (bitmapSource != drawable) {
            bitmap = toBitmap(drawable, w, h);
            bitmapSource = drawable;
        }
        if (bitmap == null) {
            return;
        }
        float radius = Math.min(w, h) / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // Scale covers both axes: with a 200x100 content area (radius 50) and a 400x200 bitmap,
        // scale = max(100/400, 100/200) = 0.5, giving 200x100, so the 100-px circle is filled.
        float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        // Moves the scaled bitmap's centre onto the circle's centre, so the crop is taken from the
        // middle.
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // CLAMP only matters where the bitmap doesn't reach the circle, which the covering scale
        // prevents.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    private static Bitmap toBitmap(Drawable drawable, int viewW, int viewH) {
        if (drawable instanceof BitmapDrawable) {
            // No new bitmap is made here; the drawable's bitmap is drawn through the shader.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size, such as plain colours, report -1 and are rendered at the
        // content size instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : viewW;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : viewH;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The drawable is drawn at its own size and its old bounds restored afterwards, so the
        // bounds the ImageView set stay as they were.
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(b));
        drawable.setBounds(oldBounds);
        return b;
    }
}
