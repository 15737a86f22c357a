package jaltevio.property;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.AbstractPropertiesManager;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * ServerPropertiesManager reads the .conf files from the server directory
 *
 */
final class ServerPropertiesManager extends AbstractPropertiesManager
{
	/**
	 * Resolves jaltevio.server_dir and jaltevio.props_dir once and caches server.conf. mMutex
	 * guards the first-time initialisation.
	 */
	private String mNCPath;
	private boolean mHasRead = false;
	private boolean mHasAttempted = false;
	private String mPropsDir;
	private Properties   mNcProperties;
	/**
	 * A private lock, so code outside this class that synchronizes on the instance cannot block
	 * initialisation.
	 */
	private final Object mMutex = new Object();

	ServerPropertiesManager() throws PropertiesException
	{
		super();
	}

	/**
	 * read the server.conf file from the server directory
	 * @exception PropertiesException the file can't be read
	 */
	private void	readMainProperties() throws PropertiesException
	{
		// Resolves to server_dir + props_dir + "server.conf". This needs validateEnv to have
		// succeeded first.
		String filePath = getValidatedFileName("server.conf");
		mNcProperties = readProperties(filePath);
	}

	/**
	 * read the .properties file from configuration folder
	 * that contains the override properties values for .conf
	 */
	private void	readOverrideProperties()
	{
		try
		{
			// This path is relative to the process working directory, not to server_dir. On Unix
			// it reads "../configuration/dotone.properties".
			String filePath = ".."+File.separator+"configuration"+File.separator+"dotone.properties";
			// Override entries replace server.conf entries that have the same key. readProperties
			// throws before putAll runs, so a missing or unreadable file merges nothing.
			// mNcProperties must already be loaded by readMainProperties.
			mNcProperties.putAll(readProperties(filePath));
			// Map cogx.rmi.port to cogxserver.rmiport.
			String rmiport = mNcProperties.getProperty("cogx.rmi.port");
			// Only a value of two or more characters is copied. "8" leaves cogxserver.rmiport as
			// server.conf set it, while "1099" replaces it.
			if (rmiport != null && rmiport.length() > 1)
			{
				mNcProperties.setProperty("cogxserver.rmiport", rmiport);
			}
		}
		catch(PropertiesException lex)
		{
			// the override file is optional
		}
	}

	/**
	 * @return mNcProperties Properties
	 * @exception PropertiesException the file doesn't exist or the system properties are invalid
	 */
	private Properties	getDefProperties() throws PropertiesException
	{
		// Resolves the directories outside the lock; validateEnv does its own locking.
		validateEnv();		// validate the environment
		
		if(null == mNcProperties)
		{
			synchronized(mMutex)
			{
				// Checked again under the lock so that only one of several racing threads reads
				// server.conf.
				if(null == mNcProperties)
				{
					readMainProperties();
					if (mNcProperties == null)
					{
						String errMsg = "ServerPropertiesManager.getdefProperties:The system properties are not valid";
						logException(null, errMsg);
						// exception logged during logException operation
						AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );
						SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_READ_PROPERTIES, ap);
						throw new PropertiesException(I18NCode.MSG_FAILED_TO_READ_PROPERTIES);
					}
				}
			}
		}
		return mNcProperties;
	}

	/**
	 * 	validateStatus - Check to see if a previous attempt to determine the environment failed
	 *	@exception PropertiesException if the environment has been determined uninitializable
	 */
	private void	validateStatus() throws PropertiesException
	{
		if(!mHasRead && mHasAttempted)
		{
			String errMsg = "The resource manager status is not valid: an earlier attempt failed.";
			logException(null, errMsg);
			AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );
			// exception logged during logException operation
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.OTH_PROPS_ERROR, ap);
			throw new PropertiesException(I18NCode.OTH_PROPS_ERROR);
		}
	}

	/**
	 * validateEnv - Checks the current state, and reads the jaltevio.server_dir, if necessary
	 *	@exception PropertiesException if the environment is not readable, or
	 *              if it was already determined that we can't read the environment.
	 */
	void	validateEnv() throws PropertiesException
	{
		// Unlike the repository manager, a failed resolve is not remembered here. mHasRead stays
		// false, so each later call tries the system properties again.
		if(!mHasRead)
		{
			synchronized(mMutex)
			{
				// Re-checked under the lock because another thread may have finished resolving
				// while this one waited.
				if(!mHasRead)
				{
					String errMsg = "Could not retrieve jaltevio.server_dir";
					try
					{
						// Set before the reads, so a failure leaves the state as attempted but not
						// read.
						mHasAttempted = true;
						mNCPath = System.getProperty("jaltevio.server_dir");
						mPropsDir = System.getProperty("jaltevio.props_dir");
						if(mPropsDir == null)
						{
							mPropsDir = IPropertiesManager.DEF_PROPS_DIR;
						}
					}
					catch(SecurityException ex)
					{
						// Set up and log error message
						logException(ex, errMsg);
						AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );
						// exception logged during logException operation
						SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.OTH_PROPS_ERROR, ap);
						throw new PropertiesException(I18NCode.OTH_PROPS_ERROR);
					}
					// An empty server_dir is rejected the same way as an unset one.
					if((mNCPath == null) || (mNCPath.length() <= 0))
					{
						logException(null, errMsg);
						AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );
						// exception logged during logException operation
						SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.OTH_PROPS_ERROR, ap);
						throw new PropertiesException(I18NCode.OTH_PROPS_ERROR);
					}
					// Set only after both directories are resolved, so later callers skip the
					// lock.
					mHasRead = true;
				}
			}
		}
	}

