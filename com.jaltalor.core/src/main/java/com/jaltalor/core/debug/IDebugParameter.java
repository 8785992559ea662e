package com.jaltalor.core.debug;

import java.util.Map;

/**
 * Interface for a debug parameter that is part of the global parameter store.
 */
public interface IDebugParameter extends Map.Entry<String, String> {

	/**
	 * Constant names are stored as text and read back with valueOf, so renaming one breaks saved
	 * preferences.
	 */
	public static enum Kind {
		Flag,
		String,
		Integer;
	}
	
	Kind getKind();
}
