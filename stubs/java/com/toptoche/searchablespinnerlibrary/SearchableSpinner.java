package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Stand-in for com.toptoche.searchablespinnerlibrary.SearchableSpinner (searchablespinner, not
 * served here). The screens use only Spinner members on it (setAdapter, setSelection,
 * getSelectedItemPosition, setOnItemSelectedListener, focus setters), so this is a plain Spinner
 * without the search dialog.
 */
public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
