package jaltevio.persist;

import com.norbevia.jsmcommon.i18n.I18NCode;

import jaltevio.exceptions.PersistException;

/**
 * It means

<li>A recieved object has no reference between the entities.<p>
Therefore you have', say, two pooled and available beans and can't tell
which had context and therefore can't pass it along to this one which has none.
 */
public class ObjectsLinkException extends PersistException {

  /**
   * Bean Version
   */
  static final long serialVersionUID = 70009003L;

  /**
   * The two entity names become the parameters of the LINK_EXCP message, in the order given.
   */
  public ObjectsLinkException(String oneEntity,String theOther, Throwable ex) {
    super(I18NCode.LINK_EXCP, new String[] {oneEntity,theOther});
  }
}
