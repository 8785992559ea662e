/*
 * Runs MakefileDatabase.createDatabase on makefiles written into a JUnit temporary folder. A
 * missing file raises FileNotFoundException, a well-formed makefile returns null, and a makefile
 * whose reading hangs ends in TimeoutException.
 */
package com.jaltalor.core.util;

import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.concurrent.TimeoutException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MakefileDatabaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File makefile(String text) throws Exception {
		// Every call writes to the same project.mk in the temporary folder, overwriting what was
		// there.
		File file = new File(tmp.getRoot(), "project.mk");
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	@Test(expected = FileNotFoundException.class)
	public void missingMakefileIsRefused() throws Exception {
		MakefileDatabase.createDatabase(new File(tmp.getRoot(), "none.mk"));
	}

	@Test
	public void makefileDatabaseIsRead() throws Exception {
		assertNull(MakefileDatabase.createDatabase(makefile("A = 1\nall:\n\t@echo $(A)\n")));
	}

	/**
	 * The JUnit timeout of 90 seconds is shorter than the 120-second sleep. The test passes only
	 * if createDatabase gives up and throws TimeoutException before JUnit's limit runs out.
	 */
	@Test(timeout = 90000, expected = TimeoutException.class)
	public void hangingMakeEndsInTimeout() throws Exception {
		// Only make reading this very file runs the shell that hangs.
		MakefileDatabase.createDatabase(makefile("HANG := $(shell sleep 120)\nall:\n"));
	}
}
