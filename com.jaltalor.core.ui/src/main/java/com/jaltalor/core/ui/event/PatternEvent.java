/*
 * Carries nothing beyond the source object passed to its constructor, which listeners read back
 * through getSource.
 */
package com.jaltalor.core.ui.event;

import java.util.EventObject;

/**
 * Event handed to a PatternEventListener.
 */
public class PatternEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public PatternEvent(Object source) {
        super(source);
    }
}
