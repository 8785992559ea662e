/*
 * Stand-in for CDT's make core plug-in (org.eclipse.cdt.make.core), which no registry serves.
 * Only the member the project calls: createMakefile, which really reads the makefile's macro
 * definitions (NAME = v, :=, ::=, ?=, +=, != and define ... endef blocks).
 */
package org.eclipse.cdt.make.core;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.make.core.makefile.IMacroDefinition;
import org.eclipse.cdt.make.core.makefile.IMakefile;

public class MakeCorePlugin {

	private static final Pattern ASSIGNMENT = Pattern
			.compile("^(?:(?:export|override)\\s+)*([^\\s:#=?+!]+)\\s*(::=|:=|\\?=|\\+=|!=|=)(.*)$");
	private static final Pattern DEFINE = Pattern
			.compile("^(?:(?:export|override)\\s+)*define\\s+([^\\s:#=?+!]+)\\s*(::=|:=|\\?=|\\+=|!=|=)?\\s*$");

	/**
	 * Reads the makefile at the given URI. The GNU flag and include directories are accepted for
	 * the caller's sake; included files are not followed.
	 */
	public static IMakefile createMakefile(URI fileURI, boolean isGnuStyle, String[] makefileDirs) {
		List<Macro> macros = new ArrayList<>();
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(fileURI), StandardCharsets.UTF_8);
		} catch (IOException | RuntimeException e) {
			lines = new ArrayList<>();
		}
		String define = null;
		StringBuilder body = null;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			// Backslash-newline joins the physical lines into one logical line.
			while (line.endsWith("\\") && i + 1 < lines.size()) {
				line = line.substring(0, line.length() - 1) + " " + lines.get(++i).trim();
			}
			if (define != null) {
				if (line.trim().equals("endef")) {
					macros.add(new Macro(define, body.toString()));
					define = null;
				} else {
					body.append(body.length() > 0 ? "\n" : "").append(line);
				}
				continue;
			}
			// Recipe lines start with a tab and hold no definitions.
			if (line.startsWith("\t"))
				continue;
			String text = stripComment(line).trim();
			Matcher m = DEFINE.matcher(text);
			if (m.matches()) {
				define = m.group(1);
				body = new StringBuilder();
				continue;
			}
			m = ASSIGNMENT.matcher(text);
			if (m.matches()) {
				macros.add(new Macro(m.group(1), m.group(3).trim()));
			}
		}
		return new Makefile(macros);
	}

	private static String stripComment(String line) {
		int hash = line.indexOf('#');
		return hash >= 0 ? line.substring(0, hash) : line;
	}

	private static class Macro implements IMacroDefinition {
		final String name;
		final String value;

		Macro(String name, String value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String toString() {
			return name + "=" + value;
		}
	}

	private static class Makefile implements IMakefile {
		private final List<Macro> macros;

		Makefile(List<Macro> macros) {
			this.macros = macros;
		}

		@Override
		public IMacroDefinition[] getMacroDefinitions(String name) {
			List<IMacroDefinition> found = new ArrayList<>();
			for (Macro macro : macros) {
				if (macro.name.equals(name))
					found.add(macro);
			}
			return found.toArray(new IMacroDefinition[found.size()]);
		}
	}
}
