package com.jaltalor.core.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Logger utility class.
 * 
 */
public class LoggerTool
{

  /**
   * Shared instance.
   */
  public static final LoggerTool INSTANCE = new LoggerTool();

  /**
   * Instantiates a new logger tool.
   */
  private LoggerTool()
  {
  }

  /**
   * Log info.
   * @param plugin
   * @param e
   */
  public void logInfo(final Plugin plugin, final Throwable e)
  {
    // The status carries the bundle symbolic name as plugin id, and it uses the severity as its
    // code too. These Throwable-only variants take the exception's localized message as the text.
    final String pluginId = plugin.getBundle().getSymbolicName();
    plugin.getLog().log(new Status(IStatus.INFO, pluginId, IStatus.INFO, e.getLocalizedMessage(), e));
  }

  /**
   * Log warning.
   * @param plugin
   * @param e
   */
  public void logWarning(final Plugin plugin, final Throwable e)
  {
    final String pluginId = plugin.getBundle().getSymbolicName();
    plugin.getLog().log(new Status(IStatus.WARNING, pluginId, IStatus.WARNING, e.getLocalizedMessage(), e));
  }

  /**
   * Log error.
   * @param plugin
   * @param e
   */
  public void logError(final Plugin plugin, final Throwable e)
  {
    final String pluginId = plugin.getBundle().getSymbolicName();
    plugin.getLog().log(new Status(IStatus.ERROR, pluginId, IStatus.ERROR, e.getLocalizedMessage(), e));
  }

  /**
   * Log info.
   * @param plugin
   * @param message
   * @param e
   */
  public void logInfo(final Plugin plugin, final String message, final Throwable e)
  {
    // These variants log the given message and attach the Throwable.
    final String pluginId = plugin.getBundle().getSymbolicName();
    plugin.getLog().log(new Status(IStatus.INFO, pluginId, IStatus.INFO, message, e));
  }

  /**
   * Log warning.
   * @param plugin
   * @param message
   * @param e
   */
  public void logWarning(final Plugin plugin, final String message, final Throwable e)
  {
    final String pluginId = plugin.getBundle().getSymbolicName();
    plugin.getLog().log(new Status(IStatus.WARNING, pluginId, IStatus.WARNING, message, e));
  }

  /**
   * Log error.
   * @param plugin
   * @param message
   * @param e
   */
  public void logError(final Plugin plugin, final String message, final Throwable e)
  {
    final String pluginId = plugin.getBundle().getSymbolicName();
    plugin.getLog().log(new Status(IStatus.ERROR, pluginId, IStatus.ERROR, message, e));
  }
}
