/*
 * Full-screen overlay that draws a white grid of square cells sized from the screen. The column
 * count comes from the gridColumns attribute (16 when the attribute or the whole attribute set is
 * absent). The cell side is screen width divided by columns, and the row count is how many whole
 * cells fit in the screen height. For a 1920×1080 screen with 16 columns the cell is 120 px and
 * there are 9 rows.
 */
package com.bellarex.droidjoy_demo.customization;

import util.DisplayUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GridOverlayView extends LinearLayout {
    private int gridColumns;
    private int gridRows;
    private Paint paint;
    private int screenHeight;
    private int screenWidth;

    private void initialize(AttributeSet attributeSet) {
        initScreenSize();
        initPaint();
        computeGrid(attributeSet);
    }

    private void computeGrid(AttributeSet attributeSet) {
        int cellSize;
        if (attributeSet != null) {
            // The attribute is read by name from the app namespace, with 16 as the default when it
            // is not set.
            gridColumns = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "gridColumns", 16);
            cellSize = screenWidth / gridColumns;
            gridRows = screenHeight / cellSize;
            return;
        }
        gridColumns = 16;
        cellSize = screenWidth / gridColumns;
        gridRows = screenHeight / cellSize;
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(255, 255, 255, 255));
    }

    private void initScreenSize() {
        // LinearLayout skips onDraw by default; clearing this flag lets the grid lines be drawn.
        setWillNotDraw(false);
        Point screenSize = DisplayUtil.getScreenSize(getContext());
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
    }

    public GridOverlayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(attributeSet);
    }

    public int getGridCellHeight() {
        // Can differ from the cell width: a 1920×1000 screen gives 8 rows and a cell height of
        // 125, while the width stays 120.
        return screenHeight / gridRows;
    }

    public int getGridCellWidth() {
        return screenWidth / gridColumns;
    }

    /**
     * Vertical and horizontal lines one cell width apart (the square cells controls snap to),
     * across the whole view; the outer edges get no line.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cellWidth = getGridCellWidth();
        for (int column = 1; column < gridColumns; column++) {
            canvas.drawLine(column * cellWidth, 0, column * cellWidth, getHeight(), paint);
        }
        for (int row = 1; row < gridRows; row++) {
            // Rows are spaced by the cell width, not getGridCellHeight, so the drawn cells stay
            // square.
            canvas.drawLine(0, row * cellWidth, getWidth(), row * cellWidth, paint);
        }
    }
}
