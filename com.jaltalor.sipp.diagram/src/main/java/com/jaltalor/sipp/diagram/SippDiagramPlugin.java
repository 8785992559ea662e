/*
 * Plugin activator that keeps the first created instance as the shared default. On start, it
 * creates the SIPP message console, activates it and registers it with the console manager. Log
 * writes through the static console field.
 */
package com.jaltalor.sipp.diagram;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class SippDiagramPlugin extends AbstractUIPlugin {

    private static SippDiagramPlugin singleton;

    public static MessageConsole console;

    public static SippDiagramPlugin getDefault() {
        return singleton;
    }

    public SippDiagramPlugin() {
        // Later instances never replace the first one stored.
        if (singleton == null)
            singleton = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        console = new MessageConsole("SIPP", null);
        console.activate();

        ConsolePlugin.getDefault().getConsoleManager().addConsoles(
                new IConsole[] { console });
        super.start(context);
    }
}
