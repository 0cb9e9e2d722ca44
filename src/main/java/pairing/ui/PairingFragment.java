/*
 * A PIN pairing screen. It builds instruction and error text from the PIN length and device name,
 * adds a PinInputView and a keypad, and passes a finished PIN to the presenter returned by
 * getController. Every keypad click goes through one shared listener that dispatches by view id to
 * overridable hooks (onPinDigit, onDeleteClick, onSubmitClick), so subclasses can change the entry
 * view and buttons. Typed digits are saved as a char array and replayed one by one when state is
 * restored.
 */
package pairing.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.DeviceInstance;
import app.ui.PinInputView;
import app.ui.base.BaseFragment;
import device.BaseDeviceController;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import tv.belsario.utils.Logger;

public class PairingFragment extends BaseFragment<PairingContract.PairingPresenter> implements PairingContract.PairingView {
	/**
	 * Tag shared by the Log and Logger calls below.
	 */
	public static final String TAG = "a";

	/**
	 * Bundle key for the typed PIN, written in onSaveInstanceState and read back in
	 * onViewStateRestored.
	 */
	public static final String KEY_PIN_CODE = "pin_code";

	/**
	 * These views are assigned in onViewCreated and stay null before it; leftButton and
	 * rightButton also stay null when their factory methods return null.
	 */
	public TextView instructionsView;
	public View leftButton;
	public View rightButton;
	public PinInputView pinEntryView;

	/**
	 * Formatted in onViewCreated and shown by resetInstructions.
	 */
	public String errorText;
	public String instructions;

	public PairingFragment(){
		//Empty constructor
	}

	public static PairingFragment newInstance() {
		return new PairingFragment();
	}

	/**
	 * setArguments must run before the fragment is added, so the bundle is attached right after
	 * construction.
	 */
	public static PairingFragment newInstance(Bundle args) {
		PairingFragment mFragment = newInstance();
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the fragment instance across configuration changes, so fields survive while views
		// are rebuilt through onCreateView.
		setRetainInstance(true);
	}

	// ******************************************************
	// Initialization
	// ******************************************************

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		return inflater.inflate(R.layout.vzb_fragment_tv_pairing_entry, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	    // Error text built from 1) PIN length 2) device name
	    setErrorText(String.format(getResources().getString(R.string.vzb_pin_entry_error_instructions), String.valueOf(getPinLength()), getDeviceName()));

	    // Order matters: the entry view must exist before setupButtons wires keys that write into
	    // it.
	    setupInstructions(view);
	    addPinEntryView(view);
	    setupButtons(view);
	}

