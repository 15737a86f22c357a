/*
 * Builds two lookups from the type list of NCObjectTypeMapping: one from local class name to
 * object type, and one from object type to a holder of class names. getObjectType resolves an
 * object's runtime class name through the first lookup and falls back to UNKNOWN. It then folds
 * the yearly, monthly, weekly, daily and fixed-interval schedule types into SCHEDULE.
 * getLocalClassName and getRemoteClassName read the second lookup and return null for a type it
 * lacks. getObjectTypes reads a subtype and type pair for an object id from the object catalogue
 * table. Both maps are filled in the constructor, and no other shown code writes to them.
 */
package jaltevio.datatier.base;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.objectid.NCObjectIdUtil;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import jaltevio.datatier.DTException;
import jaltevio.datatier.NCObjectNotFoundException;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.NCObjectTypeMapping;
import jaltevio.logictier.base.INCBaseObjectConsumer;

/**
 * Caches the mapping between class names and object types
 */
public final class ObjectTypeHelper
{
	/**
	 * Keyed by fully qualified local class name; only non-null, non-empty names are added, so any
	 * other class resolves to UNKNOWN.
	 */
	private Map m_classesNamesMap = null;
	/**
	 * Keyed by object type; every non-null type from the mapping gets an entry, even one whose
	 * local name is null or empty.
	 */
	private Map m_objectTypesMap = null;


	/**
	 * Constructor
	 */
	public ObjectTypeHelper()
	{
		m_classesNamesMap = new HashMap(40);
		m_objectTypesMap = new HashMap(40);
		// Must follow the two allocations above, because populateMaps clears and writes both maps.
		populateMaps();
	}


	/**
	 * getClass().getName() gives the runtime class, so a subclass not registered under its own
	 * name yields UNKNOWN, not its parent's type.
	 */
	public NCObjectType getObjectType(INCBaseObjectConsumer ncObject)
		throws DTException
	{
		// Determine type based on the class name
		Map namesMap = getClassNamesMap();  
		Class ncClass = ncObject.getClass();
		String className = ncClass.getName();

		NCObjectType type = NCObjectType.UNKNOWN;
		if ( namesMap.containsKey(className) )
			type = (NCObjectType)namesMap.get(className);

		type = checkObjectType(type);
		return type;
	}


	public String getRemoteClassName(NCObjectType objectType)
	{
		String result = null;
		IClassNames classNames = (IClassNames)getObjectTypesMap().get(objectType);
		if (classNames != null)
			result = classNames.getRemoteName();

		return result;
	}


	public String getLocalClassName(NCObjectType objectType)
	{
		String result = null;
		IClassNames classNames = (IClassNames)getObjectTypesMap().get(objectType);
		if (classNames != null)
			result = classNames.getLocalName();

		return result;
	}


	public NCObjectType[] getObjectTypes(Connection connection, NCObjectId objId)
		throws NCObjectNotFoundException
	{
		// Element 0 receives column 1 (SUBTYPE) and element 1 receives column 2 (TYPE); a null id
		// returns both as UNKNOWN without using the connection.
		NCObjectType[] result = { NCObjectType.UNKNOWN, NCObjectType.UNKNOWN };

		if (objId == null)
			return result;

		String sqlStr = "SELECT SUBTYPE, TYPE FROM NC_OBJECTCATALOGUE WHERE PK_OID = " +
			NCObjectIdUtil.instance().getSqlString(objId);

		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = connection.createStatement();
			// Only the first row is read, so one row is enough.
			stmt.setMaxRows(1);
			rs = stmt.executeQuery(sqlStr);
			if (rs.next())
			{
				result[0] = NCObjectType.valueOf(rs, 1);
				result[1] = NCObjectType.valueOf(rs, 2);
			}
			else
			{
				// A missing row is reported as not found with no cause; an SQLException below is
				// reported the same way but keeps the cause.
				throw new NCObjectNotFoundException(NCObjectType.UNKNOWN.toString(), objId.toString(), null);
			}
		}
		catch (SQLException ex)
		{
			throw new NCObjectNotFoundException(NCObjectType.UNKNOWN.toString(), objId.toString(), ex);
		}
		finally
		{
			// Close failures are only logged, so they never replace the returned pair or a
			// not-found exception already in flight.
			try
			{
				if (rs != null)
					rs.close();

				if (stmt != null)
					stmt.close();
			}
			catch (SQLException ex)
			{
				SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
				SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_CLOSE_RESOURCES);
			}
		}

		return result;
	}


	private Map getClassNamesMap()
	{
		return m_classesNamesMap;
	}


	private Map getObjectTypesMap()
	{
		return m_objectTypesMap;
	}


	private void populateMaps()
	{
		// Clearing first means a repeated call rebuilds both maps rather than merging into old
		// entries.
		m_classesNamesMap.clear();
		m_objectTypesMap.clear();

		NCObjectTypeMapping tm = NCObjectTypeMapping.instance();
		NCObjectType[] types = tm.getTypes();

		NCObjectType objectType = null;
		String localName = null;
		String remoteName = null;
		IClassNames classNames = null;

		for (int counter = 0; counter < types.length; counter++)
		{
			objectType = types[counter];

			// Null slots in the type array are skipped, so neither map gets a null key.
			if (objectType != null)
			{
				// populating m_classesNamesMap (map type <localName, objectType>)
				localName = tm.getLocalClassName(objectType);
				if (localName != null && localName.length() > 0)
				{
					m_classesNamesMap.put(localName, objectType);
				}

				// populating m_objectTypesMap (map type <objectType, classNames>)
				classNames = new ClassNamesImpl(localName, remoteName);
				m_objectTypesMap.put(objectType, (IClassNames)classNames);
			}
		}
	}


	private NCObjectType checkObjectType(NCObjectType type)
	{
		// For example, a class registered as WEEKLY_SCHEDULE is reported as SCHEDULE; every other
		// type, including UNKNOWN, passes through unchanged.
		if (type.equals(NCObjectType.YEARLY_SCHEDULE)				||
			type.equals(NCObjectType.MONTHLY_SCHEDULE)				||
			type.equals(NCObjectType.WEEKLY_SCHEDULE)				||
			type.equals(NCObjectType.DAILY_SCHEDULE)				||
			type.equals(NCObjectType.FIXED_INTERVAL_SCHEDULE))
		{
			type = NCObjectType.SCHEDULE;
		}
		return type;
	}


	//----------------------------------------------------------------------
	//---------------------- Inner classes ---------------------------------

	interface IClassNames
	{
		String getLocalName();
		String getRemoteName();
	}


	/**
	 * IClassNames holder
	 */
	class ClassNamesImpl implements IClassNames
	{
		private String m_localName = null;
		private String m_remoteName = null;


		ClassNamesImpl(String localName, String remoteName)
		{
			m_localName = localName;
			m_remoteName = remoteName;
		}


		/* (non-Javadoc)
		 * @see jaltevio.datatier.base.ObjectTypeHelper.IClassNames#getLocalName()
		 */
		public String getLocalName() { return m_localName; }


		/* (non-Javadoc)
		 * @see jaltevio.datatier.base.ObjectTypeHelper.IClassNames#getRemoteName()
		 */
		public String getRemoteName() { return m_remoteName; }
	}
	
} // End of ObjectTypeHelper class
