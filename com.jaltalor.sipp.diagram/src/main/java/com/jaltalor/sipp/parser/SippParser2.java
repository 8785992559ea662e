package com.jaltalor.sipp.parser;

import com.jaltalor.sipp.diagram.Log;
import com.jaltalor.sipp.diagram.model.meta.MetaModel;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Reads filter metadata written as "/// @sf_..." doxygen-style tags in the .h files of a SIPP
 * folder, through CDoxyParser and CDoxyParserHandler.
 */
public class SippParser2 {

	public static final String DEFAULT_DESCRIPTION = "";
	public static final String DEFAULT_SOURCE_CONSTRAINT = "";
	public static final String DEFAULT_TARGET_CONSTRAINT = "";
	public static final String DEFAULT_PF_DESC = "";
	public static final String DEFAULT_PF_DEFAUILT_VALUE = "0";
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
		if (!base.exists()) {
			return;
		}

		Log.info("Start Meta Parser at", path);
		parse(base, base, index, metamodel);
		Log.info("Finished Meta Parser at", path);
	}

	private static void parse(File base, File sipp, int index, MetaModel metamodel) {
		File[] headers = base.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File current, String name) {
				return name.endsWith(".h");
			}
		});
		if (headers == null)
			return;

		for (File header : headers) {
			Log.info("Parse at", header.getPath());
			String headerPath = header.getAbsolutePath().substring(sipp.getAbsolutePath().length() + 1).replaceAll("\\\\", "/");
			new CDoxyParser(header, metamodel, new CDoxyParserHandler(headerPath, header, index, sipp));
		}

		File[] subs = base.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File current, String name) {
				return new File(current, name).isDirectory();
			}
		});
		for (File sub : subs) {
			parse(sub, sipp, index, metamodel);
		}
	}
}
