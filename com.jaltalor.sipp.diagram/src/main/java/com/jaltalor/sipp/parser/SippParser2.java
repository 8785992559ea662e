package com.jaltalor.sipp.parser;

import com.jaltalor.sipp.diagram.Log;
import com.jaltalor.sipp.diagram.model.meta.MetaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads filter metadata written as "/// @sf_..." doxygen-style tags in the .h files of a SIPP
 * folder, through CDoxyParser and CDoxyParserHandler.
 */
public class SippParser2 {

	public static final String DEFAULT_DESCRIPTION = "";
	public static final String DEFAULT_SOURCE_CONSTRAINT = "";
	public static final String DEFAULT_TARGET_CONSTRAINT = "";
	public static final String DEFAULT_PF_DESC = "";
	public static final String DEFAULT_PF_DEFAULT_VALUE = "0";
	public static final String DEFAULT_PF_CONSTRAINT = "";

	/**
	 * The position of a path is its SIPP_PATH number: the first is 1.
	 */
	public static void parse(MetaModel metamodel, String... paths) {
		for (int i = 0; i < paths.length; i++) {
			parse(paths[i], i + 1, metamodel);
		}
	}

	public static void parse(String path, int index, MetaModel metamodel) {
		if (path == null || path.trim().isEmpty()) {
			return;
		}
		File base = new File(path);
		if (!base.isDirectory()) {
			return;
		}

		Log.info("Start Meta Parser at", path);
		parse(base, index, metamodel);
		Log.info("Finished Meta Parser at", path);
	}

	private static void parse(File sipp, int index, MetaModel metamodel) {
		List<File> headers = new ArrayList<File>();
		CDoxyParserHandler.findSources(headers, sipp, sipp, ".h");
		for (File header : headers) {
			Log.info("Parse at", header.getPath());
			String headerPath = header.getAbsolutePath().substring(sipp.getAbsolutePath().length() + 1).replaceAll("\\\\", "/");
			new CDoxyParser(header, metamodel, new CDoxyParserHandler(headerPath, header, index, sipp));
		}
	}
}
