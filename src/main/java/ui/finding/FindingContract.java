package ui.finding;

import app.ui.base.FragmentController;
import app.ui.base.ResultListener;

/**
 * Pairs the finding overlay's controller callbacks, confirm and visibility, with the presenter
 * type the fragment implements.
 */
public interface FindingContract {

    interface Callbacks extends FragmentController{
        void onConfirm();
        void setVisible(boolean isShown);
    }

    interface Presenter extends ResultListener<Callbacks> {

    }
}
