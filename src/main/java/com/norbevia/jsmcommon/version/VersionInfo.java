package com.norbevia.jsmcommon.version;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Base of the components' version information. A subclass names its jar (initialise) and its
 * package path; the values come from the jar's manifest: the section of the package path if it
 * has one, else the main attributes.
 */
public abstract class VersionInfo implements IVersionInfo
{
	/** Manifest attribute holding the build date. */
	private static final Attributes.Name BUILD_DATE = new Attributes.Name("Build-Date"); //$NON-NLS-1$

	/**
	 * Filled once from initialise(). m_initialised also records a null result, so initialise() is
	 * not retried.
	 */
	private JarFile m_jar;
	private boolean m_initialised;

	/**
	 * @return the jar whose manifest describes this component, or null if there is none
	 */
	protected abstract JarFile initialise();

	/**
	 * Finds a jar of the given file name on the class path. When there is none, the jar (or class
	 * directory) this component was loaded from is returned instead.
	 *
	 * @return the path, or null if neither is known
	 */
	protected String searchClassLoader(String jarName)
	{
		String classPath = System.getProperty("java.class.path", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String[] entries = classPath.split(File.pathSeparator);
		for (int i = 0; i < entries.length; i++)
		{
			File entry = new File(entries[i]);
			// Matches the exact file name only, and only regular files, so a directory entry of
			// that name is skipped.
			if (entry.getName().equals(jarName) && entry.isFile())
			{
				return entry.getAbsolutePath();
			}
		}
		// Fallback: the location that loaded the concrete subclass, which may be a class directory
		// or a jar with a different name.
		CodeSource source = getClass().getProtectionDomain().getCodeSource();
		if (source != null && source.getLocation() != null)
		{
			try
			{
				return new File(source.getLocation().toURI()).getAbsolutePath();
			}
			catch (URISyntaxException e)
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * @return the attribute from the manifest section of the component (e.g. "com/norbevia/ems"),
	 *         else from the main attributes; null if the manifest has no such value
	 */
	public String getManifestValue(String component, Attributes.Name name)
	{
		Manifest manifest = getManifest();
		if (manifest == null)
		{
			return null;
		}
		String value = null;
		// The section is tried as "path/" first, then without the slash. A value missing from the
		// section falls back to the main attributes.
		Attributes section = manifest.getAttributes(component + "/"); //$NON-NLS-1$
		if (section == null)
		{
			section = manifest.getAttributes(component);
		}
		if (section != null)
		{
			value = section.getValue(name);
		}
		if (value == null)
		{
			value = manifest.getMainAttributes().getValue(name);
		}
		return value;
	}

	public String getBuildDate(String component)
	{
		return getManifestValue(component, BUILD_DATE);
	}

	/**
	 * @param buildNumber dotted build number, e.g. "11.1.7.30"
	 * @return the requested part, 0 if the build number does not have it
	 */
	public int getBuildComposite(String buildNumber, BuildComposite bc)
	{
		if (buildNumber == null)
		{
			return 0;
		}
		String[] parts = buildNumber.trim().split("\\."); //$NON-NLS-1$
		if (bc.getPosition() >= parts.length)
		{
			return 0;
		}
		try
		{
			return Integer.parseInt(parts[bc.getPosition()].trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * Synchronized so that initialise() runs at most once, even with concurrent callers.
	 */
	private synchronized Manifest getManifest()
	{
		if (!m_initialised)
		{
			m_jar = initialise();
			m_initialised = true;
		}
		if (m_jar == null)
		{
			return null;
		}
		try
		{
			return m_jar.getManifest();
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
