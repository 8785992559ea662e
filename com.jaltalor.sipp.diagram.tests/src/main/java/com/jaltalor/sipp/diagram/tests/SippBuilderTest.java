/*
 * Runs a full build of projects whose build spec holds the SIPP builder. A valid model yields
 * pipe.c, pipe.h and mk/pipe.mk and no problem marker. A model with a shaveLast of -1 gets one
 * error marker and no generated source, and a clean build then removes that marker.
 */
package com.jaltalor.sipp.diagram.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

public class SippBuilderTest {

	private static final String MARKER = "com.jaltalor.sipp.diagram.xmlProblem";

	@BeforeClass
	public static void sippFolder() throws Exception {
		Fixture.setSippPath(Fixture.sippFolder().getPath());
	}

	@Test
	public void validModelGetsSourceHeaderAndMakefile() throws Exception {
		IProject project = Fixture.project("builderValid");
		// The model's mkPath is mk/, which is where the makefile is expected.
		project.getFolder("mk").create(true, true, null);
		Fixture.file(project, "pipe.sipp", Fixture.model(7));

		project.build(IncrementalProjectBuilder.FULL_BUILD, null);

		// The edge's 3x3 kernel shows up as the "3, 3" of the link from in to scale0.
		assertTrue(Fixture.read(project.getFile("pipe.c")).contains("sippLinkFilter(scale0, in, 3, 3);"));
		assertTrue(Fixture.read(project.getFile("pipe.h")).contains("extern SippFilter *scale0;"));
		// The makefile refers to the shave source through $(SIPP_PATH1), not an absolute path.
		assertTrue(Fixture.read(project.getFile("mk/pipe.mk")).contains("$(SIPP_PATH1)/scale/shave/scale.c"));
		assertEquals(0, project.findMarkers(MARKER, false, IResource.DEPTH_INFINITE).length);
	}

	@Test
	public void invalidModelGetsMarkerThatCleanRemoves() throws Exception {
		IProject project = Fixture.project("builderInvalid");
		IFile model = Fixture.file(project, "pipe.sipp", Fixture.model(-1));

		project.build(IncrementalProjectBuilder.FULL_BUILD, null);

		// DEPTH_ZERO searches the model file only, so the marker must sit on the file itself.
		IMarker[] markers = model.findMarkers(MARKER, false, IResource.DEPTH_ZERO);
		assertEquals(1, markers.length);
		assertEquals(IMarker.SEVERITY_ERROR, markers[0].getAttribute(IMarker.SEVERITY, -1));
		assertFalse(project.getFile("pipe.c").exists());

		// A clean build must remove the marker it left on the model.
		project.build(IncrementalProjectBuilder.CLEAN_BUILD, null);
		assertEquals(0, model.findMarkers(MARKER, false, IResource.DEPTH_ZERO).length);
	}
}
