/*
 * Turns the Doxygen-style tags and C declarations of one filter header into a MetaFilter and adds
 * it to the metamodel. handle reads the tag map for the filter's identity, looks, type and entry
 * symbol. It builds output buffers and inputs from small key:value lists, finds the parameter
 * structure among the declarations and makes one attribute per member declarator. It then gathers
 * the .c and .asm files below the header's folder through the recursive findSources walk. A
 * missing required tag logs an error and returns before either counter moves, while a nested
 * structure lets the method run to the end but adds nothing.
 */
package com.jaltalor.sipp.parser;

import com.jaltalor.sipp.diagram.Log;
import com.jaltalor.sipp.diagram.model.meta.MetaAttribute;
import com.jaltalor.sipp.diagram.model.meta.MetaFilter;
import com.jaltalor.sipp.diagram.model.meta.MetaInput;
import com.jaltalor.sipp.diagram.model.meta.MetaInputOption;
import com.jaltalor.sipp.diagram.model.meta.MetaModel;
import com.jaltalor.sipp.diagram.model.meta.MetaOutputBuffer;
import com.jaltalor.sipp.diagram.model.meta.MetaOutputBufferOption;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTDeclarator;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTName;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTTranslationUnit;

public class CDoxyParserHandler implements CDoxyParser.ICDoxyParserHandler {

	private final String headerPath;
	/**
	 * Only its parent folder is used, as the start of the source search.
	 */
	private final File header;
	/**
	 * Passed to MetaFilter as its decimal string.
	 */
	private final int index;
	/**
	 * Root folder that source paths are made relative to, so every found file must lie below it.
	 */
	private final File sipp;
	
	/**
	 * Shared by all instances and never reset here, so they total over every handle call in the
	 * process.
	 */
	public static int notImportedFilters = 0;
	public static int importedFilters = 0;

	public CDoxyParserHandler(String headerPath, File header,int index, File sipp) {
		super();
		this.headerPath = headerPath;
		this.header = header;
		this.index = index;
		this.sipp = sipp;
	}

