/*
 * Binds each public static String field below to the entry of the same name in a properties bundle
 * named after this class, loaded once by the static initializer through Eclipse NLS. Callers such
 * as the browse buttons read the fields directly.
 */
package com.jaltalor.core.ui.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    public static String eod_add;
    public static String eod_remove;
    public static String eod_up;
    public static String eod_down;
    public static String eop_dialog_select;
    public static String eop_dialog_error;
    public static String eod_dialog_move;
    public static String eod_dialog_remove;
    
    public static String eod_tooltip_add;
    public static String eod_tooltip_remove;
    public static String eod_tooltip_move;
    public static String browse;

    static {
        // initialize resource bundle
        NLS.initializeMessages(Messages.class.getName(), Messages.class);
    }

    /**
     * Private so the class serves only as a holder of static fields.
     */
    private Messages() {
    }
}
