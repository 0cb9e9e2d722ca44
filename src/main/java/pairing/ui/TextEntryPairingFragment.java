/*
 * A free-text pairing variant on the card layout. A plain text view stands in for PinInputView,
 * and its text is the only PIN state, so getPinCode, clearPin, onPinDigit and onDeleteClick all
 * read or rewrite it. The left and right buttons become delete and submit, and a PIN is sent only
 * when the submit button is pressed.
 */
package pairing.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.BelsarioButton;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import tv.belsario.ui.presentations.views.BelsarioTextView;

public class TextEntryPairingFragment extends PairingCardFragment {

	public TextView pinTextView;



	@Override
	public void setupInstructions(@NonNull View root) {
		super.setupInstructions(root);

		// Replaces the formatted instructions the parent just set; the instructions field still
		// holds the formatted text.
		showMessage2("Please enter the code displayed on your TV");
	}

	@Override
	@Nullable
	public View createPinEntryView(@NonNull View root) {
		// Pin code entry textview
		pinTextView = new BelsarioTextView(root.getContext(), null, R.attr.vzb_pairingScreen_pinNumberStyle);
		// The "-" hint shows while the text is empty.
		pinTextView.setHint("-");
		pinTextView.setText("");

		return pinTextView;
	}

	@Nullable
	@Override
	public View createLeftButton() {
		return new BelsarioImageButton(getContext(), null, R.attr.vzb_pairingScreen_numPadDeleteButtonStyle);
	}

	@Nullable
	@Override
	public View createRightButton() {
		return new BelsarioButton(getContext(), null, R.attr.vzb_pairingScreen_numPadSubmitButtonStyle);
	}

	@Override
	public String getPinCode() {
		CharSequence pinText = pinTextView.getText();
		// Empty or null text gives "", so onSaveInstanceState and onDeleteClick never see null.
		return TextUtils.isEmpty(pinText) ? "" : pinText.toString();
	}

	@Override
	public void clearPin() {
		pinTextView.setText("");
	}

	@Override
	public void resetInstructions() {
		// A fixed prompt is shown here instead of errorText.
		showPinError("Please re-enter the code displayed on your TV");
	}

	@Override
	public void showPinError(String message) {
		clearPin();
		showMessage2(message);
	}

	@Override
	public void onPinDigit(int digit) {
		// Digits are appended with no length limit, so "12" followed by 3 gives "123".
		String pin = getPinCode() + digit;
		pinTextView.setText(pin);
	}

	@Override
	public void onDeleteClick() {
		String pinString = getPinCode();
		if (pinString.length() > 0) {
			// Drops the last character, so "123" becomes "12", and an empty PIN stays "".
			pinString = pinString.substring(0, pinString.length() - 1);
		} else {
			pinString = "";
		}
		pinTextView.setText(pinString);
	}

	@Override
	public void onSubmitClick() {
		// Submits whatever has been typed, including an empty string.
		submitPin(getPinCode());
	}
}
