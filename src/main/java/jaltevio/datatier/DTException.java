/*
 * A localized data-tier exception. Its four constructors pass an I18NCode key, optional message
 * arguments and an optional nested LocalizableException unchanged to the base class.
 */
package jaltevio.datatier;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class DTException
    extends  LocalizableException
    

{
	public DTException (I18NCode key )
	{
		super (key );
	}
    public DTException (I18NCode key , LocalizableException nested )
    {
        super (key , nested);
    }

    public DTException (I18NCode key ,  Object [] args )
    {
        super (key ,  args );
    }
    public DTException (I18NCode key , Object [] args, LocalizableException nested )
    {
        super (key , args, nested);
    }
	
};
