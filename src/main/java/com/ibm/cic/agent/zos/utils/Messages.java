/*
 * Supplies the localized texts for the error statuses these utilities raise; the static block has
 * NLS fill each public String field from the bundle key with the same name.
 */
package com.ibm.cic.agent.zos.utils;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.agent.zos.utils.messages"; //$NON-NLS-1$
	
	public static String extattr_command_not_found;
	public static String extattr_error_executing;
	public static String convert_error;
	public static String extattr_usage;
	public static String extattr_usage_error;
	/**
	 * Bound with three arguments in this order: the command run, its exit value, and the collected
	 * error output.
	 */
	public static String exec_error;
	public static String extattr_attributes_not_found;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
