/*
 * Builds a fresh MetaModel and fills it with filter metadata from one of two sources, chosen by
 * the static BuilderData.using flag. When the flag is set, the data comes from the meta1 to meta3
 * values held in BuilderData. Otherwise the parser classes read the given path, or, for a
 * workspace file, the subclass hook filtersFromProject reads the file's project.
 */
package com.jaltalor.sipp.diagram.model.meta;

import com.jaltalor.sipp.builder.BuilderData;
import com.jaltalor.sipp.parser.SippParser;
import com.jaltalor.sipp.parser.SippParser2;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Factory to create the metamodel.
 * 
 */
public abstract  class MetaModelFactory {
	
	public MetaModel makeMetaModel(String sippPath){
		MetaModel metamodel= new MetaModel();
		if (BuilderData.using)
			filtersFromProcess(metamodel);
		else {
			// Both parsers receive the same model and path, with SippParser running first.
			SippParser.parse(metamodel, sippPath);
			SippParser2.parse(metamodel, sippPath);
		}
		return metamodel;
	}
	
	public MetaModel makeMetaModel(IFile file){
		MetaModel metamodel= new MetaModel();
		if (BuilderData.using)
			filtersFromProcess(metamodel);
		else
			filtersFromProject(metamodel, file.getProject());
		return metamodel;
	}

	/**
	 * Each non-null slot is passed to both parsers, and SippParser2 also gets the slot number 1, 2
	 * or 3. Null slots are skipped, so with all three null the model stays empty.
	 */
	private void filtersFromProcess(MetaModel metamodel) {
		if (BuilderData.meta1 != null) {
			SippParser.parse(BuilderData.meta1, metamodel);
			SippParser2.parse(BuilderData.meta1, 1, metamodel);
		}
		if (BuilderData.meta2 != null) {
			SippParser.parse(BuilderData.meta2, metamodel);
			SippParser2.parse(BuilderData.meta2, 2, metamodel);
		}
		if (BuilderData.meta3 != null) {
			SippParser.parse(BuilderData.meta3, metamodel);
			SippParser2.parse(BuilderData.meta3, 3, metamodel);
		}
	}

	/**
	 * Subclasses fill the model from the given project. Only the IFile overload calls this, and
	 * only when BuilderData.using is false.
	 */
	protected abstract void filtersFromProject(MetaModel metamodel, IProject project);

}
