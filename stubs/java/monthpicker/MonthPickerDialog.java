package monthpicker;

/**
 * Stand-in for monthpicker.MonthPickerDialog (month-picker DialogFragment; its library is not
 * known or served): picks a month and year and reports them to listener.
 */
public class MonthPickerDialog extends MonthYearPicker {

    /** Told the choice on OK; nothing is told on cancel. */
    public OnMonthSelectedListener listener;

    /** month is 0-11, as Calendar.MONTH. */
    public static MonthPickerDialog newInstance(int month, int year) {
        MonthPickerDialog dialog = new MonthPickerDialog();
        dialog.setArguments(args(month, year));
        return dialog;
    }

    @Override
    void deliver(int year, int month) {
        if (listener != null) {
            listener.onMonthSelected(year, month);
        }
    }
}
