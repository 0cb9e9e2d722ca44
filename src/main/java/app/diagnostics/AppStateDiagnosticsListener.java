/*
 * Registers with AppStateMonitor when constructed, so it acts only once an instance exists. Each
 * move to the foreground runs a new DiagnosticsGateCommand and logs its Boolean result at verbose
 * level, or its error as a warning. Moving to the background does nothing.
 */
package app.diagnostics;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateListener;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Runs the diagnostics (through their daily gate) each time the host app comes to the foreground.
 */
public class AppStateDiagnosticsListener implements AppStateListener {

    public static final String TAG = "AppStateDiagnostics";

    public AppStateDiagnosticsListener() {
        AppStateMonitor.getInstance().addListener(this);
    }

    @Override
    public void onForeground() {
        new DiagnosticsGateCommand().execute(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ran) {
                Logger.v(TAG, "Diagnostics ran = " + ran);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Diagnostics failed: " + error);
            }
        });
    }

    @Override
    public void onBackground() {
    }
}
