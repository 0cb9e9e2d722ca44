/*
 * Callbacks for a configuration check: a modified or unmodified snapshot, a failure, or throttling
 * until a timestamp.
 */
package app;

/**
 * Listens to configuration changes.
 */
public interface ConfigListener {
  public void onConfigurationModified(ConfigSnapshot configSnapshot);
  public void onConfigurationUnmodified(ConfigSnapshot configSnapshot);
  public void onFailure(Exception exception);
  public void onThrottle(long tsToComeOutOfThrottle);
}
