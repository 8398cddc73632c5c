/*
 * Holds the debug flag in a static field, false until the bundle's debug option sets it.
 */
package com.st.stellar.component.API;

/**
 * Settings of the component model.
 */
public class Utils {

	private static boolean debugOption = false;

	public static void setDebugOption(boolean debugOption) {
		Utils.debugOption = debugOption;
	}

	public static boolean isDebugOption() {
		return debugOption;
	}
}
