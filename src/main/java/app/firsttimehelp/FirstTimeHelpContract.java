/*
 * Declares the two sides of the help screen: a host that is told when the user finishes help, and
 * a view that reports its result to that host.
 */
package app.firsttimehelp;

import app.ui.base.FragmentController;
import app.ui.base.ResultListener;

public interface FirstTimeHelpContract {
    interface HelpHost extends FragmentController {
        void onFinishHelp();
    }

    interface HelpView extends ResultListener<HelpHost> {
    }
}
