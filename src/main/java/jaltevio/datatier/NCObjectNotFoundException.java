/*
 * A not-found data-tier exception whose two message arguments are the type and the ID of the
 * object.
 */
package jaltevio.datatier;

import com.norbevia.jsmcommon.i18n.I18NCode;

public class NCObjectNotFoundException extends DTException 
{
	 static final long 				serialVersionUID		= (long)70009003;   
	    
	    public NCObjectNotFoundException(String type, String ID, Throwable e)
	    {
	        super ( I18NCode.MSG_OBJ_NOTFOUND_EXCP, new Object[]{type,ID});
	    }
		
};
