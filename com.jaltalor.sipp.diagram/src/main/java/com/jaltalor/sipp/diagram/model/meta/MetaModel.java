/*
 * Holds the filter metadata entries for a diagram. Entries are appended by addFilter and looked up
 * by id with getFilter, which falls back to a shared placeholder entry. The list can be read in
 * insertion order or as a copy sorted by name.
 */
package com.jaltalor.sipp.diagram.model.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MetaModel {
	
	private List<MetaFilter> filters = new ArrayList<>();
	/**
	 * getFilter returns this placeholder when no entry matches, so lookups of unregistered ids
	 * never return null.
	 */
	private MetaFilter UNKNOWN = new MetaFilter("unknown", "Unknown", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
	
	public MetaModel() {
	}

	/**
	 * Query for filter metadata by ID
	 */
	public MetaFilter getFilter(String id) {
		// This is a linear scan, so with duplicate ids the first added entry wins. A stored filter
		// whose id is null makes this throw NullPointerException.
		for (MetaFilter filter : this.filters)
			if (filter.id.equals(id))
				return filter;

		return UNKNOWN;
	}
	
	public List<MetaFilter> getFilters() {
		return filters;
	}
	
	public List<MetaFilter> getOrderedFilters() {
		List<MetaFilter> ordered = new ArrayList<>();
		ordered.addAll(filters);
		// The sort works on a copy, so the stored list keeps its insertion order. String.compareTo
		// is case-sensitive, so names starting with uppercase sort before lowercase ones.
		Collections.sort(ordered, new Comparator<MetaFilter>(){
			@Override
			public int compare(MetaFilter o1, MetaFilter o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		
		return ordered;
	}

	public void addFilter(MetaFilter filter) {
		this.filters.add(filter);
	}

	public void clear() {
		filters.clear();
	}
	
}
