/*
 * A repository-level subclass of DTException. Its four constructors mirror the parent's, passing
 * the message code, optional arguments and an optional nested LocalizableException straight
 * through.
 */
package jaltevio.datatier;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class SQLRepositoryException
    extends  DTException {
	
    static final long             serialVersionUID = (long) 70009003;
    public SQLRepositoryException (I18NCode code )
	{
		super (code );
	}
    public SQLRepositoryException (I18NCode code , LocalizableException  nested)
    {
        super (code, nested );
    }

    public SQLRepositoryException (I18NCode code , Object [] args )
    {
        super (code, args);
    }
    public SQLRepositoryException (I18NCode code , Object [] args, LocalizableException  nested)
    {
        super (code, args, nested);
    }

};
