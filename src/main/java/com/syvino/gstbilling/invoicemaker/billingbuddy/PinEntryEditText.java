/*
 * EditText that draws its own PIN slots: no background, one underline per expected character, and
 * each typed character centred above its line. init reads the slot count from android:maxLength
 * (default 4) and scales spacing and stroke widths by screen density. onDraw recomputes the slot
 * width from the current view width on every draw. updateStrokeColor picks each line's width and
 * color from focus and from whether that slot takes the next character. Copy and paste menus are
 * blocked, and a tap repositions the cursor before any listener set by callers runs.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class PinEntryEditText extends AppCompatEditText {

    /**
     * Used to read android:maxLength straight from the raw AttributeSet.
     */
    public static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    private Paint mLinesPaint;
    /**
     * A negative value switches onDraw to gaps as wide as the slots.
     */
    private float mSpace = 24; //24 dp by default, space between the lines
    private float mCharSize;
    private float mNumChars = 4;
    private float mLineSpacing = 8; //8dp by default, height of the text from our lines
    private int mMaxLength = 4;
    /**
     * The caller's listener, which the listener installed in init forwards to.
     */
    private OnClickListener mClickListener;

    private float mLineStrokeSelected = 2f;
    private float mLineStrokeNormal = 1f;

    //Color function
    int[][] states = new int[][]{
            new int[]{android.R.attr.state_selected},  // selected
            new int[]{android.R.attr.state_focused}, // focused
            new int[]{-android.R.attr.state_focused}, // unfocused
    };
    /**
     * The indices line up with states: 0 selected, 1 focused, 2 unfocused. init overwrites these
     * entries from theme attributes.
     */
    int[] colors = new int[]{
            Color.GREEN,
            Color.BLACK,
            Color.GRAY
    };
    /**
     * getColorForState returns the color of the first state set that matches, so the order of
     * states sets the priority. Color.GRAY is the fallback when nothing matches.
     */
    ColorStateList colorStateList = new ColorStateList(states, colors);

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PinEntryEditText(Context context) {
        super(context, null);
        init(context, null);
    }

    public PinEntryEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public PinEntryEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public static OnClickListener getClickListener(PinEntryEditText pinEntryEditText) {
        return pinEntryEditText.mClickListener;
    }

    private int getColorForStates(int... states) {
        return colorStateList.getColorForState(states, Color.GRAY);
    }

    private void init(Context context, AttributeSet attrs) {
        // Density converts the dp values to pixels. For example, at density 2 the 24dp gap becomes
        // 48px and the 2dp selected stroke becomes 4px.
        float multiplier = context.getResources().getDisplayMetrics().density;
        mLineStrokeNormal *= multiplier;
        mLineStrokeSelected *= multiplier;

        // Starting from a copy of the text paint means stroke and color changes on the lines leave
        // the characters' paint alone.
        mLinesPaint = new Paint(getPaint());
        mLinesPaint.setStrokeWidth(mLineStrokeNormal);

        // Dynamic use of theme
        TypedValue typedValue = new TypedValue();

        // Theme lookups are skipped in the layout editor preview, which leaves the default green,
        // black and gray.
        if (!isInEditMode()) {
            //theme for selected

            context.getTheme().resolveAttribute(R.attr.et_selected_color, typedValue, true);
            int selectedColor = typedValue.data; // store into integer variable

            colors[0] = selectedColor;

            //theme for onFocus
            context.getTheme().resolveAttribute(R.attr.et_focused_color, typedValue, true);
            int focusColor = typedValue.data; // store into integer variable

            colors[1] = focusColor;

            //theme for unFocused color
            context.getTheme().resolveAttribute(R.attr.et_unFocused_color, typedValue, true);
            int unFocusColor = typedValue.data; // store into integer variable

            colors[2] = unFocusColor;

        }

        // Removes the standard EditText background so only the drawn lines show.
        setBackgroundResource(0);
        mSpace = mSpace * multiplier; //convert to pixels for our density
        mLineSpacing = mLineSpacing * multiplier; //convert to pixels for our density

        // When there are no attributes, or no android:maxLength, the field has 4 slots.
        mMaxLength = attrs == null ? 4 : attrs.getAttributeIntValue(ANDROID_NAMESPACE, "maxLength", 4);
        mNumChars = mMaxLength;

        //Disable copy paste
        super.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
        //When tapped, move cursor to end of text.
        super.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setSelection(getText().length());
                if (mClickListener != null) {
                    mClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * When focused, the line uses the thicker stroke and the focused color, switching to the
     * selected color for the slot that takes the next character. When not focused, it uses the
     * thin stroke and the unfocused color.
     */
    private void updateStrokeColor(boolean isCharSelected) {
        if (isFocused()) {

            mLinesPaint.setStrokeWidth(mLineStrokeSelected);
            mLinesPaint.setColor(getColorForStates(android.R.attr.state_focused));

            if (isCharSelected){
                mLinesPaint.setColor(getColorForStates(android.R.attr.state_selected));
            }

        } else {
            mLinesPaint.setStrokeWidth(mLineStrokeNormal);
            mLinesPaint.setColor(getColorForStates(-android.R.attr.state_focused));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        int availableWidth = getWidth() - this.getPaddingRight() - this.getPaddingLeft(); //width available for all boxes
        if (mSpace < 0) {
            // With a negative gap, slots and gaps share the width equally. For example, 4 slots
            // over 700px gives 700 / 7 = 100px per slot, and each gap is also 100px.
            mCharSize = (availableWidth / (mNumChars * 2 - 1)); //calculate box size using width / number of characters
        } else {
            // With a fixed gap, for example 400px wide, 4 slots and a 48px gap, each slot is (400
            // - 48 * 3) / 4 = 64px.
            mCharSize = (availableWidth - (mSpace * (mNumChars - 1))) / mNumChars; //Calculated character size minus spaces in between characters
        }

        int startX = this.getPaddingLeft();
        int bottom = getHeight() - this.getPaddingBottom(); //what is the bottom of where we are drawing our line

        //render this EditText with the appropriate length.
        Editable text = getText();
        int textLength = text.length();
        // Per-character widths let each glyph be centred in its own slot.
        float[] textWidth = new float[textLength];
        getPaint().getTextWidths(getText(), 0, textLength, textWidth);

        for (int i = 0; i < mNumChars; i++) {
            // i equals textLength at the first empty slot, where the next character goes. Once the
            // text fills every slot, no slot matches.
            updateStrokeColor(i == textLength);
            canvas.drawLine(startX, bottom, startX + mCharSize, bottom, mLinesPaint);
            if (getText().length() > i) {
                // The glyph sits mLineSpacing above the line, and half its width is subtracted
                // from the slot midpoint to centre it.
                canvas.drawText(text, i, i + 1, startX + mCharSize / 2 - textWidth[i] / 2, bottom - mLineSpacing, getPaint());
            }
            if (mSpace < 0) {
                // With a negative gap the step is two slot widths, one slot plus one equal-width
                // gap.
                startX += mCharSize * 2;
            } else {
                startX += mCharSize + mSpace;
            }
        }
    }


    //Disable clipboard interaction by implementing the ActionMode callback interface
    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        // Throwing keeps outside code from replacing the blocking callback installed in init.
        throw new RuntimeException("setCustomSelectionActionModeCallback() not supported.");
    }

    //Click listener property of our edit text
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is only stored, so the internal listener from init stays installed and
        // calls this one after moving the cursor.
        mClickListener = l;
    }

}
