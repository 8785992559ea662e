/*
 * Contract that tells which resources support diagrams and which metamodel factory builds their
 * metamodels.
 */
package com.jaltalor.sipp.diagram.config;

import com.jaltalor.sipp.diagram.model.meta.MetaModelFactory;

import org.eclipse.core.resources.IResource;

public interface ISippDiagramConfiguration
{
	Boolean isSippDiagramSupported(IResource resource);
	MetaModelFactory getMetaModelFactory();
}
