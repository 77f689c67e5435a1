/*
 * Looks up string values in the showtime.actionhandler resource bundle, which is loaded once when
 * the class initializes; the key constants name entries that callers pass to getString.
 */
package com.sysavio.showtime.action.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Holder for different error messages and other properties.
 * These properties are defined in the showtime.actionhandler.properties file.
 *
 */
public class ActionProperties {
	public static final String NAS_CONTENT_FOLDER = "NAS.ContentFolderPath";
	public static final String NAS_ORIGINAL_SUBFOLDER = "NAS.OriginalSubFolderPath";
	public static final String NAS_REENCODED_SUBFOLDER = "NAS.ReEncodedSubFolderPath";
	
	public final String PERFORM_QC = "PerformQC";
	
	private static final String BUNDLE_NAME = "showtime.actionhandler";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private ActionProperties() {
	}

	/**
	 * Throws MissingResourceException when the bundle has no entry for the given key.
	 */
	public static String getString(String key) throws MissingResourceException {
		return RESOURCE_BUNDLE.getString(key);
	}
}
