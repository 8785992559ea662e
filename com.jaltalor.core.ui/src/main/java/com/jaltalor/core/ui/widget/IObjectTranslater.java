package com.jaltalor.core.ui.widget;

/**
 * This interface provides the mechanism to parse object and string.
 *
 */
public interface IObjectTranslater {

	/**
	 * Pairs the conversion of an object to a string with the conversion back.
	 */
	String intoString(Object obj);

	Object fromString(String str);
}
