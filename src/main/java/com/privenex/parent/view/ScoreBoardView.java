/*
 * Draws an animated circular badge: a glowing ring, a bright dot moving clockwise around it,
 * twelve tick points just outside it, a caption, and two numbers with unit labels in the middle.
 * Each onDraw call paints every layer and then posts mAnimation 20 ms later. That runnable
 * advances angle by one degree and invalidates, so the view keeps redrawing itself. The shared
 * paint carries its color and style from one drawing helper to the next, so the order of calls in
 * onDraw matters. setNumber only changes the stored counts, and the running redraw loop shows them
 * on the next frame.
 */
package com.privenex.parent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.privenex.parent.R;
import com.privenex.parent.utils.SystemTool;

public class ScoreBoardView extends View {

    /**
     * These defaults stay in effect only with the one-argument constructor, which skips init; the
     * other two constructors replace them from resources.
     */
    int circleX = 150;
    int circleY = 150;
    float circleRadius = 230;
    /**
     * Current dot position in degrees, kept within 0 to 359 by mAnimation.
     */
    int angle = 0;
    /**
     * Extra distance in pixels between the ring and the tick points that drawPoint draws.
     */
    int offset= 25;

    Paint paint = new Paint();
    Paint textPaint = new Paint();

    String sText = "s";
    /**
     * Only its length, 8, is used, to size the small text in onDraw.
     */
    String tt = "TESTSTTT";
    String sMonth ="Month";
    String sDays = "Days";
    int nMonth = 0;
    int nDays = 0;

    public ScoreBoardView(Context context) {
        super(context);
    }

