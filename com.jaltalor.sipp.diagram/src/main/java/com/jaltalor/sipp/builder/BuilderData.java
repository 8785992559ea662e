/*
 * Static flag read by Log: when set, log lines go to standard output streams.
 */
package com.jaltalor.sipp.builder;

public class BuilderData {

    public static boolean using = false;

    public static String meta1;

    public static String meta2;

    public static String meta3;

}
