/*
 * Tells the platform from the prefix of the os.name system property.
 */
package epos.util;

public class OperatingSystemChecker {

	public static boolean isWindows() {
		return System.getProperty("os.name").startsWith("Windows");
	}

	public static boolean isMacOSX() {
		return System.getProperty("os.name").startsWith("Mac OS X");
	}
}
