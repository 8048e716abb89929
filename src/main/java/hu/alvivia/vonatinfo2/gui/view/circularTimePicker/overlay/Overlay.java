package hu.alvivia.vonatinfo2.gui.view.circularTimePicker.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Veil drawn over the clock face of CircularNumberPickerView when it is active. Nothing in the
 * program turns it on.
 */
public class Overlay {

    private static final Paint veilPaint = new Paint();

    static {
        veilPaint.setColor(Color.argb(96, 128, 128, 128));
        veilPaint.setAntiAlias(true);
    }

    public static boolean isActive() {
        return false;
    }

    public static void draw(Canvas canvas, int width, int height) {
        canvas.drawCircle((float) width / 2, (float) height / 2, (float) width / 2, veilPaint);
    }
}
