/*
 * Unchecked startup failure that carries a numeric error code along with its message.
 */
package jaltevio.starter;

public final class StartupException extends RuntimeException {
	private int m_errorCode;
	
	private StartupException()
	{
		
	}
	public StartupException(String msg, int errorCode)
	{
		super(msg);
		m_errorCode = errorCode;
	}
	public int getErrorCode()
	{
		return m_errorCode;
	}
}
