/*
 * Writes Makefiles from templates packaged in this plug-in's bundle. createMakefile copies the
 * bundled Makefile into a directory. includeMyriadHeader parses an existing Makefile with CDT and
 * prepends the bundled header.mk only when the given macro has no definition there. All reading,
 * writing and closing of streams goes through StringUtil.
 */
package com.jaltalor.core.util;

import com.jaltalor.core.Activator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.makefile.IMacroDefinition;
import org.eclipse.cdt.make.core.makefile.IMakefile;
import org.osgi.framework.Bundle;

public class MakefileUtil
{
  /**
   * Create makefile file.
   * 
   * @param location
   * @throws IOException
   */
  public static void createMakefile(final File location)
      throws IOException
  {
    // createNewFile just returns false when the file already exists. Opening the FileOutputStream
    // then truncates it, so any existing Makefile is replaced with the template.
    final File makefile = new File(location, CoreConstants.MAKEFILE);
    makefile.createNewFile();
    final StringBuffer buff = new StringBuffer();
    final Bundle bundle = Activator.getDefault().getBundle();
    final URL url = bundle.getResource(CoreConstants.MAKEFILE);
    buff.append(StringUtil.readStream(url.openStream()));
    StringUtil.writeStream(new FileOutputStream(makefile), buff.toString());
  }

  /**
   * Inserts the Makefile header if the given macro is not defined.
   * 
   * @param makefile
   * @param macro
   * @throws IOException
   */
  public static void includeMyriadHeader(final File makefile, final String macro) throws IOException
  {
      // Parses the file with an empty array of include directories.
      final IMakefile make = MakeCorePlugin.createMakefile(makefile.toURI(), true, new String[0]);
      final IMacroDefinition[] definitions = make.getMacroDefinitions(macro);
      // Zero definitions means the header gets added; one or more leave the file unchanged.
      if(definitions.length < 1)
        insertMakefileHeader(makefile);
  }

  /**
   * Insert Makefile header
   * 
   * @param makefile
   * @throws IOException
   * @throws FileNotFoundException
   */
  public static void insertMakefileHeader(final File makefile) throws IOException, FileNotFoundException
  {
    final StringBuffer buff = new StringBuffer();
    final Bundle bundle = Activator.getDefault().getBundle();
    final URL url = bundle.getResource("header.mk");
    buff.append(StringUtil.readStream(url.openStream()));
    // The whole current file is read into memory before the FileOutputStream is opened, because
    // opening it truncates the file. Reversing these steps would lose the original contents.
    buff.append(StringUtil.readStream(new FileInputStream(makefile)));
    StringUtil.writeStream(new FileOutputStream(makefile), buff.toString());
  }
}
