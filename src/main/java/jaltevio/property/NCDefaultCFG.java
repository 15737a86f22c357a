/*
 * Builds a fixed table of fallback configuration values when the object is created. Callers read
 * them either as the whole Properties object or one key at a time. The table holds two channel
 * polling intervals, a retry count, a connection file name, and relative paths for the locale
 * directory, temp directory and four XSL templates.
 */
package jaltevio.property;

import com.norbevia.jsmcommon.property.PropertiesException;

import java.util.Properties;

public class NCDefaultCFG {
  private Properties mProperties;

  private static final String SERVER_UP_INTERVAL = "channel.server_up_polling_interval";
  private static final String SERVER_DOWN_INTERVAL = "channel.server_down_polling_interval";
  private static final String mRetry = "channel.retry";

  private static final String TEMP = "temp";
  private static final String mFileNameKey = "connection.file";
  private static final String LOCALE_DIR = "localisation_dir";
  /*
  * The XSL templates used in XML formating
  */
  private static final String REQUEST_XSL = "request.xsl";
  private static final String RESPONSE_XSL = "response.xsl";

  private static final String CMREQUEST_XSL = "cmrequest.xsl";
  private static final String CMRESPONSE_XSL = "cmresponse.xsl";

  public NCDefaultCFG() {
    mProperties = new Properties();
    // Every value is stored as a string, so callers must parse numeric entries such as the
    // intervals and retry count themselves.
    mProperties.put(SERVER_UP_INTERVAL,"120");
    mProperties.put(SERVER_DOWN_INTERVAL,"120");
    mProperties.put(mRetry,"0");
    mProperties.put(mFileNameKey, "ms_connection.conf");
    mProperties.put(LOCALE_DIR, "../sds/conf/locale");
    mProperties.put(TEMP,"../temp");
    mProperties.put(REQUEST_XSL, "../sds/conf/request.xsl");
    mProperties.put(RESPONSE_XSL, "../sds/conf/response.xsl");
    mProperties.put(CMREQUEST_XSL, "../sds/conf/cmrequest.xsl");
    mProperties.put(CMRESPONSE_XSL, "../sds/conf/cmresponse.xsl");
  }
  
  /**
   * This returns the live table, not a copy, so any change a caller makes is seen by later
   * getProperty calls on this object.
   */
  public Properties getProperties() {
    return mProperties;
  }
  
  /**
   * Returns null for any key the constructor did not set.
   */
  public String getProperty(String NCproperty) throws PropertiesException {
    return mProperties.getProperty(NCproperty);
  }
}
