/*
 * Describes one input slot of a filter type: its position, its name, whether it is mandatory, and
 * the data-type and kernel-size options it accepts, appended in order through add.
 * getOptions(String) filters those options by exact data type, and getInformation builds a text
 * summary from the distinct types and kernel sizes.
 */
package com.jaltalor.sipp.diagram.model.meta;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MetaInput extends Meta {

    protected int idx;
    protected String name;
    protected boolean mandatory;

    private List<MetaInputOption> options = new ArrayList<MetaInputOption>();

    public MetaInput(int idx, String name, String mandatory) {
	this.idx = idx;
	this.name = val(name,"");
	this.mandatory = val(mandatory,true);
    }

    public MetaInput add(MetaInputOption option) {
	options.add(option);
	return this;
    }

    public List<MetaInputOption> getOptions() {
	return options;
    }

    /**
     * Returns a new list of the options with exactly this data type; a null type gives an empty
     * list.
     */
    public List<MetaInputOption> getOptions(String dataType) {
	List<MetaInputOption> options = new ArrayList<MetaInputOption>();
	for (MetaInputOption option : this.options) {
		if (dataType != null) {
			if (dataType.equals(option.dataType)) {
				options.add(option);
			}
		}
	}
	return options;
    }

    public int getIdx() {
	return idx;
    }

    public String getName() {
	return name;
    }

    public boolean isMandatory() {
	return mandatory;
    }

    /**
     * For name src with options UInt8 3x3 and UInt8 5x5, this gives "Name : src", then "Data type
     * : UInt8 ", then "Kernel size : " followed by 3x3 and 5x5 in HashSet order, each value
     * followed by a space.
     */
    public String getInformation() {
	String text = "";
		text += (name != null && !name.isEmpty() ? "Name : " + name + "\n" : "");
		text += "Data type : " + getDataTypeInformation() + "\n";
		text += "Kernel size : " + getKernelInformation();
	return text;
    }
	
    private String getDataTypeInformation() {
	Set<String> set = new HashSet<String>();
	for (MetaInputOption option : options) {
		if (!set.contains(option.dataType)) {
			set.add(option.dataType);
		}
	}
	String list = "";
	for (String e : set) {
		list += e + " ";
	}
	return list;
    }

    private String getKernelInformation() {
	Set<String> set = new HashSet<String>();
	for (MetaInputOption option : options) {
		if (!set.contains(option.toKernelValue())) {
			set.add(option.toKernelValue());
		}
	}
	String list = "";
	for (String e : set) {
		list += e + " ";
	}
	return list;
    }
}
