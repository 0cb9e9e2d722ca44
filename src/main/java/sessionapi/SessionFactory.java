/*
 * Contract for building an AppConfig from a udid, a KeyValueStore and a user id.
 */
package sessionapi;

import app.KeyValueStore;
import config.AppConfig;

public interface SessionFactory {
    AppConfig createSession(String udid, KeyValueStore cacheFile, String userId);
}
