package com.norbevia.jsmcommon.util;

/**
 * Checks of arguments and states that must hold; a failed check is a programming error.
 */
public final class Validate
{
	private Validate()
	{
	}

	/**
	 * @throws IllegalArgumentException if the condition is false
	 */
	public static void isTrue(boolean condition)
	{
		if (!condition)
		{
			// The message is fixed; the stack trace shows which check failed.
			throw new IllegalArgumentException("The validated expression is false"); //$NON-NLS-1$
		}
	}

	/**
	 * @throws IllegalArgumentException if the object is null
	 */
	public static void notNull(Object object)
	{
		if (object == null)
		{
			throw new IllegalArgumentException("The validated object is null"); //$NON-NLS-1$
		}
	}

	/**
	 * @throws IllegalStateException if the condition is false
	 */
	public static void stateIsTrue(boolean condition)
	{
		// A bad state throws IllegalStateException, not IllegalArgumentException, so callers can
		// tell it from a bad argument.
		if (!condition)
		{
			throw new IllegalStateException("The validated state is false"); //$NON-NLS-1$
		}
	}
}