/**
 * getValidatedFileName - Builds the full path of a properties file from the server and props directories
 * @return java.lang.String - the fully qualified properties file name
 *	@param filename java.lang.String - the properties file
 */
	private String	getValidatedFileName(String filename) throws PropertiesException
	{
		// The parts are joined with no separator added. For example, "/srv/x/" + "props/" + "
		// server.conf " gives "/srv/x/props/server.conf". A null filename throws
		// NullPointerException at trim.
		StringBuffer theFilePath = new StringBuffer();
		theFilePath.append(mNCPath);
		theFilePath.append(mPropsDir);
		theFilePath.append(filename.trim());
		return theFilePath.toString();
	}

	/**
	 * readProperties - Gets the properties of the server. This throws PropertiesException
	 *	if the properties object can't be read
	 *	@exception PropertiesException if the properties object can't be read
	 */
	private Properties	readProperties(String filePath) throws PropertiesException
	{
		Properties theProps = null;
		try
		{
			FileInputStream theFileStream = new FileInputStream(filePath);
			theProps = new Properties();
			theProps.load(theFileStream);
			theFileStream.close();
			return theProps;
		}
		catch(FileNotFoundException ex)
		{
			// A missing file and an unreadable file both surface as MSG_FAILED_TO_READ_PROPERTIES.
			AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_READ_PROPERTIES, ap);
			throw new PropertiesException(I18NCode.MSG_FAILED_TO_READ_PROPERTIES);
		}
		catch(SecurityException ex)
		{
			String errMsg = "ServerPropertiesManager.getProperties:Could not open for reading from " + filePath;
			AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_READ_PROPERTIES, ap);
			throw new PropertiesException(I18NCode.MSG_FAILED_TO_READ_PROPERTIES);
		}
		catch(IOException ex)
		{
			String errMsg = "ServerPropertiesManager.getProperties:Could not load or close " + filePath;
			AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_READ_PROPERTIES, ap);
			throw new PropertiesException(I18NCode.MSG_FAILED_TO_READ_PROPERTIES);
		}
	}

