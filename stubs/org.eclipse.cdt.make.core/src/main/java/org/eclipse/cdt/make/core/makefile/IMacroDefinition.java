/*
 * Stand-in for CDT make core's IMacroDefinition: one definition of a makefile macro. The project
 * only counts them, so no member is declared.
 */
package org.eclipse.cdt.make.core.makefile;

public interface IMacroDefinition {
}
