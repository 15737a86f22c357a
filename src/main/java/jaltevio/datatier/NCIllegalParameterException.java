/*
 * A data-tier exception for illegal parameters. With no arguments it uses the
 * MSG_ILLEGAL_PARAM_EXCP code; the other constructors pass a code chosen by the caller, and
 * optional message arguments, on to DTException.
 */
package jaltevio.datatier;

import com.norbevia.jsmcommon.i18n.I18NCode;

public class NCIllegalParameterException extends DTException
{
	 static final long 				serialVersionUID		= (long)70009003;   

	    public NCIllegalParameterException()
	    {
	        super(	I18NCode.MSG_ILLEGAL_PARAM_EXCP);
	    }

	    /**
	     * 
	     * NCIllegalParameterException constructor
	     * @param inCode
	     */
	    public NCIllegalParameterException(	I18NCode 	inCode)
	    {
	        super(		inCode);
	    }
	    
	    /**
	     * @param code
	     * @param params
	     */
	    public NCIllegalParameterException(	I18NCode 	code, 
	                                			Object[] 	params)
	    {
	        super(		code, 
	                    params);
	    }
};
