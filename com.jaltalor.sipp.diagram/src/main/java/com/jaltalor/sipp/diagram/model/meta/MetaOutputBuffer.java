/*
 * Collects the options of one output buffer, identified by idx. It summarises them as two strings:
 * the distinct data types, each followed by a comma, and the distinct preserve values, each
 * followed by a space.
 */
package com.jaltalor.sipp.diagram.model.meta;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MetaOutputBuffer extends Meta {

	private List<MetaOutputBufferOption> options = new ArrayList<>();
	protected int idx;
	
	public MetaOutputBuffer(int idx) {
		this.idx = idx;
	}
	
	public MetaOutputBuffer add(MetaOutputBufferOption option) {
		options .add(option);
		return this;
	}

	/**
	 * HashSet order is unspecified, so the order in the string can vary. For example, options
	 * typed int, int and fp give "int,fp," or "fp,int,", and no options give an empty string.
	 */
	public String getDataTypeInformation() {
		Set<String> set = new HashSet<>();
		for (MetaOutputBufferOption o : options) {
			if (!set.contains(o.dataType))
				set.add(o.dataType);
		}
		String s = "";
		for (String o : set) {
			s += o + ",";
		}
		return s;
	}

	/**
	 * A null preserve value appears as the text null in the result.
	 */
	public String getPreserveInformation() {
		Set<String> set = new HashSet<>();
		for (MetaOutputBufferOption o : options) {
			if (!set.contains(o.preserveValue()))
				set.add(o.preserveValue());
		}
		String s = "";
		for (String o : set) {
			s += o + " ";
		}
		return s;
	}
	
}
