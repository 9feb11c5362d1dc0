package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Spells an amount in Indian words for invoices, with lakh and crore grouping and paise rounded to
 * two places: "125050.5" gives "Rupees One Lakh Twenty Five Thousand Fifty and Fifty Paise Only".
 */
public class NumberToWords {

    private static final String[] UNITS = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine",
            "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};

    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};

    /**
     * The amount is read as a plain or scientific decimal string ("1500.0", "1.2E7"). Text that is
     * not a number gives "".
     */
    public static String toWords(String amount) {
        BigDecimal value;
        try {
            value = new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
        boolean negative = value.signum() < 0;
        value = value.abs();
        long rupees = value.longValue();
        int paise = value.remainder(BigDecimal.ONE).movePointRight(2).intValue();

        StringBuilder words = new StringBuilder(negative ? "Minus Rupees " : "Rupees ");
        words.append(rupees == 0 ? "Zero" : spell(rupees));
        if (paise > 0) {
            words.append(" and ").append(spell(paise)).append(" Paise");
        }
        return words.append(" Only").toString();
    }

    /**
     * Crore, lakh, thousand, hundred, then the last two digits. Crores above 99 are spelled in
     * the same way, so 1,000 crore is "One Thousand Crore".
     */
    private static String spell(long number) {
        StringBuilder words = new StringBuilder();
        long crore = number / 10000000;
        number %= 10000000;
        if (crore > 0) append(words, spell(crore) + " Crore");
        long lakh = number / 100000;
        number %= 100000;
        if (lakh > 0) append(words, belowHundred((int) lakh) + " Lakh");
        long thousand = number / 1000;
        number %= 1000;
        if (thousand > 0) append(words, belowHundred((int) thousand) + " Thousand");
        long hundred = number / 100;
        number %= 100;
        if (hundred > 0) append(words, UNITS[(int) hundred] + " Hundred");
        if (number > 0) append(words, belowHundred((int) number));
        return words.toString();
    }

    private static String belowHundred(int number) {
        if (number < 20) return UNITS[number];
        return (TENS[number / 10] + " " + UNITS[number % 10]).trim();
    }

    private static void append(StringBuilder words, String part) {
        if (words.length() > 0) words.append(' ');
        words.append(part);
    }
}
