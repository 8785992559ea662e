/*
 * Holds the keys and build values used for debugging, plus a fixed table of default debug
 * parameters. It splits any parameter list into main parameters (Host, Port, Rtems Threads) and
 * additional ones (every other key). The no-argument variants apply that split to the default
 * table.
 */
package com.jaltalor.core.debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DebugConstants {
	public static final String RELEASE = "Release";
	public static final String DEBUG = "Debug";

	public static final String DEBUG_VALUE = "debug";
	public static final String DEBUGGER1_VALUE = "1";
	public static final String DEBUGGER2_VALUE = "2";
	
	public static final String DEBUG_BUILD_GEN = "MV_MVDBG_GEN";
	public static final String DEBUG_BUILD_CONFIG = "MV_BUILD_CONFIG";
	
	public static final String HOST_KEY = "Host"; 
	public static final String PORT_KEY = "Port";
	public static final String RTEMS_KEY = "Rtems Threads"; 
	public static final String CHIP_VERSION_KEY = "Chip Version"; 

	/**
	 * With the defaults this yields Host, Port and Rtems Threads, in table order.
	 */
	public static List<IDebugParameter> getMainDebugParameters() {
		return getMainDebugParameters(getDebugParameters());
	}
	/**
	 * With the defaults this yields only Chip Version.
	 */
	public static List<IDebugParameter> getAdditionalDebugParameters() {
		return getAdditionalDebugParameters(getDebugParameters());
	}

	public static List<IDebugParameter> getMainDebugParameters(List<IDebugParameter> parameters) {
		List<IDebugParameter> mainParameters = new ArrayList<IDebugParameter>();
		for(IDebugParameter param : parameters){
			// A switch on a String throws NullPointerException if a parameter's key is null.
			switch(param.getKey()) {
			case HOST_KEY:
			case PORT_KEY:
			case RTEMS_KEY:
				mainParameters.add(param);
				break;
			}
		}
		return mainParameters;
	}

	/**
	 * This is the exact complement of getMainDebugParameters, so the two results together hold
	 * every input parameter once.
	 */
	public static List<IDebugParameter> getAdditionalDebugParameters(List<IDebugParameter> parameters) {
		List<IDebugParameter> additionalParameters = new ArrayList<IDebugParameter>();
		for(IDebugParameter param : parameters){
			switch(param.getKey()) {
			case HOST_KEY:
			case PORT_KEY:
			case RTEMS_KEY:
				break;
			default:
				additionalParameters.add(param);				
			}
		}
		return additionalParameters;
	}
	
	public static List<IDebugParameter> getDebugParameters() {
		
		// The list is a fixed-size view backed by the shared array. set() changes the defaults for
		// all later callers, and add or remove throw UnsupportedOperationException.
		return Arrays.asList(debugParameters);
	}

	private static IDebugParameter[] debugParameters = {
		new DebugParameter(IDebugParameter.Kind.String, HOST_KEY, "localhost"),
		new DebugParameter(IDebugParameter.Kind.Integer, PORT_KEY, "30000"),
		new DebugParameter(IDebugParameter.Kind.Flag, RTEMS_KEY, String.valueOf(false)),
		new DebugParameter(IDebugParameter.Kind.String, CHIP_VERSION_KEY, "ma2150")
	};
}
