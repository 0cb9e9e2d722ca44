/*
 * Wraps one inflated entry-field layout so callers can set, read or reset a single PIN character
 * through its text field. Every constructor ends with initViews, so textField is ready as soon as
 * construction returns.
 */
package app.ui;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import tv.belsario.R;

/**
 * A view that contains a single digit PIN code field
 */
public class PinDigitField extends FrameLayout {

    public View indicator;
    /**
     * Assigned in initViews by looking up the field inside the inflated layout.
     */
    public EditText textField;

    public Animator animator;

    public PinDigitField(Context context) {
        super(context);
        initViews();
    }

    public PinDigitField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PinDigitField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public PinDigitField(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public void activate() {
    }

    public void deactivate() {
    }

    public void setText(CharSequence text) {
        textField.setText(text);
    }

    public String getText() {
        return textField.getText().toString();
    }

    public void showPlaceholder() {
        // After this, getText returns "-" rather than an empty string.
        textField.setText("-");
    }

    public final void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing true attaches the inflated views as children of this FrameLayout, which lets the
        // findViewById call below find the field.
        inflater.inflate(R.layout.vzb_view_pairing_entry_field, this, true);

        textField = findViewById(R.id.pin_text_field);
    }
}
