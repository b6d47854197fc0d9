/*
 * Keeps the EditText's text, input and length limit but replaces its look. init fixes the length,
 * the digit keyboard and the paints, onMeasure makes the cells square, onSelectionChanged pins the
 * cursor to the end, and onDraw paints the border, the dividers and one dot per character.
 */
package com.privenex.parent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.privenex.parent.R;

/**
 * PIN box: an EditText for up to six digits, drawn as six cells with a dot for each digit typed.
 * getText() gives the digits.
 */
public class PasswordView extends EditText {

    private static final int LENGTH = 6;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public PasswordView(Context context) {
        super(context);
        init();
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // Length filter: a seventh digit, or a longer paste, is cut off.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        // Number input class with the password variation, so the keyboard offers digits.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setCursorVisible(false);
        // No background, so only the cells drawn in onDraw are visible.
        setBackground(null);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(getResources().getColor(R.color.widgets_line));
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(getResources().getColor(R.color.home_test));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only a non-exact height is replaced: 300 px wide gives 50 px cells, and at density 2 the
        // 96 px cap leaves 50.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Square cells, at most 48dp high.
            int cell = getMeasuredWidth() / LENGTH;
            int max = (int) (48 * getResources().getDisplayMetrics().density);
            setMeasuredDimension(getMeasuredWidth(), Math.min(cell, max));
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Typing always goes to the end.
        Editable text = getText();
        // setSelection calls back here with both ends at the end, so the check stops the
        // recursion.
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text itself is never drawn, only the cells and the dots.
        float half = borderPaint.getStrokeWidth() / 2f;
        float w = getWidth() - 2 * half;
        float h = getHeight() - 2 * half;
        float cell = w / LENGTH;
        rect.set(half, half, half + w, half + h);
        // Corner radius is a tenth of the height.
        canvas.drawRoundRect(rect, h / 10f, h / 10f, borderPaint);
        for (int i = 1; i < LENGTH; i++) {
            canvas.drawLine(half + i * cell, half, half + i * cell, half + h, borderPaint);
        }
        int count = getText() == null ? 0 : getText().length();
        // Dot radius is an eighth of the smaller cell side: a 50x50 cell gives 6.25 px.
        float radius = Math.min(cell, h) / 8f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(half + cell * i + cell / 2f, half + h / 2f, radius, dotPaint);
        }
    }
}
