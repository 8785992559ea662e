/*
 * Produces text files from templates bundled beside the class: a source file, a header and a
 * makefile, each from its own template resource. The template is copied through unchanged except
 * for script sections between two single-character markers. Each section runs in a JavaScript
 * engine after a shared library script. Whatever the script appends to the bound code builder
 * takes the section's place in the output. Each public call builds a new generator, and each
 * section gets a fresh engine, so script variables do not carry from one section to the next.
 */
package com.jaltalor.sipp.generator;

import com.jaltalor.sipp.builder.BuilderData;
import com.jaltalor.sipp.diagram.Log;
import com.jaltalor.sipp.diagram.SippDiagramPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.eclipse.ui.console.MessageConsoleStream;

public class SippGenerator {
  /**
   * Both markers are one character long, which the offsets start + 1 and end + 1 in generate rely
   * on.
   */
  static final String jsStart = String.valueOf((char) 171);
  static final String jsEnd = String.valueOf((char) 187);

  /**
   * Prepended to every script. It loads the compatibility script only where a load function
   * exists, then imports the diagram model packages so scripts can name their classes directly.
   */
  public static final String JS_HEADER =
    "if (typeof load == 'function'){load(\"nashorn:mozilla_compat.js\");}" +
    "importPackage(Packages.com.jaltalor.sipp.diagram.model);" +
    "importPackage(Packages.com.jaltalor.sipp.diagram.model.meta);\n\n\n";

  public static String generateSource(String name, Object model) {
    return new SippGenerator().generate(name, model, "source");
  }

  public static String generateHeader(String name, Object model) {
    return new SippGenerator().generate(name, model, "header");
  }

  public static String generateMakefile(String name, Object model) {
    return new SippGenerator().generate(name, model, "makefile");
  }

  /**
   * Copies template text outside the markers verbatim and runs each delimited script, which
   * appends to the shared builder. Returns null when the template is missing or anything throws; the
   * error is logged.
   */
  private String generate(String name, Object model, String template) {
    InputStream in = SippGenerator.class.getResourceAsStream(template + ".tpl");

    if (in != null) {
      try {
        String content = readStreamAsString(in);
        StringBuilder code = new StringBuilder();
        int pos = 0;

        while (true) {
          int start = content.indexOf(jsStart, pos);
          int end = start;
          // The closing marker is searched from the opening one on. If either is missing, end is
          // -1 or equals start, and the rest from pos is copied verbatim, an unmatched opening
          // marker included. Example: for text aSxEb, with S and E the markers, start is 1 and end
          // is 3. The script is x, a is copied first, and pos becomes 4, so b is copied on the
          // next pass.
          if (start != -1) end = content.indexOf(jsEnd, start);

          if ((start >= 0) && (end > start)) {
            String script = content.substring(start + 1, end);
            code.append(content.substring(pos, start));

            generate(name, model, script, code);

            pos = end + 1;
          } else {
            code.append(content.substring(pos));
            return code.toString();
          }
        }        
      } catch(Throwable e) {
        Log.error("Generator error:", template, e);
      }
    }

    return null;
  }

  private void generate(String name, Object model, String script, StringBuilder code) {
    InputStream lib = SippGenerator.class.getResourceAsStream("library.js");
    String jslib = "";

    try {
      jslib = readStreamAsString(lib);
    } catch (IOException e1) { }

    ScriptEngineManager scriptEngineManager = new ScriptEngineManager();
    ScriptEngine js = scriptEngineManager.getEngineByName("javascript");

    // Engine-scope bindings expose the file name, the model, the shared builder and this generator
    // to the script as globals.
    Bindings bindings = js.getBindings(ScriptContext.ENGINE_SCOPE);
    bindings.put("name", name);
    bindings.put("model", model);
    bindings.put("code", code);
    bindings.put("generator", this);

    MessageConsoleStream console = null;

    // Outside the builder, script output goes to a new stream on the plugin console when one
    // exists, and that stream is closed after the run. Under the builder it goes to standard
    // output. If neither applies, console and Log stay unbound.
    if ((!BuilderData.using) && (SippDiagramPlugin.console != null)) {
        console = SippDiagramPlugin.console.newMessageStream();
        bindings.put("console", console);
        bindings.put("Log", new Log(console));
    } else if(BuilderData.using) {
        bindings.put("console", System.out);
        bindings.put("Log", new Log());
    }

    try {
      // A script error is printed and logged but does not stop the template. Text already appended
      // stays, and later sections still run.
      js.eval(JS_HEADER + jslib + script);
    } catch (ScriptException e) {
      e.printStackTrace();
      Log.error(console, e.getLocalizedMessage());
    } finally {
        try {
            if(console != null)
                console.close();
        } catch (IOException e) { }
    }
  }

  private static String readStreamAsString(InputStream in) throws IOException {
    StringBuffer fileData = new StringBuffer();
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
    char[] buf = new char[1024];
    int numRead = 0;
    while((numRead=reader.read(buf)) != -1) {
        fileData.append(String.valueOf(buf, 0, numRead));
    }
    reader.close();
    return fileData.toString();
  }
}
