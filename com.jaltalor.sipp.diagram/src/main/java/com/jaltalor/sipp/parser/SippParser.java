package com.jaltalor.sipp.parser;

import com.jaltalor.sipp.builder.BuilderData;
import com.jaltalor.sipp.diagram.Log;
import com.jaltalor.sipp.diagram.SippDiagramPlugin;
import com.jaltalor.sipp.diagram.model.meta.MetaModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.MessageConsoleStream;

public class SippParser {

	/**
	 * Both markers are three characters long, which the block scan relies on when it skips past
	 * them.
	 */
	static final String metaStart = "/*{";

	static final String metaEnd = "}*/";

	/**
	 * Prepended to every block; the load call pulls in importPackage support on engines that
	 * provide load. Inputs take options either as explicit triples or as every pairing of a
	 * dataTypesOptions entry with a kernelOptions pair. The output buffer always has exactly one
	 * option, built from f.dataType and f.preserve.
	 */
	public static final String JS_HEADER = "if (typeof load == 'function'){load(\"nashorn:mozilla_compat.js\");}"
			+ "importPackage(Packages.com.jaltalor.sipp.diagram.model);"
			+ "importPackage(Packages.com.jaltalor.sipp.diagram.model.meta);\n"
			+ "function filter(f) {\n"
			+ "\t\tvar filter = new MetaFilter(f.id,f.name,f.description,null,f.image,dir+f.extImage,f.color,f.shape,f.group,f.type,f.symbol,f.structure,header,f.flags,f.sourceConstraint,f.targetConstraint,f.mandatoryInputs,'1',null,null,null);\n"
			+ "\t\tif (f.parameters instanceof Array) \n"
			+ "\t\tfor (var i=0;i<f.parameters.length;i++) {\n"
			+ "\t\t\tvar p = f.parameters[i];\n"
			+ "\t\t\tvar attribute = new MetaAttribute(p.id,p.name,p.description,p.value,p.type,p.length,p.constraint);\n"
			+ "\t\t\tfilter.add(attribute);\n"
			+ "\t\t}\n"
			+ "\t\tif (f.inputs instanceof Array) \n"
			+ "\t\tfor (var i=0;i<f.inputs.length;i++) {\n"
			+ "\t\t\tvar p = f.inputs[i];\n"
			+ "\t\t\tvar input = new MetaInput(i,p.name,p.mandatory);\n"
			+ "\t\t\tif (p.options instanceof Array) \n"
			+ "\t\t\t\tfor (var j=0;j<p.options.length;j++) {\n"
			+ "\t\t\t\t\tvar q = p.options[j];\n"
			+ "\t\t\t\t\tif (q instanceof Array && q.length == 3) {\n"
			+ "\t\t\t\t\t\tvar option = new MetaInputOption(q[0],q[1],q[2]);\n"
			+ "\t\t\t\t\t\tinput.add(option);\n"
			+ "\t\t\t\t\t}\n"
			+ "\t\t\t\t}\n"
			+ "\t\t\tif (p.dataTypesOptions instanceof Array && p.kernelOptions instanceof Array) \n"
			+ "\t\t\t\tfor (var j=0;j<p.dataTypesOptions.length;j++) {\n"
			+ "\t\t\t\t\tfor (var k=0;k<p.kernelOptions.length;k++) {\n"
			+ "\t\t\t\t\t\tvar q = p.dataTypesOptions[j];\n"
			+ "\t\t\t\t\t\tvar r = p.kernelOptions[k];\n"
			+ "\t\t\t\t\t\tif (r instanceof Array && r.length == 2) {\n"
			+ "\t\t\t\t\t\t\tvar option = new MetaInputOption(q,r[0],r[1]);\n"
			+ "\t\t\t\t\t\t\tinput.add(option);\n"
			+ "\t\t\t\t\t\t}\n"
			+ "\t\t\t\t\t}\n"
			+ "\t\t\t\t}\n"
			+ "\t\t\tfilter.add(input);\n"
			+ "\t\t}\n" 
			+ "     var output = new MetaOutputBuffer(0);\n"
			+ "     var option2 = new MetaOutputBufferOption(f.dataType,f.preserve);\n"
			+ "     output.add(option2);\n"
			+ "     filter.add(output);\n"
			+ "\t\tmetamodel.addFilter(filter);\n"
			+ "\t\tLog._info('Found filter' + f.name);\n" 
			+ "}\n\n\n";

