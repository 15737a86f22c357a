package jaltevio.property;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.IBaseConfig;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.io.File;
import java.util.Properties;

import jaltevio.debug.Debug;

/**
 * PropertiesManagerImpl.java
 * implementation of the IPropertiesManager interface
 */
public final class PropertiesManagerImpl implements IPropertiesManager {
  /**
   * Both separators are searched, so getParentDir handles Windows and Unix paths, even mixed in
   * one string.
   */
  public final static String PATH_SEPARATORS[] = {"\\", "/"};

  private String m_rootDir;
  private String m_logDir;
  /**
   * True only when jaltevio.server_dir is set and non-empty. It decides whether read failures fall
   * back to NCDefaultCFG.
   */
  private boolean server_found = false;
// Properties manager chosen in the constructor
  private IBaseConfig m_propMan = null;

// Default configuration, created lazily when the server properties cannot be read
  private NCDefaultCFG config = null;

/**
 * This constructor senses which properties manager to create
 */
  public PropertiesManagerImpl() throws PropertiesException{
//determine if there is a server directory set and then allocate
//the server property manager
  String theStr = System.getProperty(NC_SERVER_PATH);
  if(theStr != null && theStr.length() > 0 ){
  m_propMan = new ServerPropertiesManager();
//a server falls back to the default configuration when its properties are missing
  server_found = true;
  }

  // This is checked after the server path, so when both are set the repository admin manager
  // replaces the server one. server_found stays true, so defaults still apply.
  theStr = System.getProperty(NC_REPOSITORY_ADMIN_PATH);
  if(theStr != null && theStr.length() > 0 ) {
    m_propMan = new RepositoryAdminPropertiesManager();
  }

  // With neither property set, construction fails rather than yield a manager with no backing
  // store.
  if (m_propMan == null){
//browser client error case
  AuditProperties ap = AuditPropUtil.doProps(this.getClass(),"Warning");
  SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR,I18NCode.OTH_PROPS_ERROR,ap
    );
    throw new PropertiesException(I18NCode.OTH_PROPS_ERROR);
  }
//try working out where this thing is running
  String test = getParentDir(System.getProperty("user.dir"));

  // The root is the parent of the working directory, e.g. user.dir "/opt/app/bin" gives
  // "/opt/app/".
  m_rootDir = test+File.separator;
    if (Debug.debug) {
      System.out.println("Using base directory: "+m_rootDir);
    }
    String logDirString = m_rootDir +BALTIC_LOGGING_DESTINATION;
    File testLogDir = new File(logDirString);
    // "/opt/app/logs" is used only if it exists as a directory; the "/opt/app/log" fallback is not
    // checked.
    if(testLogDir.exists() && testLogDir.isDirectory()){
    m_logDir = logDirString;
    }else{
    m_logDir = m_rootDir + "log";
    }
  }

  /**
   * This is a convience method that gets the parent directory of the given directory
   */
public String getParentDir(String path) {
  String test=null;
  int currentIndex = -1;
  int maxIndex = -1;

//remove the trailing / to play nice
  if(path.endsWith("/") || path.endsWith("\\")){
    // Only one trailing separator is removed, so "/a/b/" yields "/a", the same as "/a/b".
    test = path.substring(0,path.length() -1);
  }else{
    test = path;
  }

//trim from the last seperator
  for(int index = 0; index < PATH_SEPARATORS.length; index++){
    currentIndex = test.lastIndexOf(PATH_SEPARATORS[index]);
    maxIndex = java.lang.Math.max(maxIndex,currentIndex);
  }
  // No separator, or only one at index 0, gives "..", so "a", "/a" and "" all return "..". A null
  // path throws NullPointerException.
  if(maxIndex <= 0){
    test = "..";
  }else{
    test = test.substring(0,maxIndex);
  }
  return test;
}

  /**
   * This does a bare writing out of the properties.
   */ 
  public void storeProperties(String filename, Properties props) throws PropertiesException{
    // Writes get no default fallback, even on a server.
    if(m_propMan != null){
      m_propMan.storeProperties(filename, props);
    }else{
//browser client error case
    String theErrMsg = "PropertiesManagerImpl.storeProperties: The properties manager was null";
    AuditProperties ap = AuditPropUtil.doProps(this.getClass(),"Warning");
    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR,I18NCode.OTH_PROPS_ERROR,ap
      );
      throw new PropertiesException(I18NCode.OTH_PROPS_ERROR);
    }
  }


