package com.norbevia.monitor;

import com.norbevia.jsmcommon.version.BuildComposite;
import com.norbevia.jsmcommon.version.IVersionInfo;
import com.norbevia.jsmcommon.version.VersionInfo;

import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

/**
 * Class that handles the versioning information for the Monitor Service
 */

public class MonitorVersionInfo extends VersionInfo
{
    private static IVersionInfo m_instance = null;
    public static final String COMPONENT_ID = "MS";

    private static final String COMPONENT = "com/norbevia/monitor";
    private static final String JAR_FILE = "jaltevio.jar";

    private MonitorVersionInfo()
    {
    }

    /**
     * Get the instance of the provider used to extend the base functionality
     *
     * @return IVersionInfo - the version provider
     */
    synchronized static public IVersionInfo instance()
    {
        // Created lazily under the class lock. The same instance is returned until test_reset or
        // test_setInstance replaces it.
        if( m_instance == null )
        {
            m_instance = new MonitorVersionInfo();
        }

        return m_instance;
    }

    /**
     * For testing purposes to inject a dummy class.
     *
     * @param instance  Instance to use
     */
    public static void test_setInstance(IVersionInfo instance )
    {
        // Not synchronized. Replaces the instance that both instance() and getBuild use.
        m_instance = instance;
    }

    /**
     * For testing purposes to reset to initialised state.
     */
    public static void test_reset()
    {
        // The next instance() call builds a fresh MonitorVersionInfo.
        m_instance = null;
    }

    /**
     * Get the default jar file to use for this component. The version
     * is determined from the manifest within that jar.
     */
    protected JarFile initialise()
    {
        String jarPath = searchClassLoader( JAR_FILE );
        JarFile jar = null;

        // Null is returned when the class loader does not find the jar or it cannot be opened.
        if( null != jarPath )
        {
            try {
                jar = new JarFile(jarPath);
            } catch ( IOException ex )
            {
            }
        }
        return jar;
    }

    /**
     * Get the requested manifest attribute using the default jar file and package
     * @param name  Manifest attribute to get.
     * @return Value for manifest attribute
     */
    public String getManifestValue(Attributes.Name name)
    {
        // Always reads from the COMPONENT package path rather than one the caller chooses.
        return super.getManifestValue(COMPONENT, name);
    }

    /**
     * Get the build date from the manifest
     * @return build date
     */
    public String getBuildDate()
    {
        return super.getBuildDate( COMPONENT );
    }

    /**
     * Get the build file version and put into a BuildComposite
     * Ensures the default jar and package are used.
     *
     * @param bc    Build composite to update
     */
    @Override
    public int getBuildComposite( BuildComposite bc)
    {
       final String buildNumber = getManifestValue( Attributes.Name.IMPLEMENTATION_VERSION );
       return super.getBuildComposite( buildNumber, bc);
    }

    /**
     * Get the build file version for the whole release. This is
     * a convenience method to return a specific part of the composite
     *
     * @return Major version
     */
    public static Integer getBuild()
    {
        // Reads m_instance directly, so instance() or test_setInstance must have run first;
        // otherwise this throws NullPointerException.
        return new Integer(m_instance.getBuildComposite( BuildComposite.MAJOR_VERSION ));
    }
}
