package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a decimal field within min..max, both included: an edit whose resulting text is not a
 * number in that range is refused. With 0 and 100, "12.5" and "100" pass, "100.5" and "250" do
 * not. An empty field or a lone "." is let through so the user can keep typing.
 */
public class DecimalInputFilter implements InputFilter {

    private final double min;
    private final double max;

    public DecimalInputFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public DecimalInputFilter(String min, String max) {
        this.min = Double.parseDouble(min);
        this.max = Double.parseDouble(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty() || result.equals(".")) return null;
        try {
            double value = Double.parseDouble(result);
            if (value >= min && value <= max) return null;
        } catch (NumberFormatException e) {
            // Not a number: refused below.
        }
        return "";
    }
}
