package com.jaltalor.core.debug;

import com.jaltalor.core.lang.MapEntry;

/**
 * Holds a string key and value tagged with a Kind. toString shows only the key, so lists and error
 * messages display parameter names.
 */
public class DebugParameter extends MapEntry<String, String> implements IDebugParameter {

	private Kind kind;
	
	public DebugParameter(Kind kind, String key) {
		super(key);
		this.kind = kind;
	}
	
	public DebugParameter(Kind kind, String key, String value) {
		super(key, value);
		this.kind = kind;
	}

	@Override
	public Kind getKind() {
		return kind;
	}
	
	@Override
	public String toString() {
		return getKey();
	}
		
}
