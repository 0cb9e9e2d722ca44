package app.install;

import tv.belsario.utils.ICommandCallback;

/**
 * Checks whether an app is installed.
 */
public interface InstallChecker {
  /**
   * Reports the result through the callback rather than returning it, so checks may complete
   * asynchronously.
   */
  void checkInstalled(ICommandCallback<Boolean> callback);

  String getAppId();
}
