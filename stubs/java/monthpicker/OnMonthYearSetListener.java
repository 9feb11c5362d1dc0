package monthpicker;

/**
 * Stand-in for the listener of MonthYearPickerDialog (month-picker library not known or served).
 */
public interface OnMonthYearSetListener {

    /** month is 0-11, as Calendar.MONTH. */
    void onMonthYearSet(int year, int month);
}
