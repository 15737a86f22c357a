/*
 * Supplies version details for the event management component from the manifest of jaltevio.jar.
 * initialise finds the jar through the class loader, and manifest values and the build date are
 * read under the component path. The build composite is parsed from the Implementation-Version
 * attribute. One instance is created when the class loads, and its constructor stores the major
 * version in mBuildInteger.
 */
package com.norbevia.ems;

import com.norbevia.jsmcommon.version.BuildComposite;
import com.norbevia.jsmcommon.version.IVersionInfo;
import com.norbevia.jsmcommon.version.VersionInfo;

import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

public class EventManagementVersionInfo extends VersionInfo {
    /**
     * Creating the instance here runs the constructor, which sets mBuildInteger as a side effect.
     */
    private static IVersionInfo m_instance = new EventManagementVersionInfo();
    public static Integer mBuildInteger = null;
    public static final String COMPONENT_ID = "EMS";
    private static final String COMPONENT = "com/norbevia/ems";
    private static final String JAR_FILE = "jaltevio.jar";
    
    private EventManagementVersionInfo() {
        mBuildInteger = new Integer(getBuildComposite(BuildComposite.MAJOR_VERSION));
    }
    
    public static IVersionInfo instance() {
        return m_instance;
    }
    
	public static Integer getBuild()
	{
		// When mBuildInteger is still null, a fresh instance replaces m_instance, and its
		// constructor fills in the value.
		if (null == mBuildInteger)
		{
			m_instance = new EventManagementVersionInfo();		
		}
		return mBuildInteger;
	}
	
    protected JarFile initialise() {
        String m_jar = searchClassLoader(JAR_FILE);
        JarFile jar = null;
        
        // If the jar cannot be opened, null is returned and the failure is not reported.
        try {
            jar = new JarFile(m_jar);
        } catch (IOException e) {
            // not much we can do if this happens
        }
        return jar;
    }
    
    public String getManifestValue(Attributes.Name name) {
        return super.getManifestValue(COMPONENT, name);
    }
    
    public String getBuildDate() {
        return super.getBuildDate(COMPONENT);
    }
    
    /* (non-Javadoc)
     * @see com.norbevia.jsmcommon.version.VersionInfo#getBuildComposite(com.norbevia.jsmcommon.version.BuildComposite)
     */
    @Override
    public int getBuildComposite(BuildComposite bc) {
        // Reads Implementation-Version from the component's manifest section and lets VersionInfo
        // extract the requested part of it.
        String buildNumber = getManifestValue(Attributes.Name.IMPLEMENTATION_VERSION);
        return super.getBuildComposite(buildNumber, bc);
    }
}