	@Override
	public void onViewStateRestored(Bundle outState) {
		super.onViewStateRestored(outState);

		// Runs after onViewCreated, so pinEntryView already exists when the saved digits are
		// replayed.
		if (outState != null) {
			final char[] pinCode = outState.getCharArray(KEY_PIN_CODE);
			if (pinCode != null) {
				restorePinCode2(pinCode);
			}
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save users pin code input
		final String pinCode = getPinCode();
		// getPinCode must return non-null here; the text-entry subclass returns "" for empty
		// input.
		outState.putCharArray(KEY_PIN_CODE, pinCode.toCharArray());
	}

	@Nullable
	public View createPinEntryView(@NonNull final View root) {
		// Pin code entry textview
		pinEntryView = new PinInputView(root.getContext());
		// When the view reports a completed entry, pinListener forwards the PIN to submitPin.
		pinEntryView.setOnEntryCompletedListener(pinListener);
		pinEntryView.setPinLength(getPinLength());
		return pinEntryView;
	}

	/**
	 * @return The left button view or {@code null} to hide the view.
	 */
	@Nullable
	public View createLeftButton() {
		// Returning null makes setupButtons leave the left container empty.
		return null;
	}

	/**
	 * @return The right button view or {@code null} to hide the view.
	 */
	@Nullable
	public View createRightButton() {
		// The right button is styled from the delete-button attribute; setupButtons gives it the
		// right-button id.
		return new BelsarioImageButton(getContext(), null, R.attr.vzb_pairingScreen_numPadDeleteButtonStyle);
	}

	public void setupInstructions(@NonNull View root) {
		// Uses the same two arguments as the error text, the PIN length and the device name.
		instructions = String.format(getResources().getString(R.string.vzb_pin_entry_instructions), String.valueOf(getPinLength()), getDeviceName());
		instructionsView = root.findViewById(R.id.vzb_pairingCode_pinCodeInstructions);
		instructionsView.setText(instructions);
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public String getPinCode() {
		// Requires addPinEntryView to have run; subclasses with a different entry view override
		// this.
		return pinEntryView.getPinCode();
	}

	public void clearPin() {
		pinEntryView.clear();
	}

	// Listener for number keys pressed
	public View.OnClickListener keyClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int viewId = v.getId();
			v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
			if (viewId == R.id.pinNumOne) {
				onPinDigit(1);
			} else if (viewId == R.id.pinNumTwo) {
				onPinDigit(2);
			} else if (viewId == R.id.pinNumThree) {
				onPinDigit(3);
			} else if (viewId == R.id.pinNumFour) {
				onPinDigit(4);
			} else if (viewId == R.id.pinNumFive) {
				onPinDigit(5);
			} else if (viewId == R.id.pinNumSix) {
				onPinDigit(6);
			} else if (viewId == R.id.pinNumSeven) {
				onPinDigit(7);
			} else if (viewId == R.id.pinNumEight) {
				onPinDigit(8);
			} else if (viewId == R.id.pinNumNine) {
				onPinDigit(9);
			} else if (viewId == R.id.pinNumZero) {
				onPinDigit(0);
			} else if (viewId == R.id.vzb_pairingCode_pinCodeLeftButton) {
				onDeleteClick();
			} else if (viewId == R.id.vzb_pairingCode_pinCodeRightButton) {
				onSubmitClick();
			}
		}
	};

