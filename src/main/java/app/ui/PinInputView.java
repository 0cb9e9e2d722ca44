package app.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import tv.belsario.utils.Logger;

/**
 * A view that accepts a sequence of digits and submits them as a PIN code
 */
public class PinInputView extends LinearLayout {

    public static final String TAG = "m";

    public interface EntryCompletedListener {
        void onPinComplete(String pinCode);
    }

    public int cursor;
    public EntryCompletedListener entryListener;

    public PinInputView(Context context) {
        super(context);
        cursor = 0;
        setup();
    }

    public PinInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cursor = 0;
        setup();
    }

    public PinInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cursor = 0;
        setup();
    }

    @TargetApi(21)
    public PinInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        cursor = 0;
        setup();
    }

    public void setOnEntryCompletedListener(EntryCompletedListener entryListener) {
        this.entryListener = entryListener;
    }

    /**
     * Adds fields on each call without removing old ones, so calling twice lengthens the PIN.
     */
    public void setPinLength(int length) {
        for (int i = 0; i < length; i++) {
            addDigitField();
        }

        if (length > 0) {
            updateFocus();
        }
    }

    /**
     * Appends a digit
     */
    public void appendDigit(int digit) {
        Logger.v(TAG, "Input value | index: " + cursor + "/" + getChildCount());

        // Only append digits if there are empty fields
        // Note: Cursor is assumed to start at index 0
        if (cursor <= getChildCount() - 1) {
            // Set the field to the inputted digit and advance cursor
            getDigitField(cursor).setText(String.valueOf(digit));
            cursor++;

            // Update the focused item
            updateFocus();

            // Submit the PIN code when all its digit fields are filled
            if (cursor == getChildCount()) {
                Logger.v(TAG, "Submit! " + getPinCode());
                entryListener.onPinComplete(getPinCode());
            }
        }
    }

    /**
     * Deletes the last digit
     */
    public void deleteDigit() {
        Logger.v(TAG, "Delete value | index: " + cursor + "/" + getChildCount());

        // Only delete digits if there are filled fields
        if (cursor > 0 && cursor <= getChildCount()) {
            cursor--;
        }

        if (cursor >= 0 && cursor <= getChildCount() - 1) {
            getDigitField(cursor).showPlaceholder();
        }

        updateFocus();
    }

    /**
     * Returns the PIN code
     *
     * @return the PIN code
     */
    public String getPinCode() {
        StringBuilder pinCodeBuilder = new StringBuilder();

        for (int i = 0; i < getChildCount(); i++) {
            pinCodeBuilder.append(getDigitField(i).getText());
        }

        return pinCodeBuilder.toString();
    }

    /**
     * Clears all pin fields
     */
    public void clear() {
        for (int i = 0; i < getChildCount(); i++) {
            getDigitField(i).showPlaceholder();
            getDigitField(i).deactivate();
        }

        cursor = 0;

        updateFocus();
    }

    public final void setup() {
        setOrientation(HORIZONTAL);

        // If in edit mode, add some fake digits
        if (isInEditMode()) {
            for (int i = 0; i < 4; i++) {
                addDigitField();
            }
        }
    }

    public final void addDigitField() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        PinDigitField digitField = new PinDigitField(getContext());
        digitField.setLayoutParams(lp);
        addView(digitField);
    }

    public final PinDigitField getDigitField(int index) {
        return (PinDigitField) getChildAt(index);
    }

    public final void updateFocus() {
        unfocusAll();

        // When every field is filled, none is left active.
        if (cursor < getChildCount()) {
            getDigitField(cursor).activate();
        }
    }

    public final void unfocusAll() {
        for (int i = 0; i < getChildCount(); i++) {
            getDigitField(i).deactivate();
        }
    }
}
