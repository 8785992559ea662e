/*
 * Runs ClBuilder's command-line entry in this JVM on a fixture pipeline and checks what it prints
 * and the .c, .h and .mk files it leaves next to the model. setUp resets ClBuilder's static state,
 * then writes a SIPP folder and a model pipe.sipp in a separate project folder. The help case runs
 * in a child JVM because it ends the process.
 */
package com.jaltalor.sipp.diagram.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltalor.sipp.SippFixture;
import com.jaltalor.sipp.builder.BuilderData;
import com.jaltalor.sipp.diagram.model.Model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClBuilderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File sipp;
	private File model;

	@Before
	public void setUp() throws Exception {
		// ClBuilder keeps its options in static fields, so each run starts from none.
		BuilderData.meta1 = BuilderData.meta2 = BuilderData.meta3 = null;
		// The target is static as well and is reset for the same reason.
		ClBuilder.myriadTarget = null;
		sipp = SippFixture.writeSippFolder(tmp.newFolder("sipp"));
		model = new File(tmp.newFolder("project"), "pipe.sipp");
		// Each test starts from a model built from a freshly parsed folder.
		SippFixture.writeModel(SippFixture.pipeline(SippFixture.metaModel(sipp)), model);
	}

	/** Runs ClBuilder.main and returns what it printed on stdout and stderr. */
	private String run(String... args) {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush keeps every line in the buffer even if main throws.
		PrintStream capture = new PrintStream(buffer, true);
		System.setOut(capture);
		// Both streams share one buffer, so messages keep the order they were printed in.
		System.setErr(capture);
		try {
			ClBuilder.main(args);
		} finally {
			// Restored in finally so a failing run cannot leave the captured streams in place.
			System.setOut(out);
			System.setErr(err);
		}
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}

	private File output(String extension) {
		// Outputs are named after the model in its folder; pipe.sipp gives pipe.c, pipe.h and
		// pipe.mk.
		return new File(model.getParentFile(), "pipe." + extension);
	}

	@Test
	public void helpPrintsUsageAndExitsZero() throws Exception {
		// -h ends the JVM, so it runs in a process of its own.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ClBuilder.class.getName(), "-h").redirectErrorStream(true).start();
		// Output is read before waitFor so the child cannot block on a full pipe.
		String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor());
		assertTrue(text.contains("Usage example:  java  -jar  GraphDesignerCmd.jar"));
	}

	@Test
	public void metaFolderReadsBothHeaderFormats() {
		run("-m1", sipp.getPath(), model.getPath());
		// Four filters: dmaIn and dmaOut from the JS header, plus gain and split from tags.
		assertEquals(4, ClBuilder.metamodel.getFilters().size());
		assertEquals("DMA In", ClBuilder.metamodel.getFilter("dmaIn").getName());
		assertEquals(2, ClBuilder.metamodel.getFilter("split").getNumberOfOutputBuffers());
	}

	@Test
	public void invalidModelLogsErrorAndWritesNothing() throws Exception {
		Model broken = SippFixture.pipeline(SippFixture.metaModel(sipp));
		// A last shave below the first makes the model invalid.
		broken.setShaveFirst("6");
		broken.setShaveLast("2");
		SippFixture.writeModel(broken, model);

		String text = run("-v", "-g", "-m1", sipp.getPath(), model.getPath());

		assertTrue(text, text.contains("Validation Error in Pipeline / Last Shave = 2 : Invalid range"));
		// A validation error stops generation before any file is written.
		assertFalse(output("c").exists());
		assertFalse(output("mk").exists());
	}

	@Test
	public void generateWritesSourceHeaderAndMakefile() throws Exception {
		run("-v", "-g", "-m1", sipp.getPath(), model.getPath());

		String source = SippFixture.read(output("c"));
		String header = SippFixture.read(output("h"));
		String makefile = SippFixture.read(output("mk"));
		assertTrue(header.contains("#ifndef PIPE_H"));
		assertTrue(header.contains("extern SippFilter *split0;"));
		// 640, 480 and N_PL(1) reach gain0 from the input filter's settings.
		assertTrue(source, source.contains("gain0 = sippCreateFilter(pl_pipe, 0x0, 640, 480, N_PL(1), SZ(UInt8), sizeof(GainParam), SVU_SYM(svuGain), \"gain0\");"));
		assertTrue(source.contains("sippFilterAddOBuf(split0, N_PL(2), SZ(UInt16));"));
		// The 3, 3 come from the 3x3 kernel on the in-to-gain connection.
		assertTrue(source.contains("sippLinkFilter(gain0, in, 3, 3);"));
		// out1 is linked to split0's buffer 1, its second output.
		assertTrue(source.contains("sippLinkFilterSetOBuf(out1, split0, 1);"));
		assertTrue(source.contains("((GainParam *)gain0->params)->numerator = 7;"));
		// offsets was never set, so its header default 1,2,3 is generated.
		assertTrue(source.contains("static UInt8 gain0_offsets[3] = {1,2,3};"));
		assertTrue(source.contains("#include \"gain/gain.h\""));
		// SIPP_PATH1 because the folder was given as the first path.
		assertTrue(makefile.contains("SIPP_SHAVE_C_SOURCES += $(SIPP_PATH1)/gain/shave/gain.c"));
		assertTrue(makefile.contains("SIPP_SHAVE_ASM_SOURCES += $(SIPP_PATH1)/split/shave/split.asm"));
		assertTrue(makefile.contains("SIPP_PIPELINE_BINARY = mbinImgSipp"));
	}

	@Test
	public void bareModelNameWritesMakefile() throws Exception {
		// A bare name is relative to the working directory and has no parent folder.
		SippFixture.writeModel(SippFixture.pipeline(SippFixture.metaModel(sipp)), new File("barename.sipp"));
		try {
			run("-g", "-m1", sipp.getPath(), "barename.sipp");
			assertTrue(new File("barename.mk").exists());
		} finally {
			for (String extension : new String[] { "sipp", "c", "h", "mk" })
				new File("barename." + extension).delete();
		}
	}

	@Test
	public void modelNotNamedSippIsNotOverwritten() throws Exception {
		File other = new File(model.getParentFile(), "pipe.graphml");
		assertTrue(model.renameTo(other));
		String text = SippFixture.read(other);

		run("-g", "-m1", sipp.getPath(), other.getPath());

		// A model not ending in .sipp is left unchanged, and outputs add the extension to the full
		// name, giving pipe.graphml.c.
		assertEquals(text, SippFixture.read(other));
		assertTrue(new File(other.getPath() + ".c").exists());
	}

	@Test
	public void unchangedMakefileIsNotRewritten() throws Exception {
		run("-g", "-m1", sipp.getPath(), model.getPath());
		File mk = output("mk");
		// A fixed old timestamp shows whether the second run rewrote the file.
		assertTrue(mk.setLastModified(1000000000L));

		run("-g", "-m1", sipp.getPath(), model.getPath());

		assertEquals(1000000000L, mk.lastModified());
		// The same run still rewrites the source, so only the makefile is skipped.
		assertTrue(output("c").lastModified() > 1000000000L);
	}

	@Test
	public void targetOptionOverridesModelTarget() throws Exception {
		// A fifth filter carrying its own target tag.
		SippFixture.write(new File(sipp, "later/later.h"), "/// @sf_definition later Later\n/// @sf_myriadtarget MA2x5x\n"
				+ "/// @sf_inputs name: in; datatypes: UInt8; kernels: 1x1\n/// @sf_outdatatype UInt8\n");
		Model withLater = SippFixture.pipeline(SippFixture.metaModel(sipp));
		// Filter 1 is gain0; the new filter is fed from its output 0, using a metamodel that now
		// includes later.
		SippFixture.connect(withLater.getFilters().get(1), SippFixture.add(withLater, SippFixture.metaModel(sipp), "later", "later0"), 0, null);
		SippFixture.writeModel(withLater, model);

		String text = run("-v", "-g", "-m1", sipp.getPath(), model.getPath());
		assertTrue(text.contains("The filter target and the model target are not the same"));
		assertFalse(output("c").exists());

		// Giving the target on the command line lets the same model generate, and the header
		// records it.
		run("-v", "-g", "-mt", "MA2x5x", "-m1", sipp.getPath(), model.getPath());
		assertTrue(SippFixture.read(output("h")).contains("Myriad target MA2x5x"));
	}

	@Test
	public void missingModelIsReported() {
		// The file is never created.
		String text = run("-v", "-m1", sipp.getPath(), new File(tmp.getRoot(), "none.sipp").getPath());
		assertTrue(text.contains("Model file does not exist"));
	}
}
