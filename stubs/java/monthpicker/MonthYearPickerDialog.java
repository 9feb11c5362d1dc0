package monthpicker;

/**
 * Stand-in for monthpicker.MonthYearPickerDialog (month/year-picker DialogFragment; its library
 * is not known or served): picks a month and year and reports them to listener.
 */
public class MonthYearPickerDialog extends MonthYearPicker {

    /** Told the choice on OK; nothing is told on cancel. */
    public OnMonthYearSetListener listener;

    /** month is 0-11, as Calendar.MONTH. */
    public static MonthYearPickerDialog newInstance(int month, int year) {
        MonthYearPickerDialog dialog = new MonthYearPickerDialog();
        dialog.setArguments(args(month, year));
        return dialog;
    }

    @Override
    void deliver(int year, int month) {
        if (listener != null) {
            listener.onMonthYearSet(year, month);
        }
    }
}
