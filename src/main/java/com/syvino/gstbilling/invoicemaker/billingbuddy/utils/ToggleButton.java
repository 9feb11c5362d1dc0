/*
 * A text view whose text is drawn in an icon font loaded from the app's assets.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ToggleButton extends AppCompatTextView {

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    /**
     * Loads the typeface again on each call; a missing asset makes createFromAsset throw.
     */
    public void setType(Context context){
        Typeface font_icons_bb = Typeface.createFromAsset(context.getAssets(), "icon_ttf/bb_icons.ttf");
        setTypeface(font_icons_bb);
    }

}
