package jaltevio.property;

import com.norbevia.jsmcommon.property.PropertiesException;

import java.io.File;
import java.util.Properties;

/**
 * IPropertiesManager.java
 * This interface gives access to file I/O methods as well as some
 * top level properties including directory paths and environment variables
 * It specifically handles nc properties files and their encoding.
 * This class is local, that is, the JVM on a system will have its
 * properties interactions handled by a instance of this class
 */
public interface IPropertiesManager {
  public final static String _classId="$Id: $";
  /**
   * These name JVM system properties. PropertiesManagerImpl picks its manager from NC_SERVER_PATH
   * and NC_REPOSITORY_ADMIN_PATH, and its main also checks NC_ADMIN_PATH and NC_CLIENT_PATH.
   */
  public final static String NC_CLIENT_PATH = "jaltevio.client_dir";
  public final static String NC_SERVER_PATH = "jaltevio.server_dir";
  public final static String NC_ADMIN_PATH = "jaltevio.admin_dir";
  public final static String NC_REPOSITORY_ADMIN_PATH = "jaltevio.repository_dir";
  public final static String PROPS_DIR = "jaltevio.props_dir";
  /**
   * This is just the platform separator, "/" on Unix and "\" on Windows.
   */
  public final static String DEF_PROPS_DIR = File.separator;

  /**
   * These are file names handed to getProperties; main chooses one by which directory property is
   * set.
   */
  public final static String SERVER_PROPS_FILE = "server.conf";
  public final static String CLIENT_PROPS_FILE = "client.conf";
  public final static String ADMIN_PROPS_FILE  = "admingui.conf";
  public final static String REPOSITORY_ADMIN_PROPS_FILE = "repository_admin.conf";
  public final static String BALTIC_CR1_PROPS_FILE = "dotone.properties";
  public final static String BALTIC_CM_PROPS_FILE = "CMConfig.xml";

  /**
   * This is appended to the root directory to form the log directory. PropertiesManagerImpl uses
   * it only if that directory exists, otherwise root plus "log".
   */
  public final static String BALTIC_LOGGING_DESTINATION = "logs";

  public final static String JMS_SESSIONS_PER_QUEUE = "jms.sessions.per.queue";

/**
 * The method returns the java properties object describing file <b>filename</b>
 */
  public Properties getProperties(String filename) throws PropertiesException;

/**
 * This method fetches the propety named <b>key</b> from the properties file used for the startup of the manager
 */
  public String getProperty(String key) throws PropertiesException;

/**
 * This method sets the propety named <b>key</b> to the value value from the properties file used for the startup of the manager
 */
  public String setProperty(String key,String value) throws PropertiesException;

  /**
  * fetches the path of the directory containing log files
  */
  public String getLogDir() throws PropertiesException;

/**
 * get the root directory of jaltevio installation
 */
  public String getNCRoot();

  /**
   * This is a convience method that gets the parent directory of the given directory
   */
  public String getParentDir(String dir);

/**
 * This allows the properties to be explicitly reset.
 * For now, only the Properties managers are reset.  
 */
  public void resetStatus();

}
