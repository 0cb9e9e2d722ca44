/*
 * Wraps a plain CommandSender and sends Roku key presses with extra navigation keys inserted.
 * After a SELECT, any different key is preceded by UP. A BACKSPACE that follows any other key is
 * preceded by UP and, until one double press has succeeded, is sent twice. The previous key is
 * kept in lastKey and the double-press flag in backspaceSent, both on this instance. Multi-step
 * sequences chain through inner callback classes, each sending the next key only after the
 * previous send succeeds, and a failed send at any step reaches the caller's callback as a
 * COMMAND_FAILED error.
 */
package app.remote;

import input.KeyCode;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class RokuCommandSender extends CommandSender {

    /**
     * The simple class name, used as the log tag for every message here.
     */
    public final String tag;
    
    /**
     * The sender that actually reaches the device, assigned by CommandSenderFactory. While it is
     * null, each send logs a warning and returns without calling the callback.
     */
    public CommandSender sender;
    
    /**
     * Holds the key from the previous sendKey call. It starts as HOME, so the first key is never
     * treated as following a SELECT or a BACKSPACE.
     */
    public KeyCode lastKey;
    /**
     * Becomes true when the second BACKSPACE of a double press succeeds. It is only ever set to
     * true in this class, so every later UP-then-BACKSPACE sequence sends BACKSPACE only once.
     */
    public boolean backspaceSent;

    public RokuCommandSender() {
        this.tag = this.getClass().getSimpleName();
        this.lastKey = KeyCode.KEY_CODE_HOME;
        this.backspaceSent = false;
    }

    /**
     * BACKSPACE goes to sendBackspace and every other key goes to sendKeyWithUp.
     */
    @Override
    public void sendKey(KeyCode key, ICommandCallback<Boolean> cb) {
        if (KeyCode.KEY_CODE_BACKSPACE == key) {
            this.sendBackspace(cb);
        } else {
            this.sendKeyWithUp(key, cb);
        }

        // The update must come after dispatch so that the helpers compare against the previous
        // key. It happens at once, whether or not the asynchronous send later succeeds and even
        // when no sender is set.
        this.lastKey = key;
    }

    /**
     * Sends a non-backspace key, inserting UP when the previous key was SELECT. The caller's
     * callback sees true on success or a generic COMMAND_FAILED error, and the device's own result
     * and error are discarded.
     */
    public final void sendKeyWithUp(KeyCode key, ICommandCallback<Boolean> callback) {
        if (this.sender == null) {
            Logger.w(tag, "Sender not provided");
            return;
        }

        // After a SELECT, an UP is sent before any other key
        if (this.lastKey == KeyCode.KEY_CODE_SELECT && key != KeyCode.KEY_CODE_SELECT) {
            // For example, with lastKey SELECT and key RIGHT, UP is sent first and RIGHT only
            // after UP succeeds. SELECT after SELECT skips this and is sent once.
            this.sender.sendKey(KeyCode.KEY_CODE_UP, new KeyAfterUpCallback(key, callback));
            return;
        }

        // Single-send path, used when the previous key was not SELECT or the key is SELECT again.
        this.sender.sendKey(key, new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean ignored) {
                Logger.i(tag, "Sent keycode = " + key);
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(tag, "Could not send keycode = " + key);
                if (callback != null) {
                    BelsarioError custom = BelsarioError.newError("COMMAND_FAILED", "Could not send keycode");
                    callback.onFailure(custom);
                }
            }
        });
    }

    /**
     * Sends BACKSPACE as one press when the previous key was also BACKSPACE. Otherwise it starts
     * the UP, BACKSPACE and optional second BACKSPACE chain.
     */
    public final void sendBackspace(ICommandCallback<Boolean> callback) {
        if (this.sender == null) {
            Logger.w(tag, "Sender not provided");
            return;
        }

        if (this.lastKey != KeyCode.KEY_CODE_BACKSPACE) {
            // For example, after RIGHT the first BACKSPACE becomes UP, BACKSPACE, BACKSPACE while
            // backspaceSent is false, and just UP, BACKSPACE once it is true.
            this.sender.sendKey(KeyCode.KEY_CODE_UP, new BackspaceAfterUpCallback(callback));
            return;
        }

        // Repeated BACKSPACE: one press with no UP in front, so held deletions are not doubled.
        this.sender.sendKey(KeyCode.KEY_CODE_BACKSPACE, new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean ignored) {
                Logger.i(tag, "Sent keycode = BACKSPACE only once");
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(tag, "Could not send keycode = BACKSPACE only once");
                if (callback != null) {
                    BelsarioError custom = BelsarioError.newError("COMMAND_FAILED", "Could not send keycode");
                    callback.onFailure(custom);
                }
            }
        });
    }

    /**
     * Second step of the UP-then-key chain, holding the target key and the caller's callback. The
     * key is sent only if UP succeeds; if UP fails, the key is never sent and the caller gets the
     * failure.
     */
    private class KeyAfterUpCallback implements ICommandCallback<Boolean> {

        private final KeyCode key;
        private final ICommandCallback callback;

        public KeyAfterUpCallback(KeyCode key, ICommandCallback callback) {
            this.key = key;
            this.callback = callback;
        }

        @Override
        public void onSuccess(Boolean ignored) {
            Logger.i(tag, "Sent keycode = UP before key");
            sender.sendKey(key, new KeySentCallback(this));
        }

        @Override
        public void onFailure(BelsarioError error) {
            Logger.w(tag, "Could not send keycode = UP before key");
            if (this.callback != null) {
                BelsarioError custom = BelsarioError.newError("COMMAND_FAILED", "Could not send keycode");
                this.callback.onFailure(custom);
            }
        }

        /**
         * Final step, reporting the key's outcome to the caller through the owning callback's
         * fields.
         */
        private class KeySentCallback implements ICommandCallback<Boolean> {

            private final KeyAfterUpCallback owner;

            public KeySentCallback(KeyAfterUpCallback owner) {
                this.owner = owner;
            }

            @Override
            public void onSuccess(Boolean ignored) {
                Logger.i(tag, "Sent keycode = " + owner.key);
                if (owner.callback != null) {
                    owner.callback.onSuccess(true);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(tag, "Could not send keycode = " + owner.key);
                if (owner.callback != null) {
                    BelsarioError custom = BelsarioError.newError("COMMAND_FAILED", "Could not send keycode");
                    owner.callback.onFailure(custom);
                }
            }
        }
    }

    /**
     * Second step of the backspace chain, started once UP has been sent. It holds only the
     * caller's callback, which the nested steps reach through owner links.
     */
    private class BackspaceAfterUpCallback implements ICommandCallback<Boolean> {

        private final ICommandCallback callback;

        public BackspaceAfterUpCallback(ICommandCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Boolean ignored) {
            Logger.i(tag, "Sent keycode = UP before backspace");
            sender.sendKey(KeyCode.KEY_CODE_BACKSPACE, new BackspaceFirstCallback(this));
        }

        @Override
        public void onFailure(BelsarioError error) {
            Logger.w(tag, "Could not send keycode = UP before backspace");
            if (this.callback != null) {
                BelsarioError custom = BelsarioError.newError("COMMAND_FAILED", "Could not send keycode");
                this.callback.onFailure(custom);
            }
        }

        /**
         * Handles the first BACKSPACE after UP. backspaceSent is read when this BACKSPACE
         * succeeds, not when the sequence started, so a double press finishing meanwhile changes
         * this decision.
         */
        private class BackspaceFirstCallback implements ICommandCallback<Boolean> {

            private final BackspaceAfterUpCallback owner;

            public BackspaceFirstCallback(BackspaceAfterUpCallback owner) {
                this.owner = owner;
            }

            @Override
            public void onSuccess(Boolean ignored) {
                Logger.i(tag, "Sent keycode = BACKSPACE first time");
                // The backspace is sent twice until a double send has succeeded once
                if (!backspaceSent) {
                    sender.sendKey(KeyCode.KEY_CODE_BACKSPACE, new BackspaceSecondCallback(this));
                } else if (owner.callback != null) {
                    owner.callback.onSuccess(true);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(tag, "Could not send keycode = BACKSPACE first time");
                if (owner.callback != null) {
                    BelsarioError custom = BelsarioError.newError("COMMAND_FAILED", "Could not send keycode");
                    owner.callback.onFailure(custom);
                }
            }

            /**
             * Handles the second BACKSPACE. owner.owner leads back to BackspaceAfterUpCallback,
             * which holds the caller's callback.
             */
            private class BackspaceSecondCallback implements ICommandCallback<Boolean> {

                private final BackspaceFirstCallback owner;

                public BackspaceSecondCallback(BackspaceFirstCallback owner) {
                    this.owner = owner;
                }

                @Override
                public void onSuccess(Boolean ignored) {
                    // The flag is set before the caller is told, so any sequence whose first
                    // BACKSPACE succeeds after this point skips the second press.
                    backspaceSent = true;
                    Logger.i(tag, "Sent keycode = BACKSPACE second time");
                    if (owner.owner.callback != null) {
                        owner.owner.callback.onSuccess(true);
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.w(tag, "Could not send keycode = BACKSPACE second time");
                    if (owner.owner.callback != null) {
                        BelsarioError custom = BelsarioError.newError("COMMAND_FAILED", "Could not send keycode");
                        owner.owner.callback.onFailure(custom);
                    }
                }
            }
        }
    }
}