/**
 * getProperties - Gets a non-default Properties object from the server.
 * @return java.util.Properties the loaded properties
 *	@param filename the name of the properties file relative to the server props directory
 *	@exception PropertiesException the environment is not valid or the file could not be read.
 */
	public Properties	getProperties(String filename) throws PropertiesException
	{
		// Reads the file again on every call; nothing here is cached.
		validateEnv();
		Properties theProps = null;
		String theFilePath = getValidatedFileName(filename);
		theProps = readProperties(theFilePath);
		return theProps;
	}

	/**
	 * storeProperties - Stores a Properties object in a properties file.
	 * @param filename   the name of the properties file relative to the server props directory
	 * @param props      the Properties to store
	 * @exception PropertiesException the environment is not valid or the file could not be written
	 */
	public void			storeProperties(String filename, Properties props) throws PropertiesException
	{
		validateEnv();
		String theFilePath = getValidatedFileName(filename);

		try
		{
			// Passing false truncates the file, so afterwards it holds only the entries in props.
			FileOutputStream theFile = new FileOutputStream(theFilePath, false);
			props.store(theFile, null);
			theFile.close();
		}
		catch(FileNotFoundException ex)
		{
			String errMsg = "ServerPropertiesManager.storeProperties:Could not find " + theFilePath;
			AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.OTH_PROPS_ERROR, ap);
			throw new PropertiesException(I18NCode.OTH_PROPS_ERROR);
		}
		catch(SecurityException ex)
		{
			String errMsg = "ServerPropertiesManager.storeProperties:Could not open for writing to "+ theFilePath;
			AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.OTH_PROPS_ERROR, ap);
			throw new PropertiesException(I18NCode.OTH_PROPS_ERROR);
		}
		catch(IOException ex)
		{
			String errMsg = "ServerPropertiesManager.storeProperties:Could not close or store to " + theFilePath;
			AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.OTH_PROPS_ERROR, ap);
			throw new PropertiesException(I18NCode.OTH_PROPS_ERROR);
		}
		catch(ClassCastException ex)
		{
			String errMsg = "ServerPropertiesManager.storeProperties:Keys or values did not contains strings";
			AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.OTH_PROPS_ERROR, ap);
			throw new PropertiesException(I18NCode.OTH_PROPS_ERROR);
		}
	}

	/**
	 * getProperty - Retrieves the value associated with key. The first time this is run
	 *  it reads the properties file into memory.
	 * @param key the property key
	 * @return String a string containing the value for this property or null if there is no
	 * value for the key
	 * @exception PropertiesException if the server.conf file can't be found or loaded
	 */
	public String	getProperty(String key) throws PropertiesException
	{
		// Returns null for an absent key. The first call loads and caches server.conf.
		return getDefProperties().getProperty(key);
	}

	/**
	 * Sets the value for the property <code>key</code> to the value declared.
	 * Essentially, it changes the value in memory. It does not write the
	 * property file to disk.  If you have changed a property value, and you
	 * would like to save it back to a .properties file, use the
	 * storeProperties method.
	 *
	 * @param key   the key for the property
	 * @param value the value to set
	 *
	 * @return previous value of the specified property in this property list
	 * @exception PropertiesException if the property is not defined
	 */
	public String setProperty(String key, String value) throws PropertiesException{
	    // Only keys already present can be changed; an unknown key is logged and throws.
	    String old_value = getDefProperties().getProperty(key);
	    if(old_value==null){
		    String theErrMsg = "CM.setProperty: property is not defined";
		    AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );
		    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.OTH_PROPS_ERROR, ap);
		    throw new PropertiesException(I18NCode.OTH_PROPS_ERROR);
		}
	    // Changes only the cached copy. It is lost on resetStatus unless saved with
	    // storeProperties.
	    mNcProperties.setProperty(key, value);
	    return old_value;
	}
	
	/**
	 * Clears the cached environment and properties.
	 */
	public void resetStatus()
	{
		// The next call resolves the directories again and reloads server.conf.
		mNCPath = null;
		mHasRead = false;
		mHasAttempted = false;
		mPropsDir = null;
		
		// Clear up the Properties object
		if(null != mNcProperties)
		{
			mNcProperties.clear();
			mNcProperties = null;
		}
	}
}
