/*
 * Declares typed setters and getters over string keys, using boxed types so null is a
 * representable value; getAll and getObject expose the stored entries without a type.
 */
package app;

import java.util.Map;

/**
 * Primitive container for typed key-value pairs.
 */
public interface KeyValueStore {
  public static final String SEPARATOR = "_";

  public void setString(String key, String value);

  public void setInteger(String key, Integer value);

  public void setLong(String key, Long value);

  public void setDouble(String key, Double value);

  public void setBoolean(String key, Boolean value);

  public String getString(String key);

  public Integer getInteger(String key);

  public Long getLong(String key);

  public Double getDouble(String key);

  public Boolean getBoolean(String key);

  public Map<String, Object> getAll();

  /**
   * Untyped lookup of a single key, alongside the typed getters.
   */
  public Object getObject(String string);
}