	public final void setupButtons(@NonNull View root) {
		final Button pinNumOne = root.findViewById(R.id.pinNumOne);
		final Button pinNumTwo = root.findViewById(R.id.pinNumTwo);
		final Button pinNumThree = root.findViewById(R.id.pinNumThree);
		final Button pinNumFour = root.findViewById(R.id.pinNumFour);
		final Button pinNumFive = root.findViewById(R.id.pinNumFive);
		final Button pinNumSix = root.findViewById(R.id.pinNumSix);
		final Button pinNumSeven = root.findViewById(R.id.pinNumSeven);
		final Button pinNumEight = root.findViewById(R.id.pinNumEight);
		final Button pinNumNine = root.findViewById(R.id.pinNumNine);
		final Button pinNumZero = root.findViewById(R.id.pinNumZero);
		
		// The layout must contain all ten digit ids, because a missing one would be null when the
		// loop below uses it.
		final View[] NUMBER_BUTTONS = {
				pinNumOne,
				pinNumTwo,
				pinNumThree,
				pinNumFour,
				pinNumFive,
				pinNumSix,
				pinNumSeven,
				pinNumEight,
				pinNumNine,
				pinNumZero
		};

		for (View button : NUMBER_BUTTONS) {
			button.setHapticFeedbackEnabled(true);
			button.setOnClickListener(keyClickListener);
		}

		leftButton = createLeftButton();
		if (leftButton != null) {
			// Created views have no id, so these ids are what let keyClickListener tell the side
			// buttons apart.
			leftButton.setId(R.id.vzb_pairingCode_pinCodeLeftButton);
			leftButton.setHapticFeedbackEnabled(true);
			leftButton.setOnClickListener(keyClickListener);
			final ViewGroup buttonLayout = root.findViewById(R.id.pinButtonLeftContainer);
			// MATCH_PARENT makes the button fill its container.
			buttonLayout.addView(leftButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		rightButton = createRightButton();
		if (rightButton != null) {
			rightButton.setId(R.id.vzb_pairingCode_pinCodeRightButton);
			rightButton.setHapticFeedbackEnabled(true);
			rightButton.setOnClickListener(keyClickListener);
			final ViewGroup buttonLayout = root.findViewById(R.id.pinButtonRightContainer);
			buttonLayout.addView(rightButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// The refresh button asks the presenter for a new code and skips the shared digit
		// listener.
		final Button refreshButton = root.findViewById(R.id.refresh_button);

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshCode();
			}
		});
	}

	public final void addPinEntryView(@NonNull final View root) {
		final View pinEntry = createPinEntryView(root);
		if (pinEntry != null) {
			// Gives the created view a known id and centers it at its own size inside the
			// FrameLayout container.
			pinEntry.setId(R.id.vzb_pairingCode_pinEntryCode);
			FrameLayout newParent = root.findViewById(R.id.vzb_pairingCode_pairingCodeContainer);
			newParent.addView(pinEntry, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}


	public final String getDeviceName() {
		DeviceInstance device = getActiveDevice();

		if (device != null) {
			// With no active device the name falls back to "TV".
			return device.getDeviceType().getDisplayName();
		} else {
			// Default value
			return "TV";
		}
	}

	/**
	 * Starts at 4 and is replaced by the controller's pairing level only when both the device and
	 * its connectionInfo are non-null.
	 */
	public final int getPinLength() {
		// Default PIN length
		int pinLength = 4;

		DeviceInstance device = getActiveDevice();

		if (device != null) {
			BaseDeviceController controller = device.connectionInfo;

			if (controller != null) {
				pinLength = controller.getPairingLevel();
			}
		}

		return pinLength;
	}

	/**
	 * Does nothing while no presenter is attached.
	 */
	public final void refreshCode() {
		PairingContract.PairingPresenter presenter = getController();

		if (presenter != null) {
			presenter.refreshCode();
		}
	}

	public final void restorePinCode2(char[] code) {
		Log.d(TAG, "restorePinCode() code: " + String.valueOf(code));
		clearPin();

		// Each character is replayed through onPinDigit so a subclass rebuilds its own display;
		// replay stops at the first non-digit, so "12a4" restores "12".
		for (char digit : code) {
			try {
				onPinDigit(Integer.parseInt(String.valueOf(digit)));
			} catch (NumberFormatException ex) {
				Log.d(TAG, "restorePinCode() NumberFormatException, trying to parse: " + digit);
				break;
			}
		}
	}

	// ******************************************************
	// PairingContract.PairingView implementation
	// ******************************************************

	@Override
	public void showMessage2(String message) {
		instructionsView.setText(message);
	}

	@Override
	public void resetInstructions() {
		// Goes through showPinError, so the typed PIN is cleared as well as the message replaced.
		showPinError(errorText);
	}

	@Override
	public void showPinError(String message) {
		// The input is cleared before the message is shown, so an error always starts a fresh
		// entry.
		clearPin();
		showMessage2(message);
	}

	@Override
	public void showConfirmed() {
		instructionsView.setText("Confirmed!");
	}

	// ******************************************************
	// Pin entry behavior
	// ******************************************************

	public final PinInputView.EntryCompletedListener pinListener = new PinInputView.EntryCompletedListener() {
		@Override
		public void onPinComplete(String pin) {
			submitPin(pin);
		}
	};

	/**
	 * Without a presenter the PIN is dropped silently.
	 */
	public void submitPin(String pin) {
		PairingContract.PairingPresenter presenter = getController();

		if (presenter != null) {
			presenter.submitPin(pin);
		}
	}

	public void onPinDigit(int digit) {
		Logger.d(TAG, "onPinNumberButtonClicked(" + digit + ")");
		pinEntryView.appendDigit(digit);
	}

	public void onDeleteClick() {
	}

	public void onSubmitClick() {
		pinEntryView.deleteDigit();
	}
}
