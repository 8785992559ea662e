/*
 * Converts debug parameters to and from two text forms. One is the stored form "Kind:key:value;"
 * per parameter, used for preferences. The other is a space-led command-line argument string, such
 * as " -srvIP:localhost -srvPort:30000". Only the four keys in DebugConstants can become
 * arguments.
 */
package com.jaltalor.core.debug;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DebugParameterFormatter {
	
	/**
	 * The leading space means that after formatArguments adds its separator, the chip version
	 * argument is preceded by two spaces.
	 */
	private static final String CV = " -cv:";
	private static final String MI_RTEMS = "-miRtems";
	private static final String SRV_PORT = "-srvPort:";
	private static final String SRV_IP = "-srvIP:";
	
	public static final String KEYVALUE_SEPARATOR = ":";
	public static final String ARGUMENT_SEPARATOR = " ";
	public static final String PARAMETER_SEPARATOR = ";";
	
	public String formatParameterStore(List<IDebugParameter> parameters) {
		StringBuffer buffer = new StringBuffer();
		for(IDebugParameter param : parameters) {
			String parameterText = format(param);
			// For example, the default port becomes "Integer:Port:30000;". Every entry ends with
			// ";", including the last.
			buffer.append(parameterText + PARAMETER_SEPARATOR);
		}
		return buffer.toString();
	}
	
	public List<IDebugParameter> parseParameterStore(String parameterStore) throws ParseException {
		if(parameterStore == null || parameterStore.isEmpty()) {
			return Collections.emptyList();
		}
		List<IDebugParameter> parameters = new ArrayList<IDebugParameter>();
		// String.split drops trailing empty strings, so the final ";" written by
		// formatParameterStore adds no empty entry.
		String[] parameterTexts = parameterStore.split(PARAMETER_SEPARATOR);
		for(String text : parameterTexts) {
			parameters.add(parse(text));
		}
		return parameters;
	}
	
	public String format(IDebugParameter parameter){
		return parameter.getKind() + KEYVALUE_SEPARATOR + parameter.getKey() + KEYVALUE_SEPARATOR + parameter.getValue();
	}
	
	public IDebugParameter parse(String text) throws ParseException {
		String[] parts = text.split(KEYVALUE_SEPARATOR);
		// A key or value containing ":", or an empty value (for example "Flag:X:", which splits
		// into two parts), fails here.
		if(parts.length != 3) {
			throw new ParseException("Unexpected debug parameter format '" + text + "'", -1);
		}
		// An unknown kind name makes Kind.valueOf throw IllegalArgumentException, not
		// ParseException.
		return new DebugParameter(IDebugParameter.Kind.valueOf(parts[0]), parts[1], parts[2]);
	}
	
	public String formatArguments(List<IDebugParameter> parameters) {		
		StringBuffer buffer = new StringBuffer("");
		for(IDebugParameter param : parameters) {
			String parameterText = formatArgument(param);
			// Each argument gets a space in front. A false RTEMS flag adds the space with empty
			// text.
			buffer.append(ARGUMENT_SEPARATOR + parameterText);			
		}		
		return buffer.toString();
	}
	
	public String formatArgument(IDebugParameter parameter){
				
		switch(parameter.getKey()) {			
		case DebugConstants.HOST_KEY:
			return SRV_IP + parameter.getValue();
		case DebugConstants.PORT_KEY:
			return SRV_PORT + parameter.getValue();
		case DebugConstants.RTEMS_KEY:
			// parseBoolean accepts "true" in any letter case; any other value omits the flag.
			return Boolean.parseBoolean(parameter.getValue())?MI_RTEMS:"";
		case DebugConstants.CHIP_VERSION_KEY:
			return CV + parameter.getValue();
		default:
			// A key outside the four known ones stops the whole formatArguments call.
			throw new IllegalArgumentException("Illegal myriad parameter '" + parameter + "'");
		}
	}
	
}
