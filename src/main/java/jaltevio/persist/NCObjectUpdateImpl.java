package jaltevio.persist;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import jaltevio.exceptions.LogictierException;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCBaseObject;

/**
 * Basically strip alerting from an object an stick it into a struct
 * <br>NOTE: this is not so nice but neccesary at the moment to perform object locking and swapping.
 * <br>NOTE: Can now do without this, and now should get EBCTX object from the applicationcontroller and then just update it.
 * <br>NOTE: *** A UPDATESTAMP DOES NOT MEAN THE OBJECT IS UP TO DATE - YOU NEED TO COMPARE NCID ***
 */
public class NCObjectUpdateImpl implements INCObjectUpdate {

  /**
   * Bean Version
   */
  static final long serialVersionUID = 70009003L;

  private INCBaseObject m_localCopy;
  /**
   * The id is captured when setObject runs. isUpToDate compares this stored id, not whatever the
   * wrapped object reports later.
   */
  private NCObjectId m_ref;
  private int m_updateCount;
  private NCObjectType m_objType;

  ///////
  // Constructor section
  /////
  public NCObjectUpdateImpl(INCBaseObject aNCObject, NCObjectType objType, int updateStamp)
          throws LogictierException {
    // Both null checks log and throw the same code, so the exception alone does not say which
    // argument was missing.
    if (objType == null) {
      SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_OBJECT_IS_NULL);
      throw new LogictierException(I18NCode.MSG_OBJECT_IS_NULL);
    }

    if (aNCObject == null) {
      SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_OBJECT_IS_NULL);
      throw new LogictierException(I18NCode.MSG_OBJECT_IS_NULL);
    }

    // setObject calls getNCObjectId on its argument, so the null check above must come first to
    // raise LogictierException instead of a NullPointerException.
    setObject(aNCObject);
    setObjectType(objType);
    setStamp(updateStamp);
  }

  /////////////
  // Section for INCObjectUpdate interface Methods.
  ///////////
  public void setObject(INCBaseObject aBase) {
    m_localCopy = aBase;
    m_ref = aBase.getNCObjectId();
  }

  public INCBaseObject getObject() {
    return m_localCopy;
  }

  ////////////////////
  // Section used to access stamp values, as well as changing them.
  ///////////////////
  protected void setStamp(int stamp) {
    m_updateCount = stamp;
  }

  public int getStamp() {
    return m_updateCount;
  }

  private NCObjectId getNCRef() {
    return m_ref;
  }

  /**
   * Returns the underlying objectWrappers type
   */
  public NCObjectType getObjectType() {
    return m_objType;
  }
  
  private void setObjectType(NCObjectType objectType) {
    m_objType = objectType;
  }
  ///////////////
  // Section used internally to compare updates
  //////////// 
  public boolean isUpToDate(NCObjectUpdateImpl theirCopy) {
    int yourStamp = theirCopy.getStamp();
    int myStamp = this.getStamp();

    NCObjectId yourOid = theirCopy.getNCRef();

    // A stamp match counts only for the same object id. A null theirCopy throws
    // NullPointerException.
    if (!(m_ref.equals(yourOid))) {
      return false;
    }

    // This tests equality, not order: stamps 4 and 4 give true, and 4 and 5 give false whichever
    // side is higher.
    if ((myStamp) == (yourStamp)) {
      return true;
    } else {
      return false;
    }
  }
}
