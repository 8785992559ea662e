/*
 * Holds one filter attribute as a serialisable copy of a MetaAttribute's id, name, description and
 * value, and checks its value against that metadata.
 */
package com.jaltalor.sipp.diagram.model;

import com.jaltalor.sipp.diagram.Log;
import com.jaltalor.sipp.diagram.model.meta.MetaAttribute;

import java.io.Serializable;

public class Attribute implements Serializable {
	
	private String id, name, description, value;

	private static final long serialVersionUID = 1L;
	
	public Attribute(MetaAttribute meta) {
		id= meta.getId();
		name= meta.getName();
		description= meta.getDescription();
		value= meta.getValue();
	}
	
	public String getId() {
		// Each getter turns a null field into an empty string, so callers need no null checks.
		return id != null ? id : "";
	}
	
	public String getName() {
		return name != null ? name : "";
	}
	
	public String getDescription() {
		return description != null ? description : "";
	}

	public String getValue() {
		return value != null ? value : "";
	}
	
	public void setValue(Object value) {
		// Any object is stored as its string form; null stays null and reads back as empty.
		this.value= value != null ? String.valueOf(value) : null;
	}

	public boolean validate(Filter filter, MetaAttribute meta) {
		boolean result= true;
		if (meta != null) {
			// A null or empty message means the value passed; anything else is logged against the
			// filter and fails. Without meta the attribute counts as valid.
			String validation= meta.validate(getValue(), false, filter);
			if (validation != null && !validation.isEmpty()) {
				Log.validationError(filter, getName(), getValue(), validation, null);
				result= false;
			}
		}
		
		return result;
	}
	
}
