/*
 * When started, this state finishes on every outcome, because it overrides both hooks that would
 * otherwise select the phone.
 */
package app.search;

import cardcontroller.ControllerNode;

public class ExitSearchState extends SearchState
{

    public ExitSearchState(ControllerNode triggeringScreen)
    {
        super(triggeringScreen);
    }


    @Override
    public void onNoWifi()
    {
        super.finish();
    }

    @Override
    public void onNoDevices()
    {
        super.finish();
    }
}
