package jaltevio.property;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.AbstractPropertiesManager;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Resolves jaltevio.repository_dir and jaltevio.props_dir from system properties on first use. It
 * caches repository_admin.conf in memory until resetStatus is called.
 */
public class RepositoryAdminPropertiesManager extends AbstractPropertiesManager {

    private String mPath;
    /**
     * Together with mHasAttempted this records the environment state. Attempted but not read means
     * an earlier resolve failed, and validateStatus then rejects every call until resetStatus.
     */
    private boolean mHasRead = false;
    private boolean mHasAttempted = false;
    private String mPropsDir;
    private Properties mNcProperties;

    /**
     * Clears both flags so the next call resolves the system properties again. Dropping the cached
     * object makes the next getProperty or setProperty reload repository_admin.conf from disk.
     */
    public void resetStatus() {
        mPath = null;
        mHasRead = false;
        mHasAttempted = false;
        mPropsDir = null;
        if (null != mNcProperties) {
            mNcProperties.clear();
        }
        mNcProperties = null;
    }

    /**
     * storeProperties - Stores a Properties object in a properties file.
     *
     * @param filename
     *            the name of the properties file relative to the props
     *            directory under jaltevio.repository_dir
     * @param props
     *            the Properties to store
     *
     * @throws PropertiesException
     *             the environment is not valid or the properties file can't
     *             be written
     */
    public void storeProperties(String filename, Properties props) throws PropertiesException {
        validateEnv();
        String theFilePath = getValidatedFileName(filename);
        try {
            // Passing false truncates the file, so afterwards it holds exactly the entries in
            // props.
            FileOutputStream theFile = new FileOutputStream(theFilePath, false);
            props.store(theFile, null);
            theFile.close();
        } catch (FileNotFoundException ex) {
            String errMsg = "RepositoryAdminPropertiesManager.storeProperties:Could not find " +  theFilePath;
            throw new PropertiesException(I18NCode.OTH_PROPS_ERROR);
        } catch (SecurityException ex) {
            String errMsg = "RepositoryAdminPropertiesManager.storeProperties:Could not open for writing to " + theFilePath;
            throw new PropertiesException(I18NCode.OTH_PROPS_ERROR);
        } catch (IOException ex) {
            String errMsg = "RepositoryAdminPropertiesManager.storeProperties:Could not close or store to " + theFilePath;
            throw new PropertiesException(I18NCode.OTH_PROPS_ERROR);
        } catch (ClassCastException ex) {
            String errMsg = "RepositoryAdminPropertiesManager.storeProperties:Keys or values did not contains strings";
            throw new PropertiesException(I18NCode.OTH_PROPS_ERROR);
        }
    }

    /**
     * getProperty - Retrieves the value associated with key. If this is the
     * first time getProperty is called readProperties is called to load up
     * repository_admin.conf
     *
     * @param key
     *            the property key
     *
     * @throws PropertiesException
     */
    public String getProperty(String key) throws PropertiesException {
        return getDefProperties().getProperty(key);
    }

    /**
     * Sets the value for the property <code>key</code> to the value declared.
     * Essentially, it changes the value in memory. It does not write the
     * property file to disk. If you have changed a property value, and you
     * would like to save it back to a .properties file, use the storeProperties
     * method.
     *
     * @param key
     *            the key for the property
     * @param value
     *            the value to set
     * @return the previous value of the specified property in this property
     *         list
     * @throws PropertiesException
     *             if the property is not defined
     */
    public String setProperty(String key, String value) throws PropertiesException {
        // Only keys already present in repository_admin.conf can be changed; an unknown key
        // throws.
        String old_value = getDefProperties().getProperty(key);
        if (old_value == null) {
            String theErrMsg = "CM.setProperty: property is not defined";
            throw new PropertiesException(I18NCode.OTH_PROPS_ERROR);
        }
        // The change stays in memory only and is lost on resetStatus unless written with
        // storeProperties.
        mNcProperties.setProperty(key, value);
        return old_value;
    }

