/*
 * Pairs one data type, trimmed on construction, with a preserve value kept exactly as given.
 */
package com.jaltalor.sipp.diagram.model.meta;

public class MetaOutputBufferOption extends Meta {

	public String dataType;
	public String preserve;

	public MetaOutputBufferOption(String dataType, String preserve) {
		// A null dataType throws NullPointerException here.
		this.dataType = dataType.trim();
		this.preserve = preserve;
	}
	
	public String preserveValue() {
		return preserve;
	}

}
