/*
 * Builds the data shared by the in-workbench tests. sippFolder writes a temporary folder with two
 * filter headers in the two formats the parser reads, and setSippPath stores that folder in the
 * shared preference store, where the last call wins across tests. model fills the graphml text,
 * project creates a workspace project whose build spec holds only the SIPP builder, and file and
 * read move text in and out of it. waitUntil polls a condition while dispatching UI events.
 */
package com.jaltalor.sipp.diagram.tests;

import com.jaltalor.core.ui.preference.PreferenceManager;
import com.jaltalor.core.util.CoreConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

/**
 * A SIPP folder with a source filter (SippParser format) and a one-input filter (SippParser2
 * format), projects with the SIPP builder, and a wait that keeps the UI thread dispatching.
 */
public class Fixture {

	/**
	 * Declares id src, name Source and group IO with an empty input list; node 0 of the model
	 * refers to it by id src.
	 */
	public static final String SOURCE_HEADER = "/*{ filter({id:'src', name:'Source', group:'IO', type:'hw', symbol:'SIPP_SRC',"
			+ " mandatoryInputs:'0', dataType:'UInt8', preserve:'', inputs:[]}); }*/\n";

	/**
	 * Declares id scale, name Scale and group SIPP_Arithmetic_Filters, one UInt8 input with 1x1 or
	 * 3x3 kernels, and a UInt8 parameter factor with a default of 2.
	 */
	public static final String SCALE_HEADER = "/// @sf_definition scale Scale\n"
			+ "/// @sf_group SIPP_Arithmetic_Filters\n"
			+ "/// @sf_inputs name:input; datatypes: UInt8; kernels: 1x1, 3x3\n"
			+ "/// @sf_outdatatype UInt8\n"
			+ "/// @{\n"
			+ "typedef struct\n{\n"
			+ "    /// @sf_pfdefvalue 2\n"
			+ "    UInt8 factor;\n"
			+ "} ScaleParam;\n"
			+ "void SVU_SYM(svuScale)(void *fptr);\n"
			+ "/// @}\n";

	/** in -> scale0 with a 3x3 kernel; in has its image size and planes set. */
	public static final String MODEL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\" version=\"2.1\"><graph id=\"Pipeline\" edgedefault=\"directed\">\n"
			+ "<data key=\"mkPath\">mk/</data><data key=\"shaveLast\">%d</data>\n"
			+ "<node id=\"0\"><data key=\"id\">src</data><data key=\"name\">in</data><data key=\"outW\">64</data>"
			+ "<data key=\"outH\">32</data><data key=\"numPl\">1</data><data key=\"x\">20</data><data key=\"y\">20</data></node>\n"
			+ "<node id=\"1\"><data key=\"id\">scale</data><data key=\"name\">scale0</data><data key=\"factor\">4</data>"
			+ "<data key=\"x\">200</data><data key=\"y\">20</data></node>\n"
			+ "<edge source=\"0\" target=\"1\"><data key=\"kernel\">3x3</data></edge>\n"
			+ "</graph></graphml>\n";

	/** The model with its makefile under mk/ and the given last shave (below 0 fails validation). */
	public static String model(int shaveLast) {
		// MODEL's only format specifier is the %d of shaveLast, so the text must stay free of
		// other % signs.
		return String.format(MODEL, shaveLast);
	}

	public static File sippFolder() throws IOException {
		// Each call makes a new temporary directory and leaves it on disk.
		File folder = Files.createTempDirectory("sipp").toFile();
		write(new File(folder, "io/source.h"), SOURCE_HEADER);
		write(new File(folder, "scale/scale.h"), SCALE_HEADER);
		// The empty shave source is what the generated makefile refers to as
		// $(SIPP_PATH1)/scale/shave/scale.c.
		write(new File(folder, "scale/shave/scale.c"), "");
		return folder;
	}

	public static void setSippPath(String path) {
		// Writes straight into the shared preference store; PluginTest shows that existing
		// metamodels re-read their filters when this value changes.
		PreferenceManager.getInstance().getPreferenceStore().setValue(CoreConstants.SIPP_PATH_1, path);
	}

	/** A new project whose .project runs the SIPP builder; autobuild is off so builds are explicit. */
	public static IProject project(String name) throws CoreException {
		// The workspace description is a copy, and the change takes effect only when it is passed
		// back through setDescription.
		IWorkspaceDescription workspace = ResourcesPlugin.getWorkspace().getDescription();
		workspace.setAutoBuilding(false);
		ResourcesPlugin.getWorkspace().setDescription(workspace);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Deletes any project of the same name together with its content, so each test starts from
		// an empty project.
		if (project.exists())
			project.delete(true, true, null);
		project.create(null);
		project.open(null);
		// The project description is also a copy. Its build spec is replaced by the SIPP builder
		// alone, and the change takes effect when setDescription stores it.
		IProjectDescription description = project.getDescription();
		org.eclipse.core.resources.ICommand command = description.newCommand();
		command.setBuilderName("com.jaltalor.sipp.diagram.sippBuilder");
		description.setBuildSpec(new org.eclipse.core.resources.ICommand[] { command });
		project.setDescription(description, null);
		return project;
	}

	public static IFile file(IProject project, String name, String text) throws CoreException {
		IFile file = project.getFile(name);
		ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		// An existing file gets its content replaced, forced and without local history; otherwise
		// the file is created.
		if (file.exists())
			file.setContents(in, true, false, null);
		else
			file.create(in, true, null);
		return file;
	}

	public static String read(IFile file) throws Exception {
		return new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
	}

	public static void write(File file, String text) throws IOException {
		// Creates missing parent folders, such as scale/shave for scale/shave/scale.c.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Dispatches UI events until the condition holds or ten seconds pass. */
	public static boolean waitUntil(BooleanSupplier condition) {
		// Display.getCurrent is null off the UI thread, so this must be called on the UI thread.
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked first, so one that already holds returns true without
		// dispatching anything.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			// When no event was waiting, a 20 ms timer is queued so the following sleep wakes
			// within 20 ms and the condition is checked again, even if nothing else happens.
			if (!display.readAndDispatch())
				display.timerExec(20, () -> { });
			display.sleep();
		}
		return true;
	}
}
