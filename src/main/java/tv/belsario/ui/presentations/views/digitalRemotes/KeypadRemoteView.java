/*
 * A vertical on-screen number pad that turns button presses into digit, backspace and select key
 * codes and hands them to a CommandSender. The constructor inflates the numpad layout, wires its
 * ten digit buttons and an added backspace button to one shared click listener, adds an action row
 * whose confirm button sends select, then reads spacing and sizing attributes from the style.
 * onMeasure uses those attributes to size the numpad from a desired row height and an aspect
 * ratio, and gives the action row the same width. Keys only go out after setKeycodeSender supplies
 * a sender; until then each press just logs a warning.
 */
package tv.belsario.ui.presentations.views.digitalRemotes;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import app.remote.CommandSender;

import input.KeyCode;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.ActionControlsView;
import tv.belsario.ui.presentations.views.SpacedLinearLayout;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class KeypadRemoteView extends SpacedLinearLayout {

    /**
     * Multiplier on keypadButtonDesiredHeight in onMeasure, so the inflated numpad layout is
     * treated as four rows tall.
     */
    public static final int KEYPAD_ROW_COUNT = 4;

    public final String logTag = this.getClass().getSimpleName();

    public final View numPadView;

    public final ActionControlsView actionControlsView;

    /**
     * Vertical gap reserved between the numpad and the action row when measuring; stays 0 unless
     * the style defines vzb_childSpacing.
     */
    public int childSpacing;

    /**
     * Height of one keypad row before any shrinking; stays 0 unless the style defines it.
     */
    public int keypadButtonDesiredHeight;

    /**
     * Width divided by height for the numpad, used in both directions in onMeasure; stays 0 unless
     * the style defines it.
     */
    public float keypadAspectRatio;

    /**
     * Floor for the action row height during measurement, read from a dimension resource at the
     * end of construction.
     */
    public int okButtonMinHeight;

    /**
     * Null until setKeycodeSender is called; sendKeycode checks it before every send.
     */
    public CommandSender keycodeSender;

    public KeypadRemoteView(Context context) {
        this(context, null);
    }


    public KeypadRemoteView(Context context, @Nullable AttributeSet attrs) {
        // Inflation from XML lands here and picks up the keypad remote view style attribute as the
        // default style.
        this(context, attrs, R.attr.vzb_keypadRemoteViewStyle);
    }


    public KeypadRemoteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without attaching so it can be added just below with explicit match-parent
        // width and centered gravity.
        numPadView = layoutInflater.inflate(R.layout.vzb_layout_keypad_remote_view_numpad, this, false);
        LinearLayoutCompat.LayoutParams numLayoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        numLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(numPadView, numLayoutParams);
        // Runs after the inflated view exists because it looks the buttons up inside it;
        // keyClickListener is a field initializer, so it is already assigned by the time the
        // constructor body reaches this call.
        setupKeypad(numPadView);

        actionControlsView = new ActionControlsView(context);
        actionControlsView.setLayoutOption(0);
        ((TextView) actionControlsView.getConfirmActionButton()).setText(R.string.vzb_keypad_remote_ok_text);
        actionControlsView.getConfirmActionButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSelect();
            }
        });
        LinearLayoutCompat.LayoutParams actionControlsLayoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        actionControlsLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(actionControlsView, actionControlsLayoutParams);

        // The values read here are only used in onMeasure, so reading them after the children are
        // added does not change layout.
        readStyledAttributes(context, attrs, defStyleAttr);

        Resources resources = getResources();
        // Converted to whole pixels by truncating the float dimension.
        okButtonMinHeight = (int) (resources.getDimension(R.dimen.vzb_keypad_remote_view_ok_button_min_height));
    }


    private void setupKeypad(@NonNull View v) {
        Button buttonOne = v.findViewById(R.id.pinNumOne);
        Button buttonTwo = v.findViewById(R.id.pinNumTwo);
        Button buttonThree = v.findViewById(R.id.pinNumThree);
        Button buttonFour = v.findViewById(R.id.pinNumFour);
        Button buttonFive = v.findViewById(R.id.pinNumFive);
        Button buttonSix = v.findViewById(R.id.pinNumSix);
        Button buttonSeven = v.findViewById(R.id.pinNumSeven);
        Button buttonEight = v.findViewById(R.id.pinNumEight);
        Button buttonNine = v.findViewById(R.id.pinNumNine);
        Button buttonZero = v.findViewById(R.id.pinNumZero);
        View[] digitButtons = new View[] {
                buttonOne,
                buttonTwo,
                buttonThree,
                buttonFour,
                buttonFive,
                buttonSix,
                buttonSeven,
                buttonEight,
                buttonNine,
                buttonZero
        };
        for (View digitButton : digitButtons) {
            digitButton.setHapticFeedbackEnabled(true);
            digitButton.setOnClickListener(keyClickListener);
        }

        // Created in code with its own style attribute, and given the id that keyClickListener
        // maps to backspace.
        BelsarioImageButton backspaceButton = new BelsarioImageButton(getContext(), null, R.attr.vzb_keypadRemoteView_numPadDeleteButtonStyle);
        backspaceButton.setId(R.id.vzb_pairingCode_pinCodeRightButton);
        backspaceButton.setHapticFeedbackEnabled(true);
        backspaceButton.setOnClickListener(keyClickListener);
        ViewGroup rightContainer = v.findViewById(R.id.pinButtonRightContainer);
        rightContainer.addView(backspaceButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Leaves the default LinearLayout measurement in place when either child reference is
        // missing.
        if (numPadView == null || actionControlsView == null) {
            return;
        }

        // Fit the numpad between the available height and the desired row height, keeping its aspect ratio
        int actionControlsHeight = actionControlsView.getMeasuredHeight();
        // The action row never gets less than okButtonMinHeight, even if its own measurement came
        // out smaller.
        actionControlsHeight = Math.max(actionControlsHeight, okButtonMinHeight);
        int maxNumpadHeight = MeasureSpec.getSize(heightMeasureSpec) - (actionControlsHeight + childSpacing);
        int numPadHeight = keypadButtonDesiredHeight * KEYPAD_ROW_COUNT;
        // Example: height spec size 800, action row 120, spacing 16 gives a maximum of 664; a
        // desired row height of 100 gives 400, which fits, so 400 is kept.
        numPadHeight = Math.min(numPadHeight, maxNumpadHeight);

        int maxKeyPadWidth = MeasureSpec.getSize(widthMeasureSpec);
        int numPadWidth = (int) (numPadHeight * keypadAspectRatio);
        // Continuing the example with ratio 0.75: width 300; if the width spec size is 250, width
        // becomes 250 and height 250 / 0.75 = 333 after truncation.
        if (numPadWidth > maxKeyPadWidth) {
            numPadWidth = maxKeyPadWidth;
            numPadHeight = (int) (numPadWidth / keypadAspectRatio);
        }

        int numPadWidthSpec = MeasureSpec.makeMeasureSpec(numPadWidth, MeasureSpec.EXACTLY);
        int numPadHeightSpec = MeasureSpec.makeMeasureSpec(numPadHeight, MeasureSpec.EXACTLY);
        numPadView.measure(numPadWidthSpec, numPadHeightSpec);

        // The action row is forced to the numpad width so both children line up, with the possibly
        // raised height from above.
        int actionControlsWidthSpec = MeasureSpec.makeMeasureSpec(numPadWidth, MeasureSpec.EXACTLY);
        int actionControlsHeightSpec = MeasureSpec.makeMeasureSpec(actionControlsHeight, MeasureSpec.EXACTLY);
        actionControlsView.measure(actionControlsWidthSpec, actionControlsHeightSpec);

        int total = numPadHeight + childSpacing + actionControlsHeight;
        // Reports the full available width while the children may be narrower; their centered
        // gravity places them. Height is the sum of both children plus the gap.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), total);
    }


    public void sendKey(KeyCode key) {
        Logger.d(logTag, "send key = " + key);
        sendKeycode(key);
    }


    public void sendBackspace() {
        KeyCode key = KeyCode.KEY_CODE_BACKSPACE;
        Logger.d(logTag, "send key = " + key);
        sendKeycode(key);
    }


    /**
     * Unlike the digit and backspace paths this does not log before sending; sendKeycode still
     * logs the outcome.
     */
    public final void sendSelect() {
        KeyCode key = KeyCode.KEY_CODE_SELECT;
        sendKeycode(key);
    }


    public void setKeycodeSender(CommandSender sender) {
        keycodeSender = sender;
    }


    /**
     * Shared by all eleven keypad buttons. Every click plays a keyboard-tap haptic first, then the
     * view id selects the key; an id not listed gets the haptic only.
     */
    public final View.OnClickListener keyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            if ( id == R.id.pinNumOne ) {
                sendKey(KeyCode.KEY_CODE_1);
            } else if ( id == R.id.pinNumTwo ) {
                sendKey(KeyCode.KEY_CODE_2);
            } else if ( id == R.id.pinNumThree ) {
                sendKey(KeyCode.KEY_CODE_3);
            } else if ( id == R.id.pinNumFour ) {
                sendKey(KeyCode.KEY_CODE_4);
            } else if ( id == R.id.pinNumFive ) {
                sendKey(KeyCode.KEY_CODE_5);
            } else if ( id == R.id.pinNumSix ) {
                sendKey(KeyCode.KEY_CODE_6);
            } else if ( id == R.id.pinNumSeven ) {
                sendKey(KeyCode.KEY_CODE_7);
            } else if ( id == R.id.pinNumEight ) {
                sendKey(KeyCode.KEY_CODE_8);
            } else if ( id == R.id.pinNumNine ) {
                sendKey(KeyCode.KEY_CODE_9);
            } else if ( id == R.id.pinNumZero ) {
                sendKey(KeyCode.KEY_CODE_0);
            } else if ( id == R.id.vzb_pairingCode_pinCodeRightButton ) {
                sendBackspace();
            }
        }
    };


    /**
     * Each TypedArray is recycled right after use. childSpacing and the two keypad values change
     * only when the style actually has the attribute, so a style lacking them leaves the fields at
     * their current values.
     */
    public final void readStyledAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        Resources.Theme theme = context.getTheme();

        // Get Spaced layout attributes
        TypedArray styledAttributes = theme.obtainStyledAttributes(attrs, R.styleable.VZBSpacedLinearLayout,
                defStyleAttr, 0);
        if (styledAttributes.hasValue(R.styleable.VZBSpacedLinearLayout_vzb_childSpacing)) {
            int defaultValue = (int) (getResources().getDimension(R.dimen.vzb_overlayContentLayout_childSpacing));
            // The resource default only matters if the attribute is present but cannot be
            // resolved, since this branch runs only when hasValue is true.
            childSpacing = (int) (styledAttributes.getDimension(R.styleable.VZBSpacedLinearLayout_vzb_childSpacing, defaultValue));
        }
        styledAttributes.recycle();

        // Get VZBKeypadRemoteView attributes
        styledAttributes = theme.obtainStyledAttributes(attrs, R.styleable.VZBKeypadRemoteView,
                defStyleAttr, 0);
        if (styledAttributes.hasValue(R.styleable.VZBKeypadRemoteView_vzb_keypadButtonDesiredHeight)) {
            keypadButtonDesiredHeight = (int) styledAttributes.getDimension(R.styleable.VZBKeypadRemoteView_vzb_keypadButtonDesiredHeight, 0.f);
        }
        if (styledAttributes.hasValue(R.styleable.VZBKeypadRemoteView_vzb_keypadAspectRatio)) {
            keypadAspectRatio = styledAttributes.getFloat(R.styleable.VZBKeypadRemoteView_vzb_keypadAspectRatio, 0.f);
        }
        styledAttributes.recycle();
    }


    /**
     * The key is final so the anonymous callback can log it. The result arrives through the
     * callback, so this returns before the send completes, and a failure is only logged as a
     * warning.
     */
    public final void sendKeycode(final KeyCode key) {
        if (keycodeSender != null) {
            keycodeSender.sendKey(key, new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    Logger.i(logTag, "Sent keycode = " + key);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.w(logTag, "Failed to send keycode = " + key);
                }
            });
        } else {
            Logger.w(logTag, "Sender not provided");
        }
    }

}
