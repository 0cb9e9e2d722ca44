/*
 * Links controllers into a parent-child chain in which each node keeps its depth and the id of its
 * root. Finishing or failing a node resumes its parent, which lets the parent inspect the child's
 * outcome. stop runs down the chain, child first.
 */
package cardcontroller;

import java.util.Locale;

public abstract class ControllerNode extends CardController {
    public ControllerNode parent;
    public ControllerNode child;

    public int depth;
    public int rootId;

    public static int nextRootId = 0;

    public ControllerNode(ControllerNode parent) {
        this.parent = parent;
        // A root takes the next value of the shared counter, so the first root gets id 1;
        // descendants copy the id and add one to the parent's depth.
        if (parent == null) {
            depth = 1;
            rootId = ++nextRootId;
        } else {
            depth = parent.depth + 1;
            rootId = parent.rootId;
        }
    }

    @Override
    public String describe() {
        // Indents by three spaces per level; e.g. depth 2 gives "%6s" and six spaces.
        String pad = String.format("%" + (depth * 3) + "s", " ");
        return String.format(Locale.US, "[%d] %s %s", rootId, pad, super.describe());
    }

    /**
     * The child argument is ignored at this level; overrides use it.
     */
    public boolean tryStart(ControllerNode child) {
        if (doStart()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean start() {
        return tryStart(null);
    }

    public boolean tryResume(ControllerNode child) {
        if (doResume()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean resume() {
        return tryResume(null);
    }

    @Override
    public boolean stop() {
        // stop children
        if (this.child != null) {
            this.child.stop();
        }
        return doStop();
    }

    public ControllerNode getRoot() {
        if (parent == null) {
            return this;
        } else {
            return parent.getRoot();
        }
    }

    public boolean tryFinish(ControllerNode child) {
        if (doFinish()) {
            // The parent is resumed with the caller's argument, which ChildHostController inspects
            // to decide whether to finish as well.
            this.child = null;
            if (parent != null)
                parent.tryResume(child);
            return true;
        }
        return false;
    }

    @Override
    public boolean finish() {
        return tryFinish(null);
    }

    @Override
    public boolean fail() {
        if (doFail()) {
            this.child = null;
            // resume() reaches the parent's tryResume with null, so a host sees a FAILED stored
            // child and fails in turn.
            if (parent != null)
                parent.resume();
            return true;
        }
        return false;
    }

    public ControllerNode getChild() {
        return child;
    }
}
