package com.jaltalor.core.util;

import java.util.function.Function;

/**
 * System utilities.
 * 
 */
public class SystemUtils
{
  /**
   * Get system environment variable.
   */
  private static Function<String, String> sysEnvAccessor = t -> System.getenv(t);
  
  /**
   * Get common sys env accessor.
   */
  public static Function<String, String> getSysEnvAccessor()
  {
    // Each apply reads the live process environment and gives null for unset names.
    return sysEnvAccessor;
  }
}
