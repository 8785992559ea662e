/*
 * Stand-in for CDT make core's IMakefile: a parsed makefile, with the one member the project calls.
 */
package org.eclipse.cdt.make.core.makefile;

public interface IMakefile {

	/** Every definition of the named macro, in file order; empty when it is not defined. */
	IMacroDefinition[] getMacroDefinitions(String name);
}
