/*
 * Finds the diagram configuration through the Eclipse extension registry and caches it in a static
 * field shared by all instances.
 */
package com.jaltalor.sipp.diagram.config;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.RegistryFactory;

public class SippConfigurationProvider{
	
	private static final String EXTENSION_ID = "com.jaltalor.sipp.diagram.sippDiagramConfiguration";
	public static final String EXECUTABLE_CLASS = "sippDiagramConfigurationProviderClass";
	private static ISippDiagramConfiguration configuration = null;
	public ISippDiagramConfiguration getConfiguration()
	{
		// A failed or empty lookup leaves this null, so a later call looks again.
		if (configuration == null)
		{
			loadConfiguration();
		}
		return configuration;
	}
	 private void loadConfiguration()
	 {
		try
		{
			IConfigurationElement[] elements = RegistryFactory.getRegistry().getConfigurationElementsFor(EXTENSION_ID);
			// When several extensions are registered, each is created in turn and the last one is
			// kept.
			for (IConfigurationElement elem : elements)
			{
				configuration = (ISippDiagramConfiguration) elem.createExecutableExtension(EXECUTABLE_CLASS);
			}
		} 
		catch (CoreException e)
		{
			e.printStackTrace();
		}

	}

}
