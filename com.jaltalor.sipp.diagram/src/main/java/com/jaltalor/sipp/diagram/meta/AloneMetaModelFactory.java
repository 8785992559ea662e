/*
 * Fills a metamodel from the three SIPP folder paths kept in the shared preference store, running
 * SippParser and then SippParser2 over the same path array. It then registers a store listener
 * that clears the metamodel and parses it again, so the metamodel follows later path edits.
 */
package com.jaltalor.sipp.diagram.meta;

import com.jaltalor.core.ui.preference.PreferenceManager;
import com.jaltalor.core.util.CoreConstants;
import com.jaltalor.sipp.diagram.model.meta.MetaModel;
import com.jaltalor.sipp.diagram.model.meta.MetaModelFactory;
import com.jaltalor.sipp.parser.SippParser;
import com.jaltalor.sipp.parser.SippParser2;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class AloneMetaModelFactory extends MetaModelFactory {
	
	@Override
	protected void filtersFromProject(final MetaModel metamodel, IProject project) {
		IPreferenceStore store = PreferenceManager.getInstance().getPreferenceStore();
		final String[] paths = new String[]{
				store.getString(CoreConstants.SIPP_PATH_1),
				store.getString(CoreConstants.SIPP_PATH_2),
				store.getString(CoreConstants.SIPP_PATH_3) };
		// Both parsers add to the same metamodel, in this order, and the listener below repeats
		// that order.
		SippParser.parse(metamodel, paths);
		SippParser2.parse(metamodel, paths);
		
		store.addPropertyChangeListener(new IPropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// Any preference change triggers this, not only the three paths; clearing first
				// keeps the reparse from piling onto the old content.
				metamodel.clear();
				// The three paths are read again, so a changed SIPP folder is the one parsed.
				final String[] paths = new String[]{
						store.getString(CoreConstants.SIPP_PATH_1),
						store.getString(CoreConstants.SIPP_PATH_2),
						store.getString(CoreConstants.SIPP_PATH_3) };
				SippParser.parse(metamodel, paths);	
				SippParser2.parse(metamodel, paths);
			}
			
		});
	}

}
