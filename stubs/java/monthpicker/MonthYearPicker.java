package monthpicker;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormatSymbols;
import java.util.Arrays;

/**
 * Part of the month-picker stand-in (the library behind monthpicker.* is not known or served): a
 * dialog with a month wheel and a year wheel that opens on the month and year it was made with
 * and hands the choice (year, month 0-11) to deliver on OK.
 */
abstract class MonthYearPicker extends DialogFragment {

    static final String ARG_MONTH = "month";
    static final String ARG_YEAR = "year";

    static Bundle args(int month, int year) {
        Bundle args = new Bundle();
        args.putInt(ARG_MONTH, month);
        args.putInt(ARG_YEAR, year);
        return args;
    }

    abstract void deliver(int year, int month);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int month = requireArguments().getInt(ARG_MONTH);
        int year = requireArguments().getInt(ARG_YEAR);

        final NumberPicker monthPicker = new NumberPicker(requireContext());
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(Arrays.copyOf(DateFormatSymbols.getInstance().getMonths(), 12));
        monthPicker.setValue(month);

        final NumberPicker yearPicker = new NumberPicker(requireContext());
        yearPicker.setMinValue(year - 50);
        yearPicker.setMaxValue(year + 50);
        yearPicker.setValue(year);

        LinearLayout wheels = new LinearLayout(requireContext());
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(monthPicker);
        wheels.addView(yearPicker);

        return new AlertDialog.Builder(requireContext())
                .setView(wheels)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> deliver(yearPicker.getValue(), monthPicker.getValue()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
