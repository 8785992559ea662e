package com.jaltalor.core.ui.widget;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shared helpers of the list widgets.
 */
public class ListUtil {

    /**
     * Shows each entry of a combo or table viewer as its String.valueOf text.
     */
    public static final ILabelProvider TABLE_LABEL_PROVIDER = new LabelProvider() {
        @Override
        public String getText(Object element) {
            return String.valueOf(element);
        }
    };

    private ListUtil() {
    }
}
