/*
 * Static front over one shared Validator, created when the class loads. Each static method passes
 * its arguments straight through and returns the Validator's result. getValidator is an instance
 * method, yet it returns that same shared object.
 */
package com.jaltalor.sipp.diagram.model.meta;

import com.jaltalor.sipp.diagram.model.Filter;

import java.util.List;

public class Meta {
	private static Validator validator = new Validator();
	
	public Validator getValidator() {
		return validator;
	}
	
	/**
	 * The val overloads are chosen by the default's type: int, String or boolean.
	 */
	public static int val(String att, int defaultValue) {
		return validator.val(att, defaultValue);
	}
	
	public static String val(String att, String defaultValue) {
		return validator.val(att, defaultValue);
	}
	
	public static boolean val(String att, boolean defaultValue) {
		return validator.val(att, defaultValue);
	}
	
	public static boolean validateInteger(String att, long min, long max) {
		return validator.validateInteger(att, min, max);
	}
	
	public static String validateTypeLiteral(String att, String type) {
		return validator.validateTypeLiteral(att, type);
	}
	
	public static boolean validateSymbol(String symbol) {
		return validator.validateSymbol(symbol);
	}
	
	/**
	 * ConnectionCreateCommand.validate calls this and rejects the new connection as recursion when
	 * it returns false.
	 */
	public static boolean validateRecursion(Filter source, Filter target) {
		return validator.validateRecursion(source, target);
	}
	
	public static boolean validateConnection(List<Filter> visited, Filter from, Filter to) {
		return validator.validateConnection(visited, from, to);
	}
	
	public static boolean isNumber(String att) {
		return validator.isNumber(att);
	}

}
