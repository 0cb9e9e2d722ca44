/*
 * Runs a diagnostics pass only when a throttle check allows it, chaining three asynchronous
 * commands: DiagnosticsThrottleCommand, then a WaitCommand with a timeout, then
 * SdkInitDiagnosticsCommand, whose result goes straight to the caller's callback. A false from the
 * throttle check ends the chain with success(false), and a throttle failure is passed through
 * unchanged. The wait's outcome is ignored, since both WaitCallback paths start the same final
 * command. Each stage's command object is stored in a public field and replaced on every run.
 */
package app.diagnostics;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DiagnosticsGateCommand extends Command<Boolean> {

    public static final String TAG = "d";

    public DiagnosticsThrottleCommand webAppCheck;
    public WaitCommand waitCommand;
    public WaitCallback waitCallback;
    public SdkInitDiagnosticsCommand pairingCommand;

    public DiagnosticsGateCommand() {
    }

    @Override
    public void action(final ICommandCallback<Boolean> callback) {

        // First CHECK that rate limit is OK
        webAppCheck = new DiagnosticsThrottleCommand();
        webAppCheck.execute(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean runDiagnostics) {
                Logger.v(TAG, "CheckLastDiagnosticsTimeCommand onSuccess");
                // A false result is still reported as success, so only the Boolean tells the
                // caller that diagnostics were skipped.
                if (!runDiagnostics) {
                    Logger.w(TAG, "CheckLastDiagnosticsTimeCommand returned FALSE (not running diagnostics)");
                    callback.onSuccess(runDiagnostics);
                    return;
                }
                startDiagnosticsWait(callback);

            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.i(TAG, "CheckLastDiagnosticsTimeCommand onFailure " + error.toString());
                callback.onFailure(error);
                return;
            }
        });

    }

    public void startDiagnosticsWait(final ICommandCallback<Boolean> callback) {
        // SECOND WAIT!
        waitCommand = new WaitCommand();
        waitCommand.setTimeout(15000L);
        waitCallback = new WaitCallback();
        waitCallback.callback = callback;
        waitCommand.execute(waitCallback);
    }
    public class WaitCallback implements ICommandCallback<Boolean>{
        public ICommandCallback<Boolean> callback;

        @Override
        public void onSuccess(Boolean runWait) {
            Logger.i(TAG, "WaitForDiagnosticsCommand onSuccess");
            pairingCommand = new SdkInitDiagnosticsCommand();
            pairingCommand.execute(callback);
        }

        @Override
        public void onFailure(BelsarioError error) {
            // Failure of the wait is treated like success: the diagnostics command starts either
            // way.
            Logger.i(TAG, "WaitForDiagnosticsCommand onFailure (that is ok) " + error.toString());
            pairingCommand = new SdkInitDiagnosticsCommand();
            pairingCommand.execute(callback);
        }
    }



}
