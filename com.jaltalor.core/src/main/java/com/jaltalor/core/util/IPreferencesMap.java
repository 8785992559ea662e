package com.jaltalor.core.util;

import java.util.Map;

/**
 * Preference map.
 */
public interface IPreferencesMap extends Map<String, String>
{
  /**
   * Save boolean value.
   * @param key
   * @param value
   */
  public void putBoolean(String key, boolean value);
  
  /**
   * Get boolean value.
   * @param key
   * @param defaultValue
   * @return Boolean value
   */
  public boolean getBoolean(String key, boolean defaultValue);
  
  /**
   * Save string value.
   * @param key
   * @param value
   */
  public void putString(String key, String value);
  
  /**
   * Get string value.
   * @param key
   * @param defaultValue
   * @return String value
   */
  public String getString(String key, String defaultValue);
  
  /**
   * Save integer value.
   * @param key
   * @param value
   */
  public void putInt(String key, int value);
  
  /**
   * Get integer value.
   * @param key
   * @param defaultValue
   * @return Integer value
   */
  public int getInt(String key, int defaultValue);
}
