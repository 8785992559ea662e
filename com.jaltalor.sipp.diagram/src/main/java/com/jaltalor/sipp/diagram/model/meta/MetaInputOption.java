/*
 * One accepted input combination: a data type, trimmed before val is given UInt8 as fallback, and
 * a kernel width and height, which toKernelValue joins as "3x5" for width 3 and height 5.
 */
package com.jaltalor.sipp.diagram.model.meta;

/**
 * One possible input option
 */
public class MetaInputOption extends Meta {

    public String dataType;
    public int kernelW;
    public int kernelH;

    public MetaInputOption(String dataType, String kernelW, String kernelH) {
	this.dataType = val(dataType != null ? dataType.trim() : null, "UInt8");
	this.kernelW = val(kernelW, -1);
	this.kernelH = val(kernelH, -1);
    }
    
    public String toKernelValue() {
    	return String.valueOf(kernelW) + "x" +  String.valueOf(kernelH);
    }
}