	@Override
	public void handle(Map<String, String> definitions,
			Map<IASTDeclaration, Map<String, String>> declDefinitions,
			List<IASTDeclaration> declarations, MetaModel metamodel) {

		boolean importFilter = true;
		
		// The definition tag is required: its first whitespace-separated word is the id and the
		// rest is the name.
		if (!definitions.containsKey("definition")) {
			Log.error("Filter key not defined :@sf_definition");
			return;
		}
		String[] splitted = definitions.get("definition").split("\\s");
		// Example: "sobel Sobel Filter" gives id "sobel" and name "Sobel Filter"; a single word
		// fails here.
		if (splitted.length < 2) {
			Log.error("Filter key not correctly defined :@sf_definition");
			return;
		}
		String id = splitted[0];
		// The name is cut from the raw tag after the id, so spacing inside the name is kept as
		// written.
		String name = definitions.get("definition").substring(id.length()).trim();
		String description = definitions.containsKey("description") ? definitions
				.get("description") : SippParser2.DEFAULT_DESCRIPTION;
		String myriadTarget = definitions.containsKey("myriadtarget") ? definitions
				.get("myriadtarget") : "Generic";
		String icon = definitions.containsKey("icon") ? definitions.get("icon")
				: "26";
		String color = definitions.containsKey("color") ? definitions
				.get("color") : "d07030";
		String shape = definitions.containsKey("shape") ? definitions
				.get("shape") : MetaFilter.FORM_ELLIPSE;
		String group = definitions.containsKey("group") ? definitions
				.get("group") : "SIPP_Software_Filters";
		// The default "SIPP_Software_Filters" becomes "Software Filters": every "SIPP_" is dropped
		// and each remaining underscore turns into a space.
		group = group.replaceAll("SIPP_", "").replaceAll("_", " ");
		// The type stays hw unless a declaration contains SVU_SYM; then it is sw and the function
		// is the text inside the first parentheses after it, so SVU_SYM(svuSobel) gives svuSobel.
		// Only the first such declaration counts.
		String type = "hw";
		String function = null;
		for (IASTDeclaration decl : declarations) {
			String raw = decl.getRawSignature();
			if (raw.contains("SVU_SYM")) {
				type = "sw";
				int start = raw.indexOf("SVU_SYM");
				start = raw.indexOf("(", start);
				int end = raw.indexOf(")", start);
				if (start >= 0 && end >= 0) {
					function = raw.substring(start + 1, end);
				}
				break;
			}
		}
		// Explicit tags win over the detection above, and any type value other than hw means sw.
		if (definitions.containsKey("type")) {
			type = "hw".equals(definitions.get("type")) ? "hw" : "sw";
		}
		if (definitions.containsKey("function")) {
			function = definitions.get("function");
		}
		String flags = definitions.containsKey("flags") ? definitions
				.get("flags") : "0x0";
		String preserve = definitions.containsKey("preserve") ? definitions
				.get("preserve") : " imgSize, numPlains, dataType";
		String outDataType = definitions.containsKey("outdatatype") ? definitions
				.get("outdatatype") : null;
		List<MetaOutputBuffer> outputs = new ArrayList<MetaOutputBuffer>();
		String outputbufsDefinition = definitions.containsKey("outputbufs") ? definitions
				.get("outputbufs") : null;
		// Exactly one of outdatatype and outputbufs must be given.
		if (outputbufsDefinition == null && outDataType == null) {
			Log.error("Filter key not defined :@sf_outdatatype or @sf_outputbufs");
			return;			
		}
		if (outputbufsDefinition != null && outDataType != null) {
			Log.error("Both filter keys are defined :@sf_outdatatype and @sf_outputbufs");
			return;			
		}
		if (outputbufsDefinition != null) {
			// Each match is one key:value pair ended by a semicolon or line break. Group 1 is the
			// key and group 2 the value with its leading spaces, so the inner loop runs once per
			// match.
			String START_TOKEN_OPTION = "(\\w+)\\s*:([^;\\n\\r]*)";
			Pattern definition = Pattern.compile(START_TOKEN_OPTION);
			
			String doptions = null;
			String poptions = null;
			Matcher m = definition.matcher(outputbufsDefinition);
			while (m.find()) {
				for (int g = 1; g<= m.groupCount();g+=2) {
					String key = m.group(g);
					String value = m.group(g+1);
					if ("datatypes".equals(key)) {
						doptions = value;
					}
					if ("preserve".equals(key)) {
						poptions = value;
					}
				}
				// A buffer is emitted as soon as both datatypes and preserve have been seen, and
				// both are then cleared for the next buffer; a half pair left at the end is
				// dropped. Example: "datatypes: U8, fp16; preserve: imgSize" gives buffer 0 with
				// options (U8, imgSize) and (fp16, imgSize).
				if (doptions != null && poptions != null) {
					MetaOutputBuffer output = new MetaOutputBuffer(outputs.size());
					for (String dop : doptions.split(",")) {
						for (String pop : poptions.split(",")) {
							output.add(new MetaOutputBufferOption(dop.trim(), pop
									.trim()));
						}
					}
					outputs.add(output);
					doptions = null;
					poptions = null;
				}
			}
		} else {
			// In the single-buffer form there is one option pairing outdatatype with preserve,
			// whose default keeps imgSize, numPlains and dataType.
			MetaOutputBuffer output = new MetaOutputBuffer(outputs.size());
			output.add(new MetaOutputBufferOption(outDataType, preserve));
			outputs.add(output);
		}
		List<MetaInput> inputs = new ArrayList<MetaInput>();
		String mandatoryInputs = definitions.containsKey("mandatoryinputs") ? definitions
				.get("mandatoryinputs") : "1";
		String inputDefinition = definitions.containsKey("inputs") ? definitions
				.get("inputs") : null;
		// The inputs tag is required.
		if (inputDefinition == null) {
			Log.error("Filter key not defined :@sf_inputs");
			return;			
		}
		String START_TOKEN_OPTION = "(\\w+)\\s*:([^;\\n\\r]*)";
		Pattern definition = Pattern.compile(START_TOKEN_OPTION);
		String noptions = null;
		String doptions = null;
		String koptions = null;
		Matcher m = definition.matcher(inputDefinition);
		// Same pair scan as for the buffers. An input is emitted once datatypes and kernels are
		// both set, and it takes whatever name came before it, or null if none did; a name written
		// after those two keys goes to the next input.
		while (m.find()) {
			for (int g = 1; g<= m.groupCount();g+=2) {
				String key = m.group(g);
				String value = m.group(g+1);
				if ("name".equals(key)) {
					noptions = value;
				}
				if ("datatypes".equals(key)) {
					doptions = value;
				}
				if ("kernels".equals(key)) {
					koptions = value;
				}
			}
			if (doptions != null && koptions != null) {
				MetaInput input = new MetaInput(inputs.size(),noptions,null);
				for (String dop : doptions.split(",")) {
					for (String kop : koptions.split(",")) {
						// Kernel entries are two numbers joined by x, so "3x3, 5x1" with datatypes
						// "U8" gives options (U8, 3, 3) and (U8, 5, 1). Entries that do not split
						// into exactly two parts are skipped.
						String[] splitted2 = kop.trim().split("x");
						if (splitted2.length == 2) {
							input.add(new MetaInputOption(dop.trim(), splitted2[0]
									.trim(), splitted2[1].trim()));
						}
					}
				}
				inputs.add(input);
				noptions = null;
				doptions = null;
				koptions = null;
			}
		}

		String sourceconstraint = definitions.containsKey("sourceconstraint") ? definitions
				.get("sourceconstraint") : SippParser2.DEFAULT_SOURCE_CONSTRAINT;
		String targetconstraint = definitions.containsKey("targetconstraint") ? definitions
				.get("targetconstraint") : SippParser2.DEFAULT_TARGET_CONSTRAINT;
		
		List<MetaAttribute> attributes = new ArrayList<MetaAttribute>();

		String structure = null;
		
		IASTDeclaration structureDecl = null;
		// The parameter structure is the first top-level declaration whose text contains struct
		// and that has a named declarator. That name becomes the structure, for example Foo in
		// typedef struct {...} Foo;.
		find:
		for (IASTDeclaration decl : declarations) {
			if (decl.getParent() instanceof CPPASTTranslationUnit && decl.getRawSignature().contains("struct") ) {
				for (IASTNode node : decl.getChildren()) {
					if (node instanceof CPPASTDeclarator) {
						for (IASTNode node2 : node.getChildren()) {
							if (node2 instanceof CPPASTName) {
								structure = node2.getRawSignature();
								structureDecl = decl;
								break find;
							}
						}
					}					
				}
			}
		}
		// Without a structure, no attributes are made.
		if (structureDecl != null) {
			// A tagged declaration counts only if the structure declaration is among its
			// ancestors; otherwise the upward walk ends at null.
			for (IASTDeclaration decl : declDefinitions.keySet()) {
				IASTNode parent = decl.getParent();
				while (parent != null && parent != structureDecl) {
					parent = parent.getParent();
				}
				if (parent != null) {
					Map<String, String> ddef = declDefinitions.get(decl);
					// Members tagged with pfprivate set to yes are left out.
					if (ddef != null && !(ddef.containsKey("pfprivate") && "yes".equals(ddef.get("pfprivate")))) {
						String pfdesc = ddef.containsKey("pfdesc") ? ddef.get("pfdesc")
								: SippParser2.DEFAULT_PF_DESC;
						String pfdefvalue = ddef.containsKey("pfdefvalue") ? ddef
								.get("pfdefvalue")
								: SippParser2.DEFAULT_PF_DEFAULT_VALUE;
						String pfarraysize = ddef.containsKey("pfarraysize") ? ddef.get("pfarraysize") : "0";
						String pfconstraint = ddef.containsKey("pfconstraint") ? ddef.get("pfconstraint") : SippParser2.DEFAULT_PF_CONSTRAINT;
						String pfeditableongui = ddef.containsKey("pfeditableongui") ? ddef.get("pfeditableongui") : "true";
						List<Declarator> declarators = CDoxyParser.getDeclarations(decl);
						for (Declarator declarator : declarators) {
							int array = 0;
							// A pfarraysize that is not an integer leaves the size at 0.
							try {
								array = Integer.parseInt(pfarraysize);
							} catch (Throwable t) {
								
							}
							// pfdefvalue lists choices split by semicolons, and the first choice
							// is the default, so "1;2;4" gives default 1 and options 1, 2 and 4.
							String[] options = pfdefvalue != null ? pfdefvalue.split(";") : null;
							// A positive pfarraysize marks the attribute as an array of that size
							// and clears the pointer flag; otherwise both the pointer flag and the
							// size come from the declarator.
							MetaAttribute attr = new MetaAttribute(
									declarator.name, declarator.name, pfdesc, options != null ? options[0] : pfdefvalue, options,
									declarator.type, !(array == 0) ? false
											: declarator.pointer,
									array > 0 ? true : false, 
											( array > 0 ? array :  declarator.array),
											pfconstraint, declarator.signature,"true".equals(pfeditableongui));
							attributes.add(attr);
						}
					}
				}
			}
			// Members without tags still become editable attributes, with no description, value or
			// constraint.
			for (IASTDeclaration decl : declarations) {
				if (!declDefinitions.keySet().contains(decl)) {
					// The first and last index of struct differ only when the word occurs at least
					// twice, as in a declaration that holds a nested struct. The filter is then
					// not imported, though attributes are still collected.
					if (decl.getRawSignature().indexOf("struct") != decl.getRawSignature().lastIndexOf("struct")) {
						Log.error("Embedded parameter structure is not supported! This filter will not be imported!");
						importFilter = false;
					}
					IASTNode parent = decl.getParent();
					while (parent != null && parent != structureDecl) {
						parent = parent.getParent();
					}
					if (parent != null) {
						List<Declarator> declarators = CDoxyParser.getDeclarations(decl);
						for (Declarator declarator : declarators) {
							MetaAttribute attr = new MetaAttribute(
									declarator.name, declarator.name, null, null, null,
									declarator.type, declarator.pointer,false,
									declarator.array, null, declarator.signature,true);
							attributes.add(attr);
						}
					}
				}
			}
		}


		List<File> sources = new ArrayList<File>();
		String extasm = definitions.containsKey("extasm") ? definitions
				.get("extasm") : "";		
		// Line breaks are removed before splitting on commas, and an absent or blank extasm yields
		// null rather than one empty entry.
		extasm = extasm.replaceAll("[\\n\\r]","");
		String[] externalAsmSources = extasm.split(",");
		if (externalAsmSources.length == 1 && externalAsmSources[0].trim().isEmpty()) {
			externalAsmSources = null;
		}
		// Both the .c and the .asm searches start at the header's folder and reuse one list, which
		// is cleared in between.
		findSources(sources, sipp, header.getParentFile(),".c");
		String[] cSources = new String[sources.size()];
		for (int n=0;n<sources.size();n++) {
			// Example: root /w/sipp and file /w/sipp/f/a.c give f/a.c, with any backslashes turned
			// into slashes.
			cSources[n] = sources.get(n).getAbsolutePath().substring(sipp.getAbsolutePath().length()+1).replaceAll("\\\\", "/");
		}
		sources.clear();
		findSources(sources, sipp, header.getParentFile(),".asm");
		String[] asmSources = new String[sources.size()];
		for (int n=0;n<sources.size();n++) {
			asmSources[n] = sources.get(n).getAbsolutePath().substring(sipp.getAbsolutePath().length()+1).replaceAll("\\\\", "/");
		}

		// Members are added in this order: attributes, then inputs, then outputs.
		if (importFilter) {
			importedFilters++;
			MetaFilter filter = new MetaFilter(id, name,
					description, myriadTarget, icon, null, color, shape, group,
					type, function, structure, headerPath, 
					flags, sourceconstraint, targetconstraint, mandatoryInputs,String.valueOf(index),
					cSources, asmSources, externalAsmSources
					);
			for (MetaAttribute attr : attributes) {
				filter.add(attr);	
			}
			for (MetaInput inp : inputs) {
				filter.add(inp);	
			}
			for (MetaOutputBuffer out : outputs) {
				filter.add(out);	
			}
			metamodel.addFilter(filter);
		} else {
			notImportedFilters++;
		}
	}

	/**
	 * Works depth first: the files of a folder are added before those of its subfolders, and the
	 * order within a folder is whatever listFiles returns.
	 */
	static void findSources(List<File> sources,File sipp, File base,final String extension) {
		File[] files = base.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File current, String name) {
				return name.endsWith(extension);
			}
		});
		for (File f : files) {
			sources.add(f);
		}
		File[] subs = base.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File current, String name) {
				return new File(current, name).isDirectory();
			}
		});
		for (File sub : subs) {
			findSources(sources,sipp,sub,extension);
		}
	}

}
