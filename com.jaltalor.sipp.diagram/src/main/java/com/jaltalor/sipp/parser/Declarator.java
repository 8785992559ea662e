/*
 * Plain holder for one declarator's signature, name, type, pointer flag and array size.
 */
package com.jaltalor.sipp.parser;

public class Declarator {
	
		
	public String signature;
	public String name;
	public String type;
	public boolean pointer;
	public int array;
	
}
