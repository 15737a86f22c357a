package jaltevio.datatier;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class NCObjectStoreException extends DTException 
{
    static final long             serialVersionUID = (long) 70009003;

    /**
     * Constructor NCObjectStoreException
     *
     *
     * @param type
     * @param ID
     */
    public NCObjectStoreException(String type, String ID) {
        // The message arguments are the type and then the ID, in that order.
        super(I18NCode.MSG_OBJ_STORE_EXCP, new Object[] {type, ID});
    }

	/**
	 * The NCObjectStoreException constructor
	 *
	 * @param type Description of the Parameter
	 * @param ID Description of the Parameter
	 * @param ex Description of the Parameter
	 */
    public NCObjectStoreException(String type, String ID, LocalizableException ex) {
        // The nested cause must be a LocalizableException. Other throwables cannot be chained
        // through this constructor.
        super(I18NCode.MSG_OBJ_STORE_EXCP, new Object[] {type, ID}, ex);
	}	
    

	
};
