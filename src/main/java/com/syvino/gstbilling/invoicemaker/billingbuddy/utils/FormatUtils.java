/*
 * Static helpers that convert between the app's date strings (dd-MM-yyyy and yyyy-MM-dd), count
 * whole days against the current time, round and negate amounts, and look up supply states in a
 * list. They also turn colour strings into iText colours and scale bitmaps. The parsing converters
 * follow one pattern: parse with SimpleDateFormat, reformat, and on a ParseException print the
 * trace and return an empty string. The NumberFormat fields are shared static instances, so
 * changing a setting on one affects every caller that uses it.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.itextpdf.text.BaseColor;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.InterStateSupply;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FormatUtils {

    /**
     * Formats with the en-IN currency symbol; AMOUNT_FORMAT points at this same object, so setting
     * digits on either changes both.
     */
    public static NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));
    public static NumberFormat numberFormat = NumberFormat.getInstance(new Locale("en", "IN"));
    /**
     * The amount format of the price labels: the same instance as currencyFormat.
     */
    public static NumberFormat AMOUNT_FORMAT = currencyFormat;
    /**
     * Shows exactly three decimals: 1.5 becomes "1.500".
     */
    public static DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");

    /**
     * Parsing is lenient by SimpleDateFormat's default, so an out-of-range day such as 32 rolls
     * into the next month instead of failing.
     */
    public static String toIsoDate(String input) {
        String output = "";
        try {
            DateFormat ddmmyyyy = new SimpleDateFormat("dd-MM-yyyy");
            DateFormat yyyymmdd = new SimpleDateFormat("yyyy-MM-dd");
            Date date = ddmmyyyy.parse(input);
            output = yyyymmdd.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Does a linear, exact-string search on supply state. On a miss it appends a new entry whose
     * state is not set here, so the caller should set it, or later lookups of the same name will
     * add another entry.
     */
    public static InterStateSupply findOrAddSupplyState(List<InterStateSupply> list, String searchItem) {
        for(InterStateSupply supplyState : list) {
            if(supplyState.getSupply_state().equals(searchItem))
                return supplyState;
        }
        InterStateSupply supplyState = new InterStateSupply();
        list.add(supplyState);
        return supplyState;
    }

    /**
     * Null, empty or blank input returns "" without parsing, unlike toIsoDate.
     */
    public static String toDisplayDate(String input) {
        String output = "";
        if(input != null && !input.trim().isEmpty()) {
            try {
                DateFormat yyyymmdd;
                yyyymmdd = new SimpleDateFormat("yyyy-MM-dd");
                Date date = yyyymmdd.parse(input);
                DateFormat ddmmyyyy = new SimpleDateFormat("dd-MM-yyyy");
                output = ddmmyyyy.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return output;
    }

    /**
     * The month comes out as a short name in the device's default locale.
     */
    public static String toLongDate(String input) {
        String output = "";
        if(input != null && !input.trim().isEmpty()) {
            try {
                DateFormat yyyymmdd;
                yyyymmdd = new SimpleDateFormat("yyyy-MM-dd");
                Date date = yyyymmdd.parse(input);
                DateFormat ddmmyyyy = new SimpleDateFormat("dd MMM yyyy");
                output = ddmmyyyy.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return output;
    }

    /**
     * Accepts what Color.parseColor accepts: "#FF8800" gives BaseColor(255, 136, 0). Any alpha
     * byte is dropped, and an unknown string throws IllegalArgumentException.
     */
    public static BaseColor toBaseColor(String color) {
        int colorAsInt = Color.parseColor(color);
        int red = Color.red(colorAsInt);
        int green = Color.green(colorAsInt);
        int blue = Color.blue(colorAsInt);
        return new BaseColor(red, green, blue);
    }

    /**
     * Uses the default time zone and locale, so the same millis can print differently on another
     * device.
     */
    public static String formatMillis(long milliseconds, String pattern) {
        DateFormat formatter = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Returns -1 for an empty string or an unparsable date. Otherwise it returns the whole days
     * from from_date to now, via daysBetween, which are positive for past dates. A null from_date
     * throws NullPointerException.
     */
    public static long daysSince(String from_date, String dateFormat) {
        long no_of_days = -1;
        if(from_date.equals(""))
            return no_of_days;
        DateFormat myFormat = new SimpleDateFormat(dateFormat);
        try {
            Date past_date = myFormat.parse(from_date);
            Date current_date = new Date();
            no_of_days = daysBetween(past_date, current_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return no_of_days;
    }

    /**
     * The mirror of daysSince: it counts from now to due_date, so the result is positive while the
     * due date is ahead and negative once it has passed.
     */
    public static long daysUntil(String due_date, String dateFormat) {
        long days_until = -1;
        if(due_date.equals(""))
            return days_until;
        DateFormat myFormat = new SimpleDateFormat(dateFormat);
        try {
            Date due_date_ = myFormat.parse(due_date);
            Date current_date = new Date();
            days_until = daysBetween(current_date, due_date_);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days_until;
    }

    public static String toDayAndMonth(String date) {
        String output = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date convertedDate = simpleDateFormat.parse(date);
            output = (String) android.text.format.DateFormat.format("dd MMM", convertedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String toMonthName(String date) {
        String output = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date convertedDate = simpleDateFormat.parse(date);
            output = (String) android.text.format.DateFormat.format("MMMM", convertedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Scale factors are float ratios: 200 × 100 to 100 × 100 gives x 0.5 and y 1.0. Callers must
     * not use the passed bitmap afterwards when a new copy comes back.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale((float) newWidth / width, (float) newHeight / height);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, scaleMatrix, false);
        // the source bitmap is released once a separate scaled copy exists
        if (scaledBitmap != bitmap)
            bitmap.recycle();
        return scaledBitmap;
    }

    public static String toYear(String date) {
        String output = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date convertedDate = simpleDateFormat.parse(date);
            output = (String) android.text.format.DateFormat.format("yyyy", convertedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Divides the millisecond gap by 86400000 with long division, which truncates toward zero: 36
     * hours gives 1, and minus 36 hours gives -1.
     */
    public static long daysBetween(Date one, Date two) {
        return (two.getTime() - one.getTime()) / 86400000L;
    }

    /**
     * BigDecimal.valueOf goes through the double's shortest decimal string, so roundTo(2.675, 2)
     * gives 2.68 under HALF_UP; a negative digits value throws.
     */
    public static double roundTo(double value, int digits) {
        if (digits < 0) throw new IllegalArgumentException();
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        bigDecimal = bigDecimal.setScale(digits, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    public static String toShortMonthDate(String date) {
        String output = "";
        try {
            DateFormat ddmmyyyy = new SimpleDateFormat("dd-MM-yyyy");
            DateFormat yyyymmdd = new SimpleDateFormat("dd-MMM-yyyy");
            Date tempDate = ddmmyyyy.parse(date);
            output = yyyymmdd.format(tempDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Positive values are negated, and zero and negatives come back unchanged: 5 gives -5, and -3
     * stays -3.
     */
    public static double toNegative(double value) {
        if(value > 0)
            return -1 * value;
        else
            return value;
    }
}
