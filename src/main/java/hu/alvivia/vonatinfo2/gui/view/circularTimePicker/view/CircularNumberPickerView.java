/*
 * A minute-dial view: it draws twelve labels on a circle, turns a touch into a value from 0 to 59,
 * and moves a round knob and a line from the center to that value. The touch listener sets
 * touchPoint, segment and minuteOffset, and reports the value to the listener. onDraw reads
 * segment and minuteOffset through updateHandEnd to place the knob. setPickedNumberFromOutside
 * sets the same two fields without touching the dial. Sizes and the center come from the first
 * drawn canvas, so the hand and label math only fits the view once onDraw has run.
 */
package hu.alvivia.vonatinfo2.gui.view.circularTimePicker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class CircularNumberPickerView extends LinearLayout {

    public interface NumberPickedListener {
        void onNumberPicked(int minute);
    }

    private boolean enabled = true;
    private Point touchPoint = new Point();
    private Point centerPoint = new Point();

    private int canvasWidth;
    private int canvasHeight;

    /**
     * Stays -1 until the first accepted touch, and setPickedNumberFromOutside does not change it.
     */
    private int pickedValue = -1;

    /**
     * segment is the label sector, 0 to 11, covering 30 degrees each; minuteOffset is the fraction
     * inside it, from 0 up to but not including 5.
     */
    private int segment;
    private double minuteOffset;

    private boolean initialized = false;

    private Paint facePaint;
    private Paint knobPaint;
    private Paint textPaint;
    private Paint selectedTextPaint;
    private Paint handPaint;
    private Paint clearPaint;
    private Paint centerDotPaint;
    private Paint handLinePaint;

    private PointF touchMarker;
    private PointF handEnd;

    private int numberTextSize;

    private NumberPickedListener listener;

    public CircularNumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A software layer gives this view its own bitmap, so the CLEAR and other transfer modes
        // below blend with the dial itself and not with whatever lies behind it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);

        facePaint = new Paint();
        facePaint.setColor(Color.parseColor("#EEEEEE"));
        facePaint.setAntiAlias(true);

        knobPaint = new Paint();
        knobPaint.setStyle(Paint.Style.FILL);
        if (enabled) {
            knobPaint.setColor(Color.parseColor("#1A70AD"));
        } else {
            knobPaint.setColor(Color.GRAY);
        }
        knobPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        selectedTextPaint = new Paint();
        selectedTextPaint.setColor(Color.WHITE);
        selectedTextPaint.setAntiAlias(true);
        selectedTextPaint.setTextAlign(Paint.Align.CENTER);
        // DST_ATOP paints these white labels only where the face has been cleared, so they show
        // inside the knob hole.
        selectedTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        handPaint = new Paint();
        handPaint.setStyle(Paint.Style.FILL);
        if (enabled) {
            handPaint.setColor(Color.parseColor("#1A70AD"));
        } else {
            handPaint.setColor(Color.GRAY);
        }
        // DST_OVER paints the knob behind what is already drawn, filling the cleared hole under
        // the white labels.
        handPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        handPaint.setAntiAlias(true);

        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setColor(Color.BLUE);
        // CLEAR punches a transparent disc where the knob will sit.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);

        centerDotPaint = new Paint();
        centerDotPaint.setStyle(Paint.Style.FILL);
        centerDotPaint.setColor(Color.WHITE);
        centerDotPaint.setAntiAlias(true);

        handLinePaint = new Paint();
        handLinePaint.setStyle(Paint.Style.STROKE);
        handLinePaint.setColor(Color.parseColor("#1A70AD"));
        // SRC_ATOP draws the hand line only over pixels already drawn, so it stops at the edge of
        // the cleared hole.
        handLinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        handLinePaint.setAntiAlias(true);

        touchMarker = new PointF();
        handEnd = new PointF();

        setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();

                // Touches closer to the center than centerX minus width/5 are ignored: at width
                // 500 the radius is 150.
                int xClose = centerPoint.x - (canvasWidth / 5);
                boolean isTouchForbidden = Math.pow(x - centerPoint.x, 2) + Math.pow(y - centerPoint.y, 2) < Math.pow(xClose, 2);

                if (!isTouchForbidden && enabled) {
                    touchPoint.set((int) motionEvent.getX(), (int) motionEvent.getY());

                    // Adding 90 moves the zero point from three o'clock to twelve o'clock. A touch
                    // straight to the right gives 360, then 450 % 360 = 90, which is segment 3 and
                    // the value 15.
                    double degree = (getDegreeOfTouchPointToCenterPoint() + 90) % 360;

                    segment = 0;
                    minuteOffset = 0;
                    // Finds the 30-degree sector that holds the angle. Each 6 degrees inside a
                    // sector adds one unit of minuteOffset.
                    for (int i = 0; i < 12; i++) {
                        if ((degree >= i * 30) && (degree < (i + 1) * 30)) {
                            minuteOffset = (degree - (i * 30)) / 6;
                            segment = i;
                        }
                    }

                    updateHands();

                    // Rounding can reach the next label. At 357 degrees, segment 11 and offset 4.5
                    // round to 55 + 5 = 60, and % 60 turns that into 0.
                    pickedValue = (segment * 5 + Math.round((float) minuteOffset)) % 60;
                    int finalMinutes = pickedValue;
                    NumberPickedListener listener = CircularNumberPickerView.this.listener;
                    if (listener != null) {
                        listener.onNumberPicked(finalMinutes);
                    }

                    invalidate();
                }

                // The touch is always consumed, even when it is ignored, so this view keeps
                // receiving the rest of the gesture.
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sizes, text size, stroke width and center are set only once, from the first canvas
        // drawn.
        if (!initialized) {
            canvasWidth = canvas.getWidth();
            canvasHeight = canvas.getHeight();

            numberTextSize = canvasWidth / 14;
            textPaint.setTextSize(numberTextSize);
            selectedTextPaint.setTextSize(numberTextSize);

            handLinePaint.setStrokeWidth(canvasWidth / 100);

            initialized = true;

            centerPoint.x = canvasWidth / 2;
            centerPoint.y = canvasHeight / 2;
        }

        canvas.drawCircle((float) canvasWidth / 2, (float) canvasHeight / 2, (float) canvasWidth / 2, facePaint);

        for (int i = 0; i < 12; i++) {
            String number = hu.alvivia.vonatinfo2.gui.view.circularTimePicker.util.NumberLabels.labelFor(i);
            PointF numberPosition = numberPosition(i * 30);
            canvas.drawText(number, numberPosition.x, numberPosition.y, textPaint);
        }

        // A touch point of (0,0) marks the state with no touch, so the hand is rebuilt from
        // segment and minuteOffset alone; setPickedNumberFromOutside depends on this.
        if (touchPoint.x == 0 && touchPoint.y == 0) {
            /* Default hand position when nothing has been touched */
            updateHands();
        }

        /* Draw minute line from center */
        canvas.drawCircle(handEnd.x, handEnd.y, (float) canvasWidth / 11, clearPaint);
        // The line from the center to the knob, limited by SRC_ATOP to the drawn face.
        canvas.drawLine((float) canvasWidth / 2, (float) canvasHeight / 2, handEnd.x, handEnd.y, handLinePaint);

        // The same labels drawn a second time, white, which shows only inside the cleared knob
        // area.
        for (int i = 0; i < 12; i++) {
            String number = hu.alvivia.vonatinfo2.gui.view.circularTimePicker.util.NumberLabels.labelFor(i);
            PointF numberPosition = numberPosition(i * 30);
            canvas.drawText(number, numberPosition.x, numberPosition.y, selectedTextPaint);
        }

        canvas.drawCircle(handEnd.x, handEnd.y, (float) canvasWidth / 11, handPaint);
        // A rounded offset from 1 to 4 means the value falls between two labels, so a small white
        // dot marks the knob.
        if (Math.round((float) minuteOffset) > 0 && Math.round((float) minuteOffset) < 5) {
            canvas.drawCircle(handEnd.x, handEnd.y, (float) canvasWidth / 120, centerDotPaint);
        }
        canvas.drawCircle((float) canvasWidth / 2, (float) canvasHeight / 2, (float) canvasWidth / 72, knobPaint);

        if (hu.alvivia.vonatinfo2.gui.view.circularTimePicker.overlay.Overlay.isActive()) {
            hu.alvivia.vonatinfo2.gui.view.circularTimePicker.overlay.Overlay.draw(canvas, canvasWidth, canvasHeight);
        }
    }

    private void updateHands() {
        updateTouchMarker();
        updateHandEnd();
    }

    private void updateTouchMarker() {
        int degreesInCircle = (int) getDegreeOfTouchPointToCenterPoint();
        touchMarker = pointOnCircle(degreesInCircle);
    }

    private void updateHandEnd() {
        // Turns the value back into a screen angle where 0 points east. For 37, that is 7*30 + 2*6
        // + 270 = 492, and 492 % 360 = 132.
        int minuteDegreesInCircle = (segment * 30 + Math.round((float) minuteOffset) * 6 + 270) % 360;
        handEnd = pointOnCircle(minuteDegreesInCircle);
    }

    private PointF pointOnCircle(int degree) {
        PointF point = new PointF();
        // Both coordinates use centerX minus width/10 as the radius. At width 500 that is 200, the
        // same distance numberPosition gives the labels, so the knob centers on a label.
        point.x = (float) (centerPoint.x + (((float) centerPoint.x - canvasWidth / 10) * Math.cos(Math.toRadians((double) degree))));
        point.y = (float) (centerPoint.y + (((float) centerPoint.x - canvasWidth / 10) * Math.sin(Math.toRadians((double) degree))));
        return point;
    }

    private double getDegreeOfTouchPointToCenterPoint() {
        double rad = Math.atan2(touchPoint.y - centerPoint.y, touchPoint.x - centerPoint.x);
        // atan2 returns values from -π to π. Negative values, and exactly 0, are moved into the
        // range 0 to 2π, so a touch straight to the right gives 360 and not 0.
        double normalized = rad > 0 ? rad : (2 * Math.PI) + rad;
        return (normalized * 360) / (2 * Math.PI);
    }

    private PointF numberPosition(int degree) {
        float centerX = (float) centerPoint.x;
        // The baseline is moved down by a third of the text size so the label text sits close to
        // centered on its point.
        float centerY = (float) centerPoint.y + ((float) numberTextSize / 3);
        float dist = (float) centerPoint.x - (((float) centerPoint.x) / 5);
        return new PointF(centerX + (float) Math.cos(Math.toRadians(degree - 90)) * dist,
                centerY + (float) Math.sin(Math.toRadians(degree - 90)) * dist);
    }

    public void setOnNumberPickedListener(NumberPickedListener listener) {
        this.listener = listener;
    }

    public void setPickedNumberFromOutside(int minute) {
        // Resetting the touch point makes onDraw rebuild the hand from the new segment and offset.
        // The listener is not called.
        touchPoint.set(0, 0);
        updateHands();

        segment = 0;
        minuteOffset = 0;

        // For 37 this gives segment 7 and offset 2.
        segment = minute / 5;
        minuteOffset = minute % 5;

        invalidate();
    }
}
