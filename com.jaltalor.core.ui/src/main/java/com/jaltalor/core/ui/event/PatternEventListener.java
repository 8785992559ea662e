/*
 * Callback interface through which listeners receive pattern events.
 */
package com.jaltalor.core.ui.event;

import java.util.EventListener;

public interface PatternEventListener extends EventListener {

	void patternPerformed(PatternEvent event);
}
