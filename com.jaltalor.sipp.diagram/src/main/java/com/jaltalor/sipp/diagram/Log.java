/*
 * Builds log lines of the form time, severity, then the given values separated by spaces. When
 * BuilderData.using is clear, each line goes to a message console on the UI thread. When it is
 * set, error lines go to standard error and others to standard output. The static methods write to
 * a stream passed in, or to the plugin console when none is given. The instance methods use the
 * stream passed to the constructor.
 */
package com.jaltalor.sipp.diagram;

import com.jaltalor.sipp.builder.BuilderData;
import com.jaltalor.sipp.diagram.model.Attribute;
import com.jaltalor.sipp.diagram.model.Filter;
import com.jaltalor.sipp.diagram.model.Model;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.MessageConsoleStream;

public class Log {

    /**
     * Null after the no-argument constructor, in which case the instance methods write to the
     * plugin console.
     */
    OutputStream console;

    public Log(MessageConsoleStream console) {
        this.console = console;
    }

    public Log() {
    }

    public void _info(String m) {
        log(console, "info", m);
    }

    public void _warn(String m) {
        log(console, "warning", m);
    }

    public void _error(String m) {
        log(console, "error", m);
    }

    public
    static void info(OutputStream console, Object... objects) {
        log(console, "info", objects);
    }

    public
    static void warn(OutputStream console, Object... objects) {
        log(console, "warning", objects);
    }

    public
    static void error(OutputStream console, Object... objects) {
        log(console, "error", objects);
    }

    public static void info(Object... objects) {
        log(null, "info", objects);
    }

    public static void warn(Object... objects) {
        log(null, "warning", objects);
    }

    public static void error(Object... objects) {
        log(null, "error", objects);
    }

    /**
     * Produces a line like "Validation Error in Pipeline / content = value : error => hint"; with
     * a null hint, the arrow and the hint print as empty strings. Any element other than Model,
     * Filter or Attribute is named Unknown.
     */
    public static void validationError(Object element, String content, String value, String error, String hint) {
        String name = "Unknown";

        if (element instanceof Model ) {
            name = "Pipeline";
        } else if (element instanceof Filter) {
            name = ((Filter)element).getName();
        } else if (element instanceof Attribute) {
            name = ((Attribute)element).getName();
        }

        log(null,  "error", "Validation Error in", name, "/", content, "=", value, ":", error, hint != null ? "=>" : "", hint != null ? hint : "");
    }

    /**
     * For example, log(null, "info", "a", 1) at 14:05:09 gives "14:05:09-info: a 1"; a null value
     * prints as "null".
     */
    public static void log(final OutputStream console, final String sev, final Object... objects) {
        final StringBuilder builder = new StringBuilder();
        final DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        final Date date = new Date();
        builder.append(dateFormat.format(date));
        builder.append('-');
        builder.append(sev);
        builder.append(':');

        for (Object o : objects) {
            builder.append(' ');
            builder.append(String.valueOf(o));
        }

        if (!BuilderData.using) {
            // The line is built before this point because the runnable runs later on the UI
            // thread.
            Display.getDefault().asyncExec(new Runnable() {

                public void run() {
                    MessageConsoleStream out = null;

                    // With no stream given, a new stream on the plugin console is opened and then
                    // closed after writing. A given MessageConsoleStream is written to but left
                    // open. Any other OutputStream, or a missing plugin console, gets nothing on
                    // this path.
                    if (SippDiagramPlugin.console != null && console == null) {
                        out = SippDiagramPlugin.console.newMessageStream();
                    } else if (console instanceof MessageConsoleStream) {
                        out = (MessageConsoleStream) console;
                    }

                    if (out != null) {
                        Color color = null;

                        // Info lines get a null color, which leaves the stream's default color.
                        if ("error".equals(sev)) {
                            color = Display.getCurrent().getSystemColor(SWT.COLOR_RED);
                        } else if ("warning".equals(sev)) {
                            color = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_YELLOW);
                        }

                        out.setColor(color);
                        // Only error lines bring the console forward when written.
                        out.setActivateOnWrite("error".equals(sev));
                        out.println(builder.toString());
                    }

                    try {
                        if (out != null && console == null) {
                            out.close();
                        }
                    } catch (IOException e) {
                    }
                }
            });
        } else {
            if ("error".equals(sev)) {
                System.err.println(builder.toString());
            } else {
                System.out.println(builder.toString());
            }
        }
    }
}
