package monthpicker;

/**
 * Stand-in for the listener of MonthPickerDialog (month-picker library not known or served).
 */
public interface OnMonthSelectedListener {

    /** month is 0-11, as Calendar.MONTH. */
    void onMonthSelected(int year, int month);
}
