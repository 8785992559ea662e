/*
 * Test data: writes a SIPP folder holding one header per metadata format plus empty shave sources,
 * parses it with both parsers into one MetaModel, and builds a five-filter pipeline from it. Tests
 * call writeSippFolder, then metaModel, then pipeline, and may save the result with writeModel.
 * Files are written and read as UTF-8.
 */
package com.jaltalor.sipp;

import com.jaltalor.sipp.builder.BuilderData;
import com.jaltalor.sipp.diagram.model.Connection;
import com.jaltalor.sipp.diagram.model.Filter;
import com.jaltalor.sipp.diagram.model.Model;
import com.jaltalor.sipp.diagram.model.meta.MetaModel;
import com.jaltalor.sipp.parser.SippParser;
import com.jaltalor.sipp.parser.SippParser2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A SIPP folder with one filter per metadata format, and a valid pipeline model that uses them:
 * in (JS block) -> gain (tags, parameter struct) -> split (tags, two outputs) -> out0 / out1.
 */
public class SippFixture {

	/**
	 * One header defining two filters in the JS block format: dmaIn with no inputs and dmaOut with
	 * one input.
	 */
	public static final String IO_HEADER = "/*{ filter({id:'dmaIn', name:'DMA In', group:'IO', type:'hw', symbol:'SIPP_DMA_ID',"
			+ " mandatoryInputs:'0', dataType:'UInt8', preserve:'', inputs:[]}); }*/\n"
			+ "/*{ filter({id:'dmaOut', name:'DMA Out', group:'IO', type:'hw', symbol:'SIPP_DMA_ID', mandatoryInputs:'1',"
			+ " dataType:'UInt8', preserve:'imgSize, numPlanes, dataType',"
			+ " inputs:[{name:'input', dataTypesOptions:['UInt8','UInt16'], kernelOptions:[[1,1]]}]}); }*/\n";

	/**
	 * The tag format with a parameter struct: numerator defaults to 3 and the three-element
	 * offsets array to 1,2,3.
	 */
	public static final String GAIN_HEADER = "/// @sf_definition gain Gain\n"
			+ "/// @sf_inputs name: input; datatypes: UInt8; kernels: 1x1, 3x3\n"
			+ "/// @sf_outdatatype UInt8\n"
			+ "/// @{\n"
			+ "typedef struct\n{\n"
			+ "    /// @sf_pfdesc multiplier\n"
			+ "    /// @sf_pfdefvalue 3\n"
			+ "    UInt8 numerator;\n"
			+ "    /// @sf_pfdefvalue 1,2,3\n"
			+ "    UInt8 offsets[3];\n"
			+ "} GainParam;\n\n"
			+ "void SVU_SYM(svuGain)(SippFilter *fptr);\n"
			+ "/// @}\n";

	/**
	 * Two output buffers: the first of UInt8, the second, given on the line starting with "- ", of
	 * UInt16.
	 */
	public static final String SPLIT_HEADER = "/// @sf_definition split Split\n"
			+ "/// @sf_function svuSplit\n"
			+ "/// @sf_inputs name: input; datatypes: UInt8; kernels: 1x1\n"
			+ "/// @sf_outputbufs datatypes: UInt8; preserve: imgSize, numPlanes\n"
			+ "/// - datatypes: UInt16; preserve: imgSize\n";

	public static File writeSippFolder(File dir) throws IOException {
		write(new File(dir, "io/dmaIO.h"), IO_HEADER);
		write(new File(dir, "gain/gain.h"), GAIN_HEADER);
		// The empty shave files only need to exist; builder tests expect the makefile to list
		// gain.c and split.asm.
		write(new File(dir, "gain/shave/gain.c"), "");
		write(new File(dir, "split/split.h"), SPLIT_HEADER);
		write(new File(dir, "split/shave/split.asm"), "");
		return dir;
	}

	public static MetaModel metaModel(File sippFolder) {
		// Sets the static flag for the rest of the JVM before parsing.
		BuilderData.using = true;
		MetaModel metamodel = new MetaModel();
		// Both parsers fill the same metamodel, one per header format, which gives four filters in
		// all.
		SippParser.parse(metamodel, sippFolder.getPath());
		SippParser2.parse(metamodel, sippFolder.getPath());
		return metamodel;
	}

	public static Model pipeline(MetaModel metamodel) {
		Model model = new Model();
		model.setMkPath("");
		// Input 640x480 with one plane on output 0; the filters downstream take these values from
		// their input.
		Filter in = add(model, metamodel, "dmaIn", "in");
		in.setOutW("640");
		in.setOutH("480");
		in.setNumPl(0, "1");
		Filter gain = add(model, metamodel, "gain", "gain0");
		// Overrides the header default of 3.
		gain.setPropertyValue("numerator", "7");
		Filter split = add(model, metamodel, "split", "split0");
		// Only split's second output gets two planes.
		split.setNumPl(1, "2");
		Filter out0 = add(model, metamodel, "dmaOut", "out0");
		Filter out1 = add(model, metamodel, "dmaOut", "out1");
		// Kernel 3x3 is one of the two the gain header allows.
		connect(in, gain, 0, "3x3");
		connect(gain, split, 0, null);
		connect(split, out0, 0, null);
		// Output index 1 of split feeds out1; the other connections use output 0.
		connect(split, out1, 1, null);
		return model;
	}

	public static Filter add(Model model, MetaModel metamodel, String id, String name) {
		Filter filter = new Filter(metamodel.getFilter(id));
		filter.setName(name);
		model.add(filter);
		return filter;
	}

	public static Connection connect(Filter source, Filter target, int output, String kernel) {
		Connection connection = new Connection();
		connection.setOutputIndex(output);
		connection.setKernel(kernel);
		// Attaches the connection to both filters.
		connection.reconnect(source, target);
		return connection;
	}

	public static File writeModel(Model model, File file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			model.write(out);
		}
		return file;
	}

	public static void write(File file, String text) throws IOException {
		// Creates subfolders such as io and gain/shave as needed.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
