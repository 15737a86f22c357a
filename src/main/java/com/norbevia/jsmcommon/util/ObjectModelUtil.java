package com.norbevia.jsmcommon.util;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.GuidProp;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.OptionArrayProp;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParameterValueArrayProp;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Building and reading objects of the content store's object model.
 */
public final class ObjectModelUtil
{
	/** The properties needed to check a user's permissions on an object and to run it. */
	public static final PropEnum[] PERMISSSION_PROPS = new PropEnum[] {
		PropEnum.searchPath, PropEnum.storeID, PropEnum.defaultName, PropEnum.objectClass,
		PropEnum.owner, PropEnum.permissions
	};

	/** A history search path names its event ID as "...[@eventID='ID']" (or with double quotes). */
	private static final Pattern EVENT_ID_IN_PATH = Pattern.compile("@eventID\\s*=\\s*(['\"])([^'\"]+)\\1"); //$NON-NLS-1$

	/** Severities from least to most severe. */
	private static final SeverityEnum[] SEVERITY_ORDER = new SeverityEnum[] {
		SeverityEnum.debug, SeverityEnum.info, SeverityEnum.warn, SeverityEnum.error, SeverityEnum.fatal
	};

	private ObjectModelUtil()
	{
	}

	/**
	 * @return the object at the path with the given properties, null if there is none the user can see
	 */
	public static BaseClass getBaseClass(ContentManagerServiceClientPort cmPort, SearchPathSingleObject path, PropEnum[] props)
		throws SDKClientException, EMFSecurityException
	{
		// The single path is queried as a multiple-object path and only the first result is used.
		// A null or empty result gives null.
		BaseClass[] objects = cmPort.query(new SearchPathMultipleObject(path.get_value()), props, new Sort[0], new QueryOptions());
		return getBaseClass(objects, 0);
	}

	/**
	 * @return the object at the index, null if the array is null or shorter
	 */
	public static BaseClass getBaseClass(BaseClass[] objects, int index)
	{
		// A negative index also gives null, and a null element comes back as null.
		return objects == null || index < 0 || index >= objects.length ? null : objects[index];
	}

	/**
	 * @return the search path storeID("id") of the object with the store ID
	 */
	public static SearchPathSingleObject getSearchPath(Guid storeId)
	{
		return getSearchPathFromGuid(storeId.get_value());
	}

	public static SearchPathSingleObject getSearchPathFromGuid(String storeId)
	{
		// The ID is inserted as given between double quotes, so "abc" gives storeID("abc").
		return new SearchPathSingleObject("storeID(\"" + storeId + "\")"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the event ID a history search path names (".../history[@eventID='ID']"), null if it names none
	 */
	public static String findEventIdFromHistoryPath(String path)
	{
		if (path == null)
		{
			return null;
		}
		// find, not matches: the first @eventID anywhere in the path counts. The back reference
		// requires the same closing quote, so "history[@eventID='42']" gives "42". The ID cannot
		// contain either quote.
		Matcher m = EVENT_ID_IN_PATH.matcher(path);
		return m.find() ? m.group(2) : null;
	}

	/**
	 * @return the value of the store ID property, null if it has none
	 */
	public static String getGuidPropValue(GuidProp prop)
	{
		return prop == null || prop.getValue() == null ? null : prop.getValue().get_value();
	}

	public static GuidProp makeGuidProp(String value)
	{
		GuidProp prop = new GuidProp();
		prop.setValue(new Guid(value));
		return prop;
	}

	public static StringProp makeStringProp(String value)
	{
		StringProp prop = new StringProp();
		prop.setValue(value);
		return prop;
	}

	public static OptionArrayProp makeOptionArrayProp(Option[] options)
	{
		OptionArrayProp prop = new OptionArrayProp();
		prop.setValue(options);
		return prop;
	}

	public static ParameterValueArrayProp makeParameterArrayProp(ParameterValue[] parameters)
	{
		ParameterValueArrayProp prop = new ParameterValueArrayProp();
		prop.setValue(parameters);
		return prop;
	}

	/**
	 * @return a parameter with one simple value, used and displayed as given
	 */
	public static ParameterValue makeParameterValue(String name, String value)
	{
		// Use and display hold the same string.
		SimpleParmValueItem item = new SimpleParmValueItem();
		item.setUse(value);
		item.setDisplay(value);
		ParameterValue parameter = new ParameterValue();
		parameter.setName(name);
		parameter.setValue(new ParmValueItem[] { item });
		return parameter;
	}

	/**
	 * @return the parameters of both, those of the second replacing those of the first with the same name
	 */
	public static ParameterValue[] mergeParameters(ParameterValue[] first, ParameterValue[] second)
	{
		List<ParameterValue> merged = new ArrayList<ParameterValue>();
		if (first != null)
		{
			for (int i = 0; i < first.length; i++)
			{
				// Null entries of either array are dropped.
				if (first[i] != null)
				{
					merged.add(first[i]);
				}
			}
		}
		if (second != null)
		{
			for (int i = 0; i < second.length; i++)
			{
				if (second[i] == null)
				{
					continue;
				}
				// Only the first earlier parameter with the same name is removed, and the
				// replacement goes to the end. For example, [a=1, b=2] merged with [a=3] gives
				// [b=2, a=3]. Parameters with a null name are never replaced.
				for (int j = 0; j < merged.size(); j++)
				{
					if (merged.get(j).getName() != null && merged.get(j).getName().equals(second[i].getName()))
					{
						merged.remove(j);
						break;
					}
				}
				merged.add(second[i]);
			}
		}
		return merged.toArray(new ParameterValue[merged.size()]);
	}

	/**
	 * @return negative, zero or positive as the first severity is less, as or more severe than the
	 *         second; null is less severe than any severity
	 */
	public static int compareSeverity(SeverityEnum first, SeverityEnum second)
	{
		// Ranks run from -1 to 4, so the subtraction cannot overflow. A severity not in the order,
		// or null, ranks -1, below debug.
		return rank(first) - rank(second);
	}

	private static int rank(SeverityEnum severity)
	{
		for (int i = 0; i < SEVERITY_ORDER.length; i++)
		{
			// The constant is the receiver, so a null severity just fails to match.
			if (SEVERITY_ORDER[i].equals(severity))
			{
				return i;
			}
		}
		return -1;
	}
}
