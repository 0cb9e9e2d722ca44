package app.player2;

import app.ui.base.FragmentController;
import app.ui.base.ResultListener;

/**
 * Contract between the collapsed player card view and its controller.
 */
public interface PlayerCardContract {

    /////////////////////////////////////////////////////////////
    // Listener
    /////////////////////////////////////////////////////////////

    interface Listener extends FragmentController {

        /**
         * User clicked on the extend button
         */
        void onExtend();

        /**
         * The user decided to disconnect from the TV.
         */
        void onDisconnect();

    }

    /////////////////////////////////////////////////////////////
    // View
    /////////////////////////////////////////////////////////////

    interface View2 extends ResultListener<Listener> {

        /**
         * Refreshes the device and connection state shown on the view.
         */
        void refreshDevice();

        /**
         * Refreshes the currently playing media shown on the view.
         */
        void refreshMedia();
    }

}
