package app;

import java.util.Date;

import org.json.JSONObject;

/**
 * Represents a snapshot of a configuration.
 */
public interface ConfigSnapshot {
  /**
   * Serialised form of the whole configuration captured in this snapshot.
   */
  public JSONObject toJson();
  public String getName();
  public Date getDate();
}
