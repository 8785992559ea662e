/*
 * Tests SippParser2.parse by writing one header at sub/filter.h inside a fresh temporary folder
 * for each test, then checking the MetaModel it fills. Lines starting with /// and tagged
 * @sf_definition, @sf_inputs and @sf_outdatatype are what turn a header into a MetaFilter with its
 * inputs, kernel options, output buffers and attributes.
 */
package com.jaltalor.sipp.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltalor.sipp.SippFixture;
import com.jaltalor.sipp.builder.BuilderData;
import com.jaltalor.sipp.diagram.model.meta.MetaAttribute;
import com.jaltalor.sipp.diagram.model.meta.MetaFilter;
import com.jaltalor.sipp.diagram.model.meta.MetaModel;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SippParser2Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the header text under a subfolder, so the header path recorded on a filter keeps the
	 * relative part, as in sub/filter.h.
	 */
	private MetaModel parse(String header) throws Exception {
		File folder = tmp.newFolder();
		SippFixture.write(new File(folder, "sub/filter.h"), header);
		// A static flag, set before every parse; nothing in this class sets it back.
		BuilderData.using = true;
		MetaModel metamodel = new MetaModel();
		// The null is passed as the second argument, and the temporary folder as the third.
		SippParser2.parse(metamodel, null, folder.getPath());
		return metamodel;
	}

	@Test
	public void taggedHeaderWithParameterBlockBecomesMetaFilter() throws Exception {
		MetaModel metamodel = parse(SippFixture.GAIN_HEADER);

		assertEquals(1, metamodel.getFilters().size());
		MetaFilter gain = metamodel.getFilter("gain");
		assertEquals("Gain", gain.getName());
		assertEquals("sub/filter.h", gain.getHeader());
		// the second folder given is SIPP_PATH2
		assertEquals(2, gain.getSourceIndex());
		assertEquals("svuGain", gain.getSymbol());
		assertEquals("GainParam", gain.getStructure());
		assertEquals(2, gain.getInput(0).getOptions().size());
		assertEquals("3x3", gain.getInput(0).getOptions().get(1).toKernelValue());
		// The data type text keeps a trailing comma after the type name.
		assertEquals("UInt8,", gain.getOutputBuffer(0).getDataTypeInformation());
		MetaAttribute numerator = gain.getAttribute("numerator");
		assertEquals("3", numerator.getValue());
		assertEquals("UInt8", numerator.getType());
		assertEquals(3, gain.getAttribute("offsets").getLength());
	}

	@Test
	public void headerWithoutDefinitionAddsNothing() throws Exception {
		// Input and output tags without an @sf_definition line produce no filter at all.
		MetaModel metamodel = parse("/// @sf_inputs name: in; datatypes: UInt8; kernels: 1x1\n/// @sf_outdatatype UInt8\n");
		assertTrue(metamodel.getFilters().isEmpty());
	}

	@Test
	public void eachDefinitionStartsANewFilter() throws Exception {
		// Two blocks separated by a blank line; each @sf_definition starts a filter, and the tags
		// after it attach to that filter.
		MetaModel metamodel = parse("/// @sf_definition first First\n"
				+ "/// @sf_inputs name:a; datatypes: UInt8; kernels: 1x1\n"
				+ "/// @sf_outdatatype UInt8\n\n"
				+ "/// @sf_definition second Second\n"
				+ "/// @sf_inputs name:b; datatypes: UInt16; kernels: 5x5\n"
				+ "/// @sf_outdatatype UInt16\n");

		assertEquals(2, metamodel.getFilters().size());
		assertEquals("a", metamodel.getFilter("first").getInput(0).getName());
		assertEquals("b", metamodel.getFilter("second").getInput(0).getName());
		assertEquals("5x5", metamodel.getFilter("second").getInput(0).getOptions().get(0).toKernelValue());
	}

	@Test
	public void outputBuffersOneLineEach() throws Exception {
		MetaFilter split = parse(SippFixture.SPLIT_HEADER).getFilter("split");
		// Index 1 is the second output buffer, whose type differs from the first one's.
		assertEquals(2, split.getNumberOfOutputBuffers());
		assertEquals("UInt16,", split.getOutputBuffer(1).getDataTypeInformation());
		assertEquals("svuSplit", split.getSymbol());
	}
}
