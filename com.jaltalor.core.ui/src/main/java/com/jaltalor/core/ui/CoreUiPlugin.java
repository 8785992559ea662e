package com.jaltalor.core.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator of the core UI plug-in; owns the preference store of PreferenceManager.
 */
public class CoreUiPlugin extends AbstractUIPlugin {

    private static CoreUiPlugin plugin;

    public static CoreUiPlugin getDefault() {
        return plugin;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }
}
