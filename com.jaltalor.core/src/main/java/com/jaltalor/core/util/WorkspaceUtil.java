package com.jaltalor.core.util;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Util class to get current workspace and workspace root
 *
 */
public class WorkspaceUtil {

  
  private IWorkspace workspace;
  
  /**
   * Get current workspace
   * @return The current workspace
   */
  public IWorkspace getWorkspace ()
  {
    // Fetched from ResourcesPlugin on first use unless a workspace was set first.
    if (workspace == null)
    {
     workspace = ResourcesPlugin.getWorkspace();
    }
    
    return workspace;
  }
  
  /**
   * Set workspace
   * @param ws
   */
  public void setWorkspace(final IWorkspace ws)
  {
    workspace = ws;
  }
  
  /**
   * Get current workspace root
   * @return The current workspace root
   */
  public IWorkspaceRoot getWorkspaceRoot()
  {
    // The root is cached on first use, so a later setWorkspace does not change it.
    if (workspaceRoot == null)
      workspaceRoot = getWorkspace().getRoot();
    
    return workspaceRoot;
  }
  
  /**
   * Set workspace root
   * @param wr
   */
  public void setWorkspaceRoot (final IWorkspaceRoot wr)
  {
    workspaceRoot = wr;
  }
  /**
   * Backing field for getWorkspaceRoot and setWorkspaceRoot.
   */
  private IWorkspaceRoot workspaceRoot;
  
  
}
