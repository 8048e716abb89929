/*
 * Paints a row of slanted parallelograms across the view, alternating white and red. Each onDraw
 * call recomputes the cell width from the current view width. It then reuses one Path per colour,
 * rewinding it before each shape, so no path objects are created while drawing.
 */
package hu.alvivia.vonatinfo2.gui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DiagonalTwoLinesView extends LinearLayout {

    public DiagonalTwoLinesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, and without this call the stripes would never be
        // painted.
        setWillNotDraw(false);
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setAntiAlias(true);
        redPaint = new Paint();
        redPaint.setColor(Color.RED);
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setAntiAlias(true);
        whitePath = new Path();
        redPath = new Path();
    }

    private Paint whitePaint;
    private Paint redPaint;
    private Path whitePath;
    private Path redPath;
    /**
     * The number of "rectangles" that fit horizontally into the view's width.
     */
    private int columnCount = 12;
    /**
     * Slant
     */
    private float slant;
    /**
     * Horizontal offset for each line (left corners).
     */
    private float offset;
    /**
     * A rectangle's width.
     */
    private float cellWidth;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 360 px wide view gives cellWidth 30, slant 10 and offset 10. Cell 0 then
        // spans -10 to 20, with top corners at -20 and 10 and bottom corners at 0 and 30.
        cellWidth = (float) getWidth() / (float)columnCount;
        slant = cellWidth / 3f;
        offset = slant;
        float left , right;
        // The loop runs for columnCount * 4 cells. Even indices are filled white and odd ones red,
        // with identical geometry.
        for (int i = 0; i < columnCount * 4; i++) {
            if (i % 2 == 0) {
                left = (cellWidth * (i) - offset);
                right = (cellWidth * (i) + cellWidth - offset);
                whitePath.rewind();
                // The top edge is shifted left and the bottom edge right by slant, so each shape
                // leans right going down, by 2 * slant in total.
                whitePath.moveTo(left - slant, 0);
                whitePath.lineTo(left + slant, getHeight());
                whitePath.lineTo(right + slant, getHeight());
                whitePath.lineTo(right - slant, 0);
                whitePath.lineTo(left - slant, 0);
                whitePath.close();
                canvas.drawPath(whitePath, whitePaint);
            }
            if (i % 2 == 1) {
                left = (cellWidth * (i) - offset);
                right = (cellWidth * (i) + cellWidth - offset);
                redPath.rewind();
                redPath.moveTo(left - slant, 0);
                redPath.lineTo(left + slant, getHeight());
                redPath.lineTo(right + slant, getHeight());
                redPath.lineTo(right - slant, 0);
                redPath.lineTo(left - slant, 0);
                redPath.close();
                canvas.drawPath(redPath, redPaint);
            }
        }
    }
}
