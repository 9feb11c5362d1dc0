/*
 * Holds a theme number with two colour strings. The three-argument constructor fills all three
 * fields, while the no-argument one leaves themeNo at 0 and both colours null until the setters
 * run.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class ThemeSelect {
    public ThemeSelect(){}
    public ThemeSelect(int themeNo, String themeColor, String textColor) {
        this.themeNo = themeNo;
        this.themeColor = themeColor;
        this.textColor = textColor;
    }

    int themeNo;
    /**
     * The colours are plain Strings with no format check or parsing here.
     */
    String themeColor;
    String textColor;

    public String getTextColor() {
        return textColor;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public int getThemeNo() {
        return themeNo;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public void setThemeNo(int themeNo) {
        this.themeNo = themeNo;
    }
}