/**
 * this method loads the properties file - passed in name - through the properties manager
 */
  public Properties getProperties(String filename) throws PropertiesException{
    Properties props = null;
    if(m_propMan != null){
      try{
        // Read failures fall back only on a server, and the defaults come back whatever filename
        // was asked for. The NCDefaultCFG is built once and its Properties instance is shared.
        props = m_propMan.getProperties(filename);
      }catch (PropertiesException ne){
//if the props can't be read on a server, use the default cfg
        if(server_found)
        {
        if(config == null)
        {
           config = new NCDefaultCFG();
        }
        props = config.getProperties();
        }else{
           throw ne;
        }
      }
    }else{
//browser client error case
    String theErrMsg = "PropertiesManagerImpl.getProperty: no manager is defined";
    AuditProperties ap = AuditPropUtil.doProps(this.getClass(),"Warning");
    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR,I18NCode.MSG_FAILED_TO_READ_PROPERTIES
      ,ap
      );
      throw new PropertiesException(I18NCode.MSG_FAILED_TO_READ_PROPERTIES);
    }
    return props;
  }

  public String getProperty(String key) throws PropertiesException
  {
    String prop = null;
    if(m_propMan != null){
      try{
        prop = m_propMan.getProperty(key);
      }catch(PropertiesException ex){
          // Outside a server the failure propagates. On a server, a key missing from the defaults
          // returns null rather than throwing.
          if(!server_found)
          {
            throw ex;
          }
          if(config == null)
          {      
             config = new NCDefaultCFG();
          } 
          prop = config.getProperty(key);
      }
    }
    else{
      if(!server_found)
      {
//browser client error case
      String theErrMsg = "PropertiesManagerImpl.getProperty: no manager is defined";
      AuditProperties ap = AuditPropUtil.doProps(this.getClass(),"Warning");
      SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR,I18NCode.MSG_CONFIG_PROPERTY_EXCP
        ,new String[] {key},ap
        );
        throw new PropertiesException(I18NCode.MSG_CONFIG_PROPERTY_EXCP,new Object[]{key});
      }
      if(config == null)
      {
         config = new NCDefaultCFG();
      }
      prop = config.getProperty(key); 
    }
    return prop;
  }

  public String setProperty(String key,String value)throws PropertiesException{
    String ret_value = null;
    if(m_propMan != null){
      ret_value = m_propMan.setProperty(key,value);
    }else{
//browser client error case
    String theErrMsg = "PropertiesManagerImpl.setProperty: no manager is defined";
    AuditProperties ap = AuditPropUtil.doProps(this.getClass(),"Warning");
    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR,I18NCode.OTH_PROPS_ERROR,ap);
      throw new PropertiesException(I18NCode.OTH_PROPS_ERROR);
    }
    return ret_value;
  }
  
  public String getLogDir() throws PropertiesException{
    return m_logDir;
  }

  public String getNCRoot(){
    return m_rootDir;
  }

  /**
   * The cached NCDefaultCFG is kept, so defaults built before a reset stay in use.
   */
  public void resetStatus(){
    if(m_propMan != null){
      m_propMan.resetStatus();
    }
  }

  public static void main(String[] args){
    IPropertiesManager propsMan = null;
    String server = System.getProperty(NC_SERVER_PATH);
    String admin = System.getProperty(NC_ADMIN_PATH);
    String gui = System.getProperty(NC_CLIENT_PATH);
    Properties theProps = null;

    try{
      propsMan = new PropertiesManagerImpl();
      // Presence is enough here, even with an empty value, whereas the constructor needs a
      // non-empty path. Server wins over admin, and admin over client.
      if(server != null){
        theProps = propsMan.getProperties(IPropertiesManager.SERVER_PROPS_FILE);
        System.out.println("Using the server properties file:"+IPropertiesManager.SERVER_PROPS_FILE);
      }else if(admin != null){
        theProps = propsMan.getProperties(IPropertiesManager.ADMIN_PROPS_FILE);
        System.out.println("Using the admin properties file:"+IPropertiesManager.ADMIN_PROPS_FILE);
      }else if(gui != null){
        theProps = propsMan.getProperties(IPropertiesManager.CLIENT_PROPS_FILE);
        System.out.println("Using the client properties file:"+IPropertiesManager.CLIENT_PROPS_FILE);
      }
      if(theProps != null ){
// 	let the world know
        theProps.list(System.out);
      }else{
        System.out.println("No properties set in the VM parameters");
      }
    }catch(PropertiesException ex){
      // Only a server run falls back to printing the defaults; other failures print the stack
      // trace.
      if(server != null){
        try{
          NCDefaultCFG config = new NCDefaultCFG();
          theProps = config.getProperties();
          System.out.println("Using the default CFG properties file");
          if(theProps != null)
          {
          theProps.list(System.out);
          }
        }catch(Exception ex2){
          ex2.printStackTrace();
        }
      }else{
        ex.printStackTrace();
      }
    }
  }

}
