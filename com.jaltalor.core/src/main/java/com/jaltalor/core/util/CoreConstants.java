/*
 * Holds shared constants: the two path-separator characters, target names, environment variable
 * names (SIPP_PATH and its numbered variants), directory names, and file names. MakefileUtil uses
 * MAKEFILE both as the name of the file it creates and as the name of the bundle resource it
 * copies into that file.
 */
package com.jaltalor.core.util;

/**
 * Holds constants used across the application.
 *
 */
public class CoreConstants
{
  public static final char SLASH = '/';
  
  public static final char BACKSLASH = '\\';
  
  public static final String TARGET_RTEMS = "Rtems";
  
  public static final String TARGET_BARE_METAL = "Bare_Metal";
  
  public static final String TARGET_SIPP = "Sipp";
  
  public static final String SIPP_PATH = "SIPP_PATH";
  
  public static final String MYRIAD = "myriad";
  
  public static final String DEVKIT = "mdk";
  
  public static final String TOOLCHAINS = "tools";
  
  public static final String COMMON_DIR = "common";
  
  public static final String CYGDRIVE = "/cygdrive/";
  
  public static final String MAKEFILE = "Makefile";
  
  public static final String README_FILE = "Readme.txt";
  
  public static final  String SIPP_PATH_1 = "SIPP_PATH1";
  
  public static final String SIPP_PATH_2 = "SIPP_PATH2";

  public static final String SIPP_PATH_3 = "SIPP_PATH3";
}