	/**
	 * Parses each path in order into the same metamodel.
	 */
	public static void parse(MetaModel metamodel, String... paths) {
		for (String path : paths) {
			parse(path,metamodel);
		}
	}
	
	public static void parse(String path, MetaModel metamodel) {
		if (path == null || path.trim().isEmpty()) {
			return;
		}	
		// The starting folder is also the root that header paths are made relative to.
		File base = new File(path);
		if (!base.exists()) {
			return;
		}	

		Log.info("Start Meta Parser at", path);
		parse(base, base, metamodel);
		Log.info("Finished Meta Parser at", path);
	}

	public static void parse(File base,File sipp,MetaModel metamodel) { 
		if (!base.exists())
			return;

		File[] headers = base.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File current, String name) {
				return name.endsWith(".h");
			}
		});
		// Null when base is a file or cannot be listed.
		if (headers == null)
			return;

		for (File header : headers) {
			Log.info("Parse at", header.getPath());
			if (!header.exists())
				continue;
			try {
				String content = readFileAsString(header);
				int pos = 0;
				int start = 0;
				int end = 0;
				do {
					start = content.indexOf(metaStart, pos);
					end = start != -1 ? content.indexOf(metaEnd, start) : -1;
					if (start >= 0 && end > start) {
						String meta = content.substring(start + 3, end);
						// The header is passed relative to the root with forward slashes, while
						// dir is the folder being scanned.
						parseMeta(meta,base, header.getAbsolutePath().substring(sipp.getAbsolutePath().length()+1).replaceAll("\\\\", "/"),metamodel);
					}
					pos = end + 3;
				} while (start >= 0 && end > start);
			} catch (IOException e) {
				// A header that cannot be read is logged and skipped, and the remaining headers
				// are still parsed.
				Log.error("Cannot read", header.getPath(), e);
			}
		}

		File[] subs = base.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File current, String name) {
				return new File(current, name).isDirectory();
			}
		});
		for (File sub : subs) {
			parse(sub,sipp,metamodel);
		}
	}

	/**
	 * A fresh engine per block keeps the variables of one script from leaking into the next.
	 */
	private static void parseMeta(String meta, File dir,String header, MetaModel metamodel) {
		Log.info("Found Meta");
		ScriptEngine js = new ScriptEngineManager()
				.getEngineByName("javascript");
		Bindings bindings = js.getBindings(ScriptContext.ENGINE_SCOPE);
		bindings.put("stdout", System.out);
		// The URI of an existing folder already ends with "/".
		bindings.put("dir", dir.toURI().toString());
		bindings.put("header", header);
		bindings.put("metamodel", metamodel);
		MessageConsoleStream console = null;
		// Script output goes to a new Eclipse console stream when one exists and the builder is
		// not in use; otherwise it goes to standard output.
		if (!BuilderData.using
				&& SippDiagramPlugin.console != null) {
			console = SippDiagramPlugin.console.newMessageStream();
			bindings.put("console", console);
			bindings.put("Log", new Log(console));
		} else {
			bindings.put("console", System.out);
			bindings.put("Log", new Log());
		}
		try {
			js.eval(JS_HEADER + meta);
		} catch (ScriptException e) {
			e.printStackTrace();
			Log.error(e.getLocalizedMessage());
		} finally {
			// Log writes on the UI thread, so the stream is closed there, after this block's lines.
			if (console != null) {
				final MessageConsoleStream stream = console;
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						try {
							stream.close();
						} catch (IOException e) {
						}
					}
				});
			}
		}
	}

	/**
	 * Reads with FileReader's default charset in chunks of 1024 characters.
	 */
	private static String readFileAsString(File file) throws java.io.IOException {
		StringBuffer fileData = new StringBuffer();
		try (BufferedReader reader = new BufferedReader(
				new FileReader(file))) {
			char[] buf = new char[1024];
			int numRead = 0;
			while ((numRead = reader.read(buf)) != -1) {
				fileData.append(String.valueOf(buf, 0, numRead));
			}
		}
		return fileData.toString();
	}

}
