/*
 * Loads an instruction-set description from a properties resource chosen by chip version and
 * publishes it in public static fields. setISA must run before the fields hold data; until then
 * the arrays are empty and the two unit arrays are null. Each list is read from numbered keys
 * prefix0, prefix1 and onward, stopping at the first missing number.
 */
package com.jaltalor.core.ui.util;

import com.jaltalor.core.ui.CoreUiPlugin;
import com.jaltalor.core.util.LoggerTool;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Myriad {

  public static String [] Directives = {};
  public static String [] DataDirectives = {};
  public static String [] Symbols  = {};
  public static String [] Instructions = {};
  public static Map<String, String> InstructionsSummary = new HashMap<>();
  public static String [] unitsName;
  public static Integer [] unitsIndex;
  
  /**
   * Only the two chip names tested below select a file; any other value leaves every field as it
   * was. chipVersion must not be null.
   */
  public static void setISA(String chipVersion) {
    String fileName = null;
    
    if(chipVersion.equals("MYRIAD1")) {
      fileName = "Myriad1.properties";
    } else if(chipVersion.equals("MYRIAD2")) {
      fileName = "Myriad2.properties";
    }
    if (fileName != null) {
      try {
        // loadProperties runs before any field is assigned, so an IOException leaves all fields at
        // their previous values rather than a mix of old and new.
        Properties props = loadProperties(fileName);
        Directives = loadStrings(props, "CodeDirectives.");
        DataDirectives = loadStrings(props, "DataDirectives.");
        Instructions = loadStrings(props, "Instructions.");
        InstructionsSummary = loadMap(props, "InstructionsHelp.", Instructions);
        Symbols = loadStrings(props, "Symbols.");
        unitsName = loadStrings(props, "UnitNames.");
        unitsIndex = loadIntegers(props, "UnitIndex.");
      } catch (IOException e) {
        LoggerTool.INSTANCE.logError(CoreUiPlugin.getDefault(), e);
      }
    }
  }

  /**
   * An instruction with no help entry maps to an empty string; duplicate instruction names
   * collapse to one key.
   */
  private static Map<String, String> loadMap(Properties props, String prefix,
                                             String [] keys) {
    Map<String, String> result = new HashMap<String, String>();
    for(String key:keys) {
      String value = props.getProperty(prefix + key, "");
      result.put(key, value);
    }
    return result;
  }

  private static Integer[] loadIntegers(Properties props, String prefix) {
    Integer index = 0;
    List<Integer> result = new ArrayList<Integer>();
    while(props.containsKey(prefix + index)) {
      String value = props.getProperty(prefix + index);
      result.add(Integer.parseInt(value));
      index++;
    }
    return result.toArray(new Integer[result.size()]);
  }
  
  /**
   * Example: keys Symbols.0, Symbols.1 and Symbols.3 yield two entries, because the loop stops at
   * the missing Symbols.2.
   */
  private static String [] loadStrings(Properties props, String prefix) {
    Integer index = 0;
    List<String> result = new ArrayList<>();
    while(props.containsKey(prefix + index)) {
      result.add(props.getProperty(prefix + index));
      index++;
    }
    return result.toArray(new String[result.size()]);
  }
  
  /**
   * The name is resolved relative to this class's package by getResourceAsStream, and
   * try-with-resources closes the stream after loading.
   */
  private static Properties loadProperties(String propName) throws IOException {
    Properties result = new Properties();
    try (InputStream inputStream = Myriad.class.getResourceAsStream(propName)) {
      result.load(inputStream);
    }
    return result;
  }
}