    public ScoreBoardView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);

    }
    public ScoreBoardView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);

    }


    /**
     * Both strings must be decimal integers, or Integer.parseInt throws NumberFormatException; if
     * only month fails, nDays has already been updated.
     */
    public void setNumber(String day, String month){
        nDays = Integer.parseInt(day);
        nMonth = Integer.parseInt(month);
    }

    private void init(Context context) {

        sText = getResources().getString(R.string.homepage_child_tutelage);
        circleX = SystemTool.dip2px(context, 200)/2;
        circleY = SystemTool.dip2px(context,200)/2;
        // Example: if dip2px returns 400 for 200 dp, the center is (200, 200) and the radius is
        // (400 - 100) / 2 = 150. The ring, its glow and the ticks at 175 then fit inside the
        // 400-pixel square.
        circleRadius = (SystemTool.dip2px(context, 200)-100)/2;
        sMonth = getResources().getString(R.string.month);
        sDays = getResources().getString(R.string.day);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircle(canvas);
        drawMoveCircle(canvas);
        drawPoint(canvas);
        //draw text
        textPaint.setTextAlign(Paint.Align.CENTER);
        // With a radius of 150, the small size is 300 / 8 - 5 = 32.5 and the number size is 300 /
        // 5 + 15 = 75, so the text scales with the ring.
        float sTeSize = 2*circleRadius/tt.length()-5;
        float nTeSize = 2*circleRadius/5+15;

        textPaint.setTextSize(sTeSize);
        textPaint.setColor(getResources().getColor(R.color.home_test));
        canvas.drawText(sText, circleX, circleY-circleRadius/2 +5, textPaint);


        // The month count is 12 larger than the day count, which gives 87 at radius 150.
        textPaint.setTextSize(nTeSize+12);

        canvas.drawText(String.valueOf(nMonth), circleX-10, circleY+20, textPaint);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(sTeSize);
        // Labels start a fixed pixel distance right of the centered number and do not depend on
        // how wide the number is.
        canvas.drawText(sMonth, circleX+25, circleY+20, textPaint);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(nTeSize);
        canvas.drawText(String.valueOf(nDays), circleX-10, circleY + circleRadius/2 +20, textPaint);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(sTeSize);
        canvas.drawText(sDays, circleX+38, circleY+ circleRadius/2+20, textPaint);

        // Posting from onDraw keeps the animation running: each frame schedules the next
        // invalidate, and nothing here removes the callback.
        mHandler.postDelayed(mAnimation, 20);
    }

    /***
     * draw circle
     *
     * @param canvas
     */
    private void drawCircle(Canvas canvas) {
        // Stroke style and ring color are reset on every frame because drawMoveCircle and
        // drawPoint leave the shared paint in fill mode with another color.
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
        paint.setColor(getResources().getColor(R.color.home_bg));
        canvas.drawCircle(circleX, circleY, circleRadius, paint);
        // Calling setAlpha after setColor keeps the hue but fades it. The first circle uses the
        // color's own alpha, and the later, wider and fainter strokes at the same radius build a
        // soft glow.
        paint.setAlpha(50);
        canvas.drawCircle(circleX, circleY, circleRadius + 2, paint);
        canvas.drawCircle(circleX, circleY, circleRadius - 2, paint);

        paint.setAlpha(30);
        paint.setStrokeWidth(9);
        canvas.drawCircle(circleX, circleY, circleRadius, paint);
        paint.setAlpha(25);
        paint.setStrokeWidth(14);
        canvas.drawCircle(circleX, circleY, circleRadius, paint);
        paint.setAlpha(20);
        paint.setStrokeWidth(19);
        canvas.drawCircle(circleX, circleY, circleRadius, paint);
        paint.setAlpha(10);
        paint.setStrokeWidth(24);
        canvas.drawCircle(circleX, circleY, circleRadius, paint);
        paint.setAlpha(5);
        paint.setStrokeWidth(34);
        canvas.drawCircle(circleX, circleY, circleRadius, paint);
    }

    /**
     * draw move circle
     *
     * @param canvas
     */
    private void drawMoveCircle(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.baise));
        // At angle 0 the sine term is -1 and the cosine term is 0, so the dot starts at (circleX +
        // r, circleY), the right edge. At angle 90 it sits at (circleX, circleY + r), the bottom,
        // so it moves clockwise on screen.
        int x = (int) (circleX - circleRadius * Math.sin((angle - 90) * Math.PI / 180));
        int y = (int) (circleY + circleRadius * Math.cos((angle - 90) * Math.PI / 180));
        // Four concentric fills, from an opaque 8 px dot to a faint 17 px one, form the dot's
        // glow; drawPoint reuses the color left here.
        paint.setAlpha(255);
        canvas.drawCircle(x, y, 8f, paint);
        paint.setAlpha(130);
        canvas.drawCircle(x, y, 10f, paint);
        paint.setAlpha(70);
        canvas.drawCircle(x, y, 14f, paint);
        paint.setAlpha(20);
        canvas.drawCircle(x, y, 17f, paint);
    }

    /**
     * draw point
     *
     * @param canvas
     */
    private void drawPoint(Canvas canvas) {
        // Twelve ticks, one every 30 degrees, sit on a circle of radius circleRadius + offset and
        // use the same angle-to-position formula as drawMoveCircle.
        for (int i = 0; i < 360; i += 30) {
            // The two ticks that bound the 30-degree arc holding the dot are drawn opaque with a 7
            // px halo; for example, angle 45 lights the ticks at 30 and 60.
            if (angle >= i && angle < (i + 30)) {
                paint.setAlpha(255);
                canvas.drawCircle((int) (circleX - (circleRadius+offset) * Math.sin((i - 90) * Math.PI / 180)), (int) (circleY + (circleRadius+offset) * Math.cos((i - 90) * Math.PI / 180)), 4.0f, paint);
                canvas.drawCircle((int) (circleX - (circleRadius+offset) * Math.sin((i + 30 - 90) * Math.PI / 180)), (int) (circleY + (circleRadius+offset) * Math.cos((i + 30 - 90) * Math.PI / 180)), 4.0f, paint);

                paint.setAlpha(50);
                canvas.drawCircle((int) (circleX - (circleRadius+offset) * Math.sin((i - 90) * Math.PI / 180)), (int) (circleY + (circleRadius+offset) * Math.cos((i - 90) * Math.PI / 180)), 7.0f, paint);
                canvas.drawCircle((int) (circleX - (circleRadius+offset) * Math.sin((i + 30 - 90) * Math.PI / 180)), (int) (circleY + (circleRadius+offset) * Math.cos((i + 30 - 90) * Math.PI / 180)), 7.0f, paint);
            }else{
                paint.setAlpha(100);
                canvas.drawCircle((int) (circleX - (circleRadius+offset) * Math.sin((i - 90) * Math.PI / 180)), (int) (circleY + (circleRadius+offset) * Math.cos((i - 90) * Math.PI / 180)), 4.0f, paint);
            }
        }
    }

    private Handler mHandler = new Handler();
    private Runnable mAnimation = new Runnable() {
        @Override
        public void run() {
            // Wrapping after 359 keeps angle inside the 0 to 359 range that drawPoint's segments
            // cover.
            angle++;
            if (angle >= 360) {
                angle = 0;
            }
            invalidate();
        }
    };
}
