/*
 * Stand-alone configuration that treats any resource belonging to a project as supporting diagrams
 * and supplies the stand-alone metamodel factory.
 */
package com.jaltalor.sipp.diagram.config;

import com.jaltalor.sipp.diagram.meta.AloneMetaModelFactory;
import com.jaltalor.sipp.diagram.model.meta.MetaModelFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class AloneSippDiagramConfiguration implements ISippDiagramConfiguration{

	@Override
	public Boolean isSippDiagramSupported(IResource resource) {
		IProject project = resource.getProject();
		if (project != null){
				return true;
		}
		return false;
	}

	@Override
	public MetaModelFactory getMetaModelFactory() {
		// A new factory is made on each call.
		return new AloneMetaModelFactory();
	}
	

}
