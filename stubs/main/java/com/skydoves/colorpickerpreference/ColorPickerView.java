// Stand-in for ColorPickerView of the colour picker library com.skydoves.colorpickerpreference 1.0.x
// (own code, written from this app's calls).
package com.skydoves.colorpickerpreference;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A field of COLUMNS x ROWS colour swatches: hue across (10 degrees per column, column 0 is red),
 * HSL lightness down (row j is 1 - j/10, so row 0 is white and row 5 the pure hues). A touch
 * reports the swatch under the finger: on ACTION_DOWN always, on ACTION_MOVE when it changes.
 */
public class ColorPickerView extends View {
    private static final int COLUMNS = 36;
    private static final int ROWS = 10;

    private final Paint fillPaint = new Paint();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorListener colorListener;
    private int selectedColumn = -1;
    private int selectedRow = -1;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setColorListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }

    private static int colorAt(int column, int row) {
        float hue = column * (360f / COLUMNS);
        float light = 1f - row / (float) ROWS;
        float chroma = 1f - Math.abs(2f * light - 1f);
        float sector = hue / 60f;
        float second = chroma * (1f - Math.abs(sector % 2f - 1f));
        float r = 0, g = 0, b = 0;
        switch ((int) sector) {
            case 0: r = chroma; g = second; break;
            case 1: r = second; g = chroma; break;
            case 2: g = chroma; b = second; break;
            case 3: g = second; b = chroma; break;
            case 4: r = second; b = chroma; break;
            default: r = chroma; b = second; break;
        }
        float m = light - chroma / 2f;
        return 0xFF000000 | (Math.round((r + m) * 255) << 16) | (Math.round((g + m) * 255) << 8)
                | Math.round((b + m) * 255);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (300 * density), widthMeasureSpec),
                resolveSize((int) (200 * density), heightMeasureSpec));
    }

    /**
     * The library's picker reads the colour from the pixel of its palette image under a movable
     * selector, whereas this stub paints a fixed grid of swatches and outlines the chosen one.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / (float) COLUMNS;
        float cellHeight = getHeight() / (float) ROWS;
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                fillPaint.setColor(colorAt(column, row));
                canvas.drawRect(column * cellWidth, row * cellHeight, (column + 1) * cellWidth,
                        (row + 1) * cellHeight, fillPaint);
            }
        }
        if (selectedColumn >= 0) {
            ringPaint.setColor(selectedRow < ROWS / 2 ? 0xFF000000 : 0xFFFFFFFF);
            canvas.drawRect(selectedColumn * cellWidth, selectedRow * cellHeight,
                    (selectedColumn + 1) * cellWidth, (selectedRow + 1) * cellHeight, ringPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            performClick();
            return true;
        }
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return true;
        }
        int column = Math.max(0, Math.min(COLUMNS - 1, (int) (event.getX() * COLUMNS / getWidth())));
        int row = Math.max(0, Math.min(ROWS - 1, (int) (event.getY() * ROWS / getHeight())));
        if (action == MotionEvent.ACTION_MOVE && column == selectedColumn && row == selectedRow) {
            return true;
        }
        selectedColumn = column;
        selectedRow = row;
        invalidate();
        if (colorListener != null) {
            colorListener.onColorSelected(new ColorEnvelope(colorAt(column, row)));
        }
        return true;
    }
}
