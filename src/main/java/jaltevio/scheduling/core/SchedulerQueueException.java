/*
 * Signals a failed scheduler queue operation, carrying an I18N code plus optional message
 * parameters and a nested localizable cause, each passed unchanged to LocalizableException;
 * Scheduler logs it in add and retries runTasks after 15 seconds.
 */
package jaltevio.scheduling.core;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class SchedulerQueueException extends LocalizableException
{
	public SchedulerQueueException(I18NCode inCode)
	{
		super(inCode);
	}

	public SchedulerQueueException(I18NCode inCode, LocalizableException inNestedException)
	{
		super(inCode, inNestedException);
	}
	
	public SchedulerQueueException(I18NCode inCode, Object[] inMessageParameters)
	{	
		super(inCode, inMessageParameters);
	}
	
	public SchedulerQueueException(I18NCode inCode, Object[] inMessageParameters, LocalizableException inNestedException)
	{
		super(inCode, inMessageParameters, inNestedException);
	}
}
