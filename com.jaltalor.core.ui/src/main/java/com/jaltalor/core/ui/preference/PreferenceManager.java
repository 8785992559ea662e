/*
 * Reads and writes this plugin's chip version and debug parameter list in the JFace preference
 * store of CoreUiPlugin. The debug parameters are kept there as one string built and parsed by
 * DebugParameterFormatter. The chip version falls back to a default registered when the single
 * instance is built.
 */
package com.jaltalor.core.ui.preference;

import com.jaltalor.core.debug.DebugParameterFormatter;
import com.jaltalor.core.debug.IDebugParameter;
import com.jaltalor.core.ui.CoreUiPlugin;

import java.text.ParseException;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceManager {
	/**
	 * Built eagerly when the class loads, so the constructor's preference store lookup runs on
	 * first use of the class.
	 */
	private static PreferenceManager instance = new PreferenceManager();
	
	public static final String SEPARATOR = ";";
	public static final String CHIP_VERSION = "chipVersion";
	public static final String DEBUG_PARAMETERS = "debugParameters";

	
	private PreferenceManager(){
		// getString returns this default whenever no explicit chip version has been stored.
		getPreferenceStore().setDefault(CHIP_VERSION, "MYRIAD2");
	}
	
	
	public static PreferenceManager getInstance() {
		return instance;
	}
	
	public IPreferenceStore getPreferenceStore(){
		return CoreUiPlugin.getDefault().getPreferenceStore();	
	}
	
	public String getChipVersion(){	
		return getPreferenceStore().getString(CHIP_VERSION);
	}
	
	public void setChipVersion(String newChipVersion){
		getPreferenceStore().setValue(CHIP_VERSION, newChipVersion);
	}
	
	public List<IDebugParameter> getDebugParameters(){
		// If nothing was stored, JFace returns an empty string, which the formatter turns into an
		// empty list.
		String parameterStore = getPreferenceStore().getString(DEBUG_PARAMETERS);
		try {
			DebugParameterFormatter formatter = new DebugParameterFormatter();
			return formatter.parseParameterStore(parameterStore);
		} catch(ParseException e) {
			// A ParseException from a malformed stored string becomes an unchecked
			// IllegalStateException that carries the raw stored text.
			throw new IllegalStateException("Illegal format for debug parameter store '" + parameterStore + "'", e);
		}
	}
	
	public void setDebugParameters(List<IDebugParameter> parameters){
		DebugParameterFormatter formatter = new DebugParameterFormatter();
		getPreferenceStore().setValue(DEBUG_PARAMETERS, formatter.formatParameterStore(parameters));
	}
	
	
	/**
	 * Ends every value with SEPARATOR, so ["a","b"] gives "a;b;", and an empty list gives an empty
	 * buffer.
	 */
	private StringBuffer formatPreferenceValue(List<String> values){
		StringBuffer buff = new StringBuffer();
		
		for(String value: values){
			buff.append(value);
			buff.append(SEPARATOR);		
		}
		
		return buff;
	}
	

}
