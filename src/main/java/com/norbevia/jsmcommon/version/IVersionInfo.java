package com.norbevia.jsmcommon.version;

/**
 * Version information of a component, read from the manifest of the jar it ships in.
 */
public interface IVersionInfo
{
	/**
	 * @return the given part of the component's build number, 0 when unknown
	 */
	int getBuildComposite(BuildComposite bc);

	/**
	 * @return the build date of the component, or null when unknown
	 */
	String getBuildDate();
}
