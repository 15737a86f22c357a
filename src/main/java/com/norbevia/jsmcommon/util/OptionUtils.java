package com.norbevia.jsmcommon.util;

import com.norbevia.developer.schemas.bibus._3.Option;

import java.beans.Introspector;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds and combines the options of requests. An option is named by its getName() (an
 * enumeration of the bus); a name can also be given as constant URI
 * ".../enumerationName#value", e.g. "http://developer.norbevia.com/ceba/constants/monitorOptionEnum#writeHistory".
 */
public final class OptionUtils
{
	private OptionUtils()
	{
	}

	/**
	 * @return the options of a followed by those of b (either may be null)
	 */
	public static Option[] concatenateOptions(Option[] a, Option[] b)
	{
		if (a == null)
		{
			// When the other array is null, the non-null array itself is returned, not copied.
			// Both null gives null.
			return b;
		}
		if (b == null)
		{
			return a;
		}
		Option[] all = new Option[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/**
	 * @param name an enumeration value of the bus or a constant URI
	 * @return the first option of that name, null if there is none
	 */
	public static Option findFirstOptionWithNameEnum(Option[] options, Object name)
	{
		if (options != null)
		{
			for (int i = 0; i < options.length; i++)
			{
				// Null entries are skipped.
				if (options[i] != null && hasName(options[i], name))
				{
					return options[i];
				}
			}
		}
		return null;
	}

	/**
	 * @return true if the option has the name and a boolean value that is true
	 */
	public static boolean isTrue(Option option, String name)
	{
		if (option == null || !hasName(option, name))
		{
			return false;
		}
		// A boolean value may be exposed by isValue or by getValue. Any value that is not
		// Boolean.TRUE, including a non-boolean one, gives false.
		Object value = property(option, "isValue"); //$NON-NLS-1$
		if (value == null)
		{
			value = property(option, "getValue"); //$NON-NLS-1$
		}
		return Boolean.TRUE.equals(value);
	}

	/**
	 * The run options separator is an option of the bare base class: it separates the options of
	 * a task (before it) from the run options added for one run (after it).
	 *
	 * @return the index of the separator, options.length if there is none
	 */
	public static int idxRunOptionsSeparator(Option[] options)
	{
		// options must not be null. Only the first separator is found.
		for (int i = 0; i < options.length; i++)
		{
			// Exact class test: subclasses of Option are real options, and only a bare Option is
			// the separator.
			if (options[i] != null && options[i].getClass() == Option.class)
			{
				return i;
			}
		}
		return options.length;
	}

	/**
	 * @return the options without the run options separator(s)
	 */
	public static Option[] cleanupRunOptionsSeparator(Option[] options)
	{
		List<Option> kept = new ArrayList<Option>();
		for (int i = 0; i < options.length; i++)
		{
			// Null entries are kept. Every bare Option is removed, not only the first.
			if (options[i] == null || options[i].getClass() != Option.class)
			{
				kept.add(options[i]);
			}
		}
		return kept.toArray(new Option[kept.size()]);
	}

	private static boolean hasName(Option option, Object name)
	{
		Object optionName = property(option, "getName"); //$NON-NLS-1$
		// A missing name on either side never matches.
		if (optionName == null || name == null)
		{
			return false;
		}
		if (optionName.equals(name))
		{
			return true;
		}
		// A name that is not a String matches only by equals.
		if (!(name instanceof String))
		{
			return false;
		}
		String uri = (String) name;
		// The enumeration value's text comes from its getValue, or from toString if it has none.
		Object value = property(optionName, "getValue"); //$NON-NLS-1$
		String text = value == null ? optionName.toString() : value.toString();
		if (uri.equals(text))
		{
			return true;
		}
		// The decapitalized class name is the enumeration name. MonitorOptionEnum gives
		// "monitorOptionEnum", so ".../monitorOptionEnum#writeHistory" matches the value
		// writeHistory.
		String enumeration = Introspector.decapitalize(optionName.getClass().getSimpleName());
		return uri.endsWith("/" + enumeration + "#" + text); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the result of the object's public no-arg method of that name, null if it has none
	 */
	private static Object property(Object object, String getter)
	{
		try
		{
			// getMethod finds public methods only, inherited ones included. A getter that throws
			// gives null, the same as a missing one.
			Method m = object.getClass().getMethod(getter);
			return m.invoke(object);
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
		catch (IllegalAccessException e)
		{
			return null;
		}
		catch (InvocationTargetException e)
		{
			return null;
		}
	}
}
