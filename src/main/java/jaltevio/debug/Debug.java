/*
 * Holds two mutable static flags: debug off, constraint checking on by default.
 */
package jaltevio.debug;

public final class Debug
{
	public static boolean debug = false;
	public static boolean checkConstraints = true;
}
