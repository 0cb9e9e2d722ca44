/*
 * Pairs the switch-video view, which can redraw itself, with a presenter that receives the user's
 * cancel or confirm choice.
 */
package app.switchvideo;

import app.ui.base.FragmentController;
import app.ui.base.ResultListener;

public interface SwitchVideoContract {

    interface View2 extends ResultListener<Presenter> {
        void refresh();
    }

    interface Presenter extends FragmentController {
        void onCancelSwitch();
        void onConfirmSwitch();
    }
}
