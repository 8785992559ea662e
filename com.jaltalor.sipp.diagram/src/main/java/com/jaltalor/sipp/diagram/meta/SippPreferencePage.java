/*
 * Edits the three SIPP folder paths stored in the shared preference store, with one EntryBrowser
 * per key. Index i of folders always goes with KEYS[i]. createContents fills each browser from the
 * store. Defaults puts the store's defaults into the widgets without saving them, and OK writes
 * the trimmed texts back.
 */
package com.jaltalor.sipp.diagram.meta;

import com.jaltalor.core.ui.preference.PreferenceManager;
import com.jaltalor.core.ui.widget.EntryBrowser;
import com.jaltalor.core.util.CoreConstants;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Window > Preferences > SIPP: the three SIPP folders that AloneMetaModelFactory parses.
 */
public class SippPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * The order of the keys is the order of the rows on the page.
	 */
	private static final String[] KEYS = { CoreConstants.SIPP_PATH_1, CoreConstants.SIPP_PATH_2, CoreConstants.SIPP_PATH_3 };

	/**
	 * Filled by createContents; performDefaults and performOk use it, so they expect the contents
	 * to exist.
	 */
	private final EntryBrowser[] folders = new EntryBrowser[KEYS.length];

	@Override
	public void init(IWorkbench workbench) {
		// Every page and reader uses the same store, so values written here are the ones read
		// elsewhere.
		setPreferenceStore(PreferenceManager.getInstance().getPreferenceStore());
		setDescription("SIPP folders whose C headers describe the filters of the diagram palette.");
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(new GridLayout(1, false));
		for (int i = 0; i < KEYS.length; i++) {
			// EntryBrowser sets the layout of the composite it is given, so each gets its own.
			Composite row = new Composite(page, SWT.NONE);
			// Each row fills the page width and keeps its natural height.
			row.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			folders[i] = new EntryBrowser(KEYS[i], SWT.BORDER);
			folders[i].createContents(row);
			// Shows the value currently stored, which may be empty.
			folders[i].setEntryText(getPreferenceStore().getString(KEYS[i]));
		}
		return page;
	}

	@Override
	protected void performDefaults() {
		for (int i = 0; i < KEYS.length; i++)
			folders[i].setEntryText(getPreferenceStore().getDefaultString(KEYS[i]));
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		IPreferenceStore store = getPreferenceStore();
		for (int i = 0; i < KEYS.length; i++)
			store.setValue(KEYS[i], folders[i].getEntryText().trim());
		return true;
	}
}
