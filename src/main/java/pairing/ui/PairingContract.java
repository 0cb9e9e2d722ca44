/*
 * MVP contract for PIN pairing: the view shows messages and errors and clears input, and the
 * presenter takes submitted PINs and new-code requests.
 */
package pairing.ui;

import app.ui.base.FragmentController;
import app.ui.base.ResultListener;

public interface PairingContract {

	// MVP View
	interface PairingView extends ResultListener<PairingPresenter> {
		void showMessage2(String message);
		void resetInstructions();
		void showPinError(String message);
		void showConfirmed();
	}

	// MVP Presenter
	interface PairingPresenter extends FragmentController {
		void submitPin(String pin);
		void refreshCode();
	}

}
