package app.cast;

import cardcontroller.ChildHostController;
import cardcontroller.ControllerNode;

/**
 * routes from the cast introduction stage to the smart install stage
 */
public class StageRouter extends ChildHostController {

    public StageRouter(ControllerNode anchor) {
        super(anchor);
    }

    @Override
    public boolean tryStart(ControllerNode aParent) {
        if (!super.tryStart(aParent)) {
            return false;
        }

        // Every run begins with the cast introduction stage.
        startChild(DeviceCacheStage.class);
        return true;
    }

    @Override
    public boolean onChildFinished(ControllerNode aSpawn) {
        if (!super.onChildFinished(aSpawn)) {
            return false;
        }

        // A child that finishes with a follow-up node passes it up, and the router finishes with
        // it.
        if (aSpawn != null) {
            tryFinish(aSpawn);
        } else {
            // A plain finish of the introduction moves on to smart install; a plain finish of any
            // other child, which here is smart install, ends the router.
            if (child instanceof DeviceCacheStage) {
                // after the cast introduction, move on to smart install
                startChild(SmartInstallStage.class);
            } else {
                finish();
            }
        }
        return true;
    }
}