    /**
     * getProperties - Gets a non-default Properties object from the repository.
     *
     * @param fileName
     *            the name of the properties file relative to the props
     *            directory under jaltevio.repository_dir
     *
     * @throws PropertiesException
     *             the environment is not valid or the properties file can't
     *             be read
     */
    public Properties getProperties(String fileName) throws PropertiesException {
        validateEnv();
        Properties theProps = null;
        String theFilePath = getValidatedFileName(fileName);
        try {
            // Each call returns a new Properties read from disk. Only the repository_admin.conf
            // copy is cached, through readProperties.
            FileInputStream theFile = new FileInputStream(theFilePath);
            theProps = new Properties();
            theProps.load(theFile);
            theFile.close();
        } catch (FileNotFoundException ex) {
            throw new PropertiesException(I18NCode.MSG_FAILED_TO_READ_PROPERTIES);
        } catch (SecurityException ex) {
            String errMsg = "RepositoryAdminPropertiesManager.getProperties:Could not open for reading from " + theFilePath;
            throw new PropertiesException(I18NCode.MSG_FAILED_TO_READ_PROPERTIES);
        } catch (IOException ex) {
            String errMsg = "RepositoryAdminPropertiesManager.getProperties:Could not load or close " + theFilePath;
            throw new PropertiesException(I18NCode.MSG_FAILED_TO_READ_PROPERTIES);
        }
        return theProps;
    }

    /**
     * Checks the current state, and reads the jaltevio.repository_dir, if
     * necessary.
     *
     * @throws PropertiesException
     *             if the environment is not readable, or if it was already
     *             determined that we can't read the environment.
     */
    private void validateEnv() throws PropertiesException {
        // Runs first so that a failed earlier resolve throws at once instead of reading the system
        // properties again.
        validateStatus();
        if (!mHasRead) {
            synchronized (this) {
                String errMsg = "Could not retrieve jaltevio.repository_dir";
                try {
                    // Set before anything can fail, so an exception or a missing path leaves the
                    // state as attempted but not read.
                    mHasAttempted = true;
                    mPath = System.getProperty("jaltevio.repository_dir");
                    mPropsDir = System.getProperty("jaltevio.props_dir");
                    // Only the props directory has a default; the repository directory is
                    // required.
                    if (mPropsDir == null) {
                        mPropsDir = IPropertiesManager.DEF_PROPS_DIR;
                    }
                } catch (SecurityException ex) {
                    logException(ex, errMsg);
                    throw new PropertiesException(I18NCode.OTH_PROPS_ERROR);
                }
                // An empty string is treated the same as an unset property.
                if (mPath == null || mPath.length() <= 0) {
                    logException(null, errMsg);
                    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.OTH_PROPS_ERROR);
                    throw new PropertiesException(I18NCode.OTH_PROPS_ERROR);
                }
                // Set only after both directories have been resolved.
                mHasRead = true;
            }
        }
    }

    /**
     * Check to see if a previous attempt to determine the environment failed.
     *
     * @throws PropertiesException
     *             if the environment has been determined uninitializable
     */
    private void validateStatus() throws PropertiesException {
        if (!mHasRead && mHasAttempted) {
            String errStr = "The server resource manager status is not valid: an earlier attempt was failed.";
            logException(null, errStr);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.OTH_PROPS_ERROR);
            throw new PropertiesException(I18NCode.OTH_PROPS_ERROR);
        }
    }

    /**
     * Builds the full path of a properties file from the repository and props
     * directories.
     *
     * @param filename
     *            java.lang.String the properties file
     * @return java.lang.String the fully qualified properties file name
     */
    private String getValidatedFileName(String filename) throws PropertiesException {
        // The parts are joined with no separator added, so each directory value must end with one.
        // For example, "/opt/repo/" + "props/" + " a.conf " gives "/opt/repo/props/a.conf". A null
        // filename throws NullPointerException at trim.
        StringBuffer theFilePath = new StringBuffer();
        theFilePath.append(mPath);
        theFilePath.append(mPropsDir);
        theFilePath.append(filename.trim());
        return theFilePath.toString();
    }

    /**
     * Loads repository_admin.conf on the first call and returns the same cached object until
     * resetStatus.
     */
    private Properties getDefProperties() throws PropertiesException {
        validateEnv();
        if (mNcProperties == null) {
            readProperties();
            if (mNcProperties == null) {
                String errMsg = "RepositoryAdminPropertiesManager.getDefProperties:The system properties are not valid.";
                logException(null, errMsg);
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_READ_PROPERTIES);
                throw new PropertiesException(I18NCode.MSG_FAILED_TO_READ_PROPERTIES);
            }
        }
        return mNcProperties;
    }


    /**
     * readProperties - Loads repository_admin.conf. This throws
     * PropertiesException if the properties object can't be read
     *
     * @throws PropertiesException
     */
    private void readProperties() throws PropertiesException {
        mNcProperties = getProperties("repository_admin.conf");
    }
}
