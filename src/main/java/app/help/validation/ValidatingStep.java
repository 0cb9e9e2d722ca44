/*
 * A controller step that finishes as soon as it starts. If the parent's start returns false, it
 * returns false without finishing.
 */
package app.help.validation;

import cardcontroller.ControllerNode;
import cardcontroller.DismissableController;

public class ValidatingStep extends DismissableController {

    public ValidatingStep(ControllerNode controllerNode) {
        super(controllerNode);
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }
        finish();
        return true;
    }
}
