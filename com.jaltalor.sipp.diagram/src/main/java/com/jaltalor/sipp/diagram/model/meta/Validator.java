/*
 * Checks attribute text and diagram wiring. The val overloads turn possibly missing text into an
 * int, string or boolean with a default. The number and literal checks test text against integer
 * ranges or named types, and validateSymbol tests identifier syntax. Two graph walks follow Filter
 * connections to detect loops or reachability, and no state is kept between calls.
 */
package com.jaltalor.sipp.diagram.model.meta;

import com.jaltalor.sipp.diagram.model.Connection;
import com.jaltalor.sipp.diagram.model.Filter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Validator {
	
	public int val(String val, int def) {
		// Null and the literal text "undefined" are treated alike. Unparsable text also yields
		// def, so val("12a", 5) returns 5.
		if ("undefined".equals(val) || val == null) {
			return def;
		}
		try {
			return Integer.parseInt(val);
		} catch (Throwable t) {
			return def;
		}
	}

	public String val(String val, String def) {
		if ("undefined".equals(val) || val == null) {
			return def;
		}
		return val;
	}

	public boolean val(String val, boolean def) {
		if ("undefined".equals(val) || val == null) {
			return def;
		}
		// Any text other than true, in any case, gives false rather than def.
		return Boolean.parseBoolean(val);
	}

	/**
	 * Accepts decimal or 0x-prefixed hex, so "0x1F" with min 0 and max 31 passes. Null or
	 * unparsable text fails. Only the hex branch trims, so " 0x5" parses while " 5" does not.
	 */
	public boolean validateInteger(String att, long min, long max) {
		try {
			long val = 0;
			if (att != null && att.trim().startsWith("0x"))
				val = Long.parseLong(att.trim().substring(2), 16);
			else
				val = Long.parseLong(att);
		
			if (val < min || val > max)
				return false;
		} catch (Throwable t) {
			return false;
		}
					
		return true;		
	}

	public boolean isNumber(String att) {
		try {
			if (att != null && att.trim().startsWith("0x"))
				Long.parseLong(att.trim().substring(2), 16);
			else
				Long.parseLong(att);
		} catch (Throwable t) {
			return false;
		}
					
		return true;
	}


	/**
	 * Returns null when the literal is valid or the type is empty or unrecognised, and an error
	 * message otherwise. Any parse failure, including null att for a numeric or fp type, becomes
	 * "Invalid literal".
	 */
	public String validateTypeLiteral(String att, String type) {
		try {
			if (type == null || type.isEmpty())
				return null;
			if (type.toLowerCase().startsWith("int") || type.toLowerCase().startsWith("uint")
					|| type.toLowerCase().equals("half") || type.toLowerCase().equals("char") || type.toLowerCase().equals("pointer")) {
				
				long val = 0;
				if (att != null && att.trim().startsWith("0x"))
					val = Long.parseLong(att.trim().substring(2), 16);
				else
					val = Long.parseLong(att);
			
				// UInt64 is accepted as soon as the text parses as a long.
				if ("UInt64".equalsIgnoreCase(type))
					return null;
				else if ("UInt32".equalsIgnoreCase(type) || "pointer".equalsIgnoreCase(type)) {
					// For example, pointer "0x100000000" is 4294967296, which equals the exclusive
					// bound, so it gives Invalid Range.
					if (val < 0 || val >= 4294967296L)
						return "Invalid Range";
					return null;
				} else if ("UInt16".equalsIgnoreCase(type) || "half".equalsIgnoreCase(type)) {
					if (val < 0 || val >= 65536L)
						return "Invalid Range";
					return null;
				} else if ("UInt8".equalsIgnoreCase(type) || "char".equalsIgnoreCase(type)) {
					if (val < 0 || val >= 256L)
						return "Invalid Range";
					return null;
				} else if ("Int32".equalsIgnoreCase(type)) {
					if (val < -2147483648L || val >= 2147483648L)
						return "Invalid Range";
					return null;
				} else if ("Int16".equalsIgnoreCase(type)) {
					if (val < -32768 || val >= 32768)
						return "Invalid Range";
					return null;
				} else if ("Int8".equalsIgnoreCase(type)) {
					if (val < -128 || val >= 128)
						return "Invalid Range";
					return null;
				}

			} if (type.toLowerCase().startsWith("fp")) {				
				Double.parseDouble(att);
				return null;
			} else if (type.toLowerCase().equals("boolean")) {
				if (!"true".equalsIgnoreCase(att) && !"false".equalsIgnoreCase(att))
					return "Invalid boolean";
				return null;
			} else if (type.toLowerCase().equals("file")) {
				// A relative path resolves against the JVM working directory.
				if (!(new File(att).exists()))
					return "File does not exist";
				return null;
			}
			
			return null;
		} catch (Throwable t) {
			return "Invalid literal";
		}
		
	}

	public boolean validateSymbol(String symbol) {
		// The symbol must be a letter or underscore followed by letters, digits or underscores.
		// For example, _a1 passes and 1a fails.
		if (symbol == null || !symbol.matches("[_a-zA-Z][_a-zA-Z0-9]*"))
			return false;
		
		return true;
	}

	/**
	 * Returns false when source is reached from target by repeatedly following
	 * getSourceConnections to each connection's getTarget. That is the case where linking source
	 * to target would close a loop.
	 */
	public boolean validateRecursion(Filter source, Filter target) {
		for (Connection conn : target.getSourceConnections()) {			
			if (conn.getTarget().equals(source))
				return false;
			if (!validateRecursion(source, conn.getTarget()))
				return false;
		}
		
		return true;
	}

	/**
	 * Check if a connection between 'from' and 'to' filters exist
	 * in the graph
	 * @param visited filters already visited
	 * @param from
	 * @param to
	 * @return true if 'to' is reachable from 'from'
	 */
	public boolean validateConnection(List<Filter> visited, Filter from, Filter to) {
		// visited is copied, so each branch carries only its own path and sibling branches do not
		// block one another.
		List<Filter> prev = new ArrayList<>();
		prev.addAll(visited);
		prev.add(from);
		
		for (Connection conn : from.getSourceConnections()) {			
			if (prev.contains(conn.getTarget()))
				continue;			
			if (conn.getTarget().equals(to))
				return true;
			if (validateConnection(prev, conn.getTarget(), to))
				return true;
		}
		
		// Connections are also followed backwards to their sources, so reachability ignores
		// connection direction.
		for (Connection conn : from.getTargetConnections()) {			
			if (prev.contains(conn.getSource()))
				continue;			
			if (conn.getSource().equals(to))
				return true;
			if (validateConnection(prev, conn.getSource(), to))
				return true;
		}
		
		return false;
	}
}
