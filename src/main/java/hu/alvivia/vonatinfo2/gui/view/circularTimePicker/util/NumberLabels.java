package hu.alvivia.vonatinfo2.gui.view.circularTimePicker.util;

/**
 * Labels of the clock face of CircularNumberPickerView: segment i (0..11, 30° each) stands for the
 * value i * 5.
 */
public class NumberLabels {

    public static String labelFor(int segment) {
        return String.format("%02d", segment * 5);
    }
}
