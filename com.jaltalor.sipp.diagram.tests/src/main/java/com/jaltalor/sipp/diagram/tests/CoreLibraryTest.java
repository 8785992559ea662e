/*
 * Checks MakefileUtil against the templates bundled with the core plug-in. createMakefile must
 * write the bundled Makefile unchanged. includeMyriadHeader must prepend header.mk to a makefile
 * that doesn't define the macro and leave one that does untouched. It runs in the workbench
 * because Activator.getDefault is set only once the core bundle has started.
 */
package com.jaltalor.sipp.diagram.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltalor.core.Activator;
import com.jaltalor.core.util.MakefileUtil;
import com.jaltalor.core.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Test;

public class CoreLibraryTest {

	private static String bundled(String name) throws Exception {
		// If the resource is absent, Bundle.getResource returns null and this line fails with a
		// NullPointerException.
		return StringUtil.readStream(Activator.getDefault().getBundle().getResource(name).openStream());
	}

	@Test
	public void createMakefileWritesTheBundledTemplate() throws Exception {
		// Each test writes into a new temporary directory.
		File folder = Files.createTempDirectory("make").toFile();
		MakefileUtil.createMakefile(folder);
		assertEquals(bundled("Makefile"), StringUtil.readStream(new FileInputStream(new File(folder, "Makefile"))));
	}

	@Test
	public void myriadHeaderIsInsertedOnlyWithoutTheMacro() throws Exception {
		File folder = Files.createTempDirectory("make").toFile();
		File plain = new File(folder, "plain.mk");
		// The macro appears only inside a recipe command here, so a mere mention must not count as
		// defining it.
		Fixture.write(plain, "all:\n\techo MV_BUILD_CONFIG\n");
		File defining = new File(folder, "defining.mk");
		// A ?= assignment counts as defining the macro, so this file must stay as written.
		Fixture.write(defining, "MV_BUILD_CONFIG ?= Debug\nall:\n");

		MakefileUtil.includeMyriadHeader(plain, "MV_BUILD_CONFIG");
		MakefileUtil.includeMyriadHeader(defining, "MV_BUILD_CONFIG");

		String header = bundled("header.mk");
		// The header is placed before the original text with nothing added between them.
		assertEquals(header + "all:\n\techo MV_BUILD_CONFIG\n", StringUtil.readStream(new FileInputStream(plain)));
		assertEquals("MV_BUILD_CONFIG ?= Debug\nall:\n", StringUtil.readStream(new FileInputStream(defining)));
		assertTrue(header.contains("MV_BUILD_CONFIG"));
	}
}
