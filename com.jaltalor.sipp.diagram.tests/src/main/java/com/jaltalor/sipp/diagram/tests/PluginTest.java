/*
 * Checks the SIPP diagram plug-in inside the workbench. Log lines must reach its SIPP console, and
 * the diagram configuration must come from the extension point. A metamodel must re-read the SIPP
 * folder when the path preference changes. PreferenceManager must have its chip default and return
 * the debug parameters it was given.
 */
package com.jaltalor.sipp.diagram.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jaltalor.core.debug.DebugConstants;
import com.jaltalor.core.debug.IDebugParameter;
import com.jaltalor.core.ui.preference.PreferenceManager;
import com.jaltalor.sipp.diagram.Log;
import com.jaltalor.sipp.diagram.SippDiagramPlugin;
import com.jaltalor.sipp.diagram.config.AloneSippDiagramConfiguration;
import com.jaltalor.sipp.diagram.config.SippConfigurationProvider;
import com.jaltalor.sipp.diagram.model.meta.MetaModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.junit.Test;

public class PluginTest {

	@Test
	public void sippConsoleShowsLogLines() {
		// Loading a class of the plug-in starts it.
		assertNotNull(SippDiagramPlugin.getDefault());
		MessageConsole sipp = null;
		// Finds the console by its name; if several share it, the last one wins.
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
			if ("SIPP".equals(console.getName()))
				sipp = (MessageConsole) console;
		// The plug-in's static console must be the same object the console manager holds.
		assertEquals(SippDiagramPlugin.console, sipp);

		Log.info("console test line");
		// A local copy that the lambda can capture, since sipp is reassigned in the loop.
		MessageConsole registered = sipp;
		// The console document may update after Log.info returns, so it is polled; each line
		// carries a "-info: " prefix.
		assertTrue(Fixture.waitUntil(() -> registered.getDocument().get().contains("-info: console test line")));
	}

	@Test
	public void configurationComesFromTheExtensionPoint() {
		assertTrue(new SippConfigurationProvider().getConfiguration() instanceof AloneSippDiagramConfiguration);
	}

	@Test
	public void sippFolderPreferenceIsParsedWhenItChanges() throws Exception {
		// An empty SIPP path leaves the metamodel built below with no filters.
		Fixture.setSippPath("");
		IProject project = Fixture.project("preferences");
		MetaModel metamodel = new SippConfigurationProvider().getConfiguration().getMetaModelFactory()
				.makeMetaModel(Fixture.file(project, "p.sipp", Fixture.model(7)));
		assertTrue(metamodel.getFilters().isEmpty());

		// Changing the preference alone updates the existing metamodel; no new one is built.
		Fixture.setSippPath(Fixture.sippFolder().getPath());

		// Two filters, Source and Scale, from the fixture folder's two headers.
		assertEquals(2, metamodel.getFilters().size());
		assertEquals("Scale", metamodel.getFilter("scale").getName());
		assertEquals("Source", metamodel.getFilter("src").getName());
	}

	@Test
	public void preferenceManagerDefaultsAndDebugParameters() {
		PreferenceManager preferences = PreferenceManager.getInstance();
		assertEquals("MYRIAD2", preferences.getPreferenceStore().getDefaultString(PreferenceManager.CHIP_VERSION));

		// A copy of the defaults is stored and must read back as an equal list, order included.
		List<IDebugParameter> parameters = new ArrayList<>(DebugConstants.getDebugParameters());
		preferences.setDebugParameters(parameters);
		assertEquals(parameters, preferences.getDebugParameters());
	}
}
