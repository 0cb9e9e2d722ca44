/*
 * Runs two child scenes in sequence. Once the superclass accepts a start, it launches the startup
 * scene, then the playback router when the startup scene finishes, and it finishes itself once the
 * router finishes. Each override returns false only when the superclass rejects the call.
 */
package app.flow.state;

import cardcontroller.ChildHostController;
import cardcontroller.ControllerNode;
import playback.PlaybackRouterScene;
import startup.StartupScene;

public class ModeSwitchHandler extends ChildHostController {
    public ModeSwitchHandler(ControllerNode aParent) {
        super(aParent);
    }

    @Override
    public boolean tryStart(ControllerNode aRequester) {
        boolean accepted = super.tryStart(aRequester);
        if(!accepted) {
            return false;
        }

        // the startup scene runs first, the playback router follows it
        startChild(StartupScene.class);
        return true;
    }

    @Override
    public boolean onChildFinished(ControllerNode aChild) {
        boolean accepted = super.onChildFinished(aChild);
        if(!accepted) {
            return false;
        }

        // If the child is of neither type, nothing is started and true is still returned.
        if(this.child instanceof StartupScene) {
            startChild(PlaybackRouterScene.class);
            return true;
        } else if (this.child instanceof PlaybackRouterScene) {
            finish();
            return true;
        }

        return true;
    }
}
