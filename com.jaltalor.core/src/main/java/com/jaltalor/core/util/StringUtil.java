/*
 * Small helpers for strings and streams. Both stream helpers use the platform default charset and
 * close the stream they are given, even when the work fails. Closing errors are ignored.
 */
package com.jaltalor.core.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * String operations.
 */
public class StringUtil
{
  
  /**
   * Gets the basename of a path according the provided separator.
   * 
   * @param path
   *          the path
   * @param separator
   *          the separator
   * 
   * @return base name
   */
  public static String getBaseName(final String path, final String separator)
  {
    // Keeps the text after the last separator, then cuts it at the first space. With "/a/b/c.o x"
    // and "/", this gives "c.o x" and then "c.o". If neither is found, the path comes back
    // unchanged.
    String baseName = path;
    int sep = baseName.lastIndexOf(separator);
    if (sep != -1)
    {
      baseName = baseName.substring(sep + 1);
    }
    int space = baseName.indexOf(' ');
    if (space != -1)
    {
      baseName = baseName.substring(0, space);
    }
    return baseName;
  }
  
  public static void writeStream(final OutputStream output, final String lines)
      throws IOException
  {
    try {
      OutputStreamWriter stream = new OutputStreamWriter(output);
      BufferedWriter writer = new BufferedWriter(stream);
      writer.write(lines);
      // The writers are flushed but not closed; the underlying output stream is closed in the
      // finally block.
      writer.flush();
    } finally {
      closeStream(output);
    }
  }
  
  public static String readStream(final InputStream input)
  {
    try {
      final StringBuffer buff = new StringBuffer();
      final InputStreamReader stream = new InputStreamReader(input);
      final BufferedReader reader = new BufferedReader(stream);
      // Every line gets "\n", even the last one, so "a\r\nb" is returned as "a\nb\n".
      reader.lines().forEach(s -> buff.append(s + "\n"));
      return buff.toString();
    } finally {
      closeStream(input);
    }
  }
  
  public static void closeStream(final Closeable closable)
  {
    try {
      // Any IOException from close is swallowed.
      closable.close();
    } catch (IOException e) {
    }
  }
}
