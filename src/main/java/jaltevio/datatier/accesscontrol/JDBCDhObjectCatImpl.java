package jaltevio.datatier.accesscontrol;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.props.JDBCConnectionProperties;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.objectid.NCObjectIdUtil;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

import jaltevio.accesscontrol.CMVersion;
import jaltevio.datatier.DTException;
import jaltevio.datatier.NCObjectNotFoundException;
import jaltevio.datatier.helperoptions.HelperOption;
import jaltevio.debug.Debug;
import jaltevio.exceptions.LogictierException;
import jaltevio.exceptions.NCException;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.NCObjectTypeException;
import jaltevio.logictier.base.INCBaseObject;
import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.logictier.base.INCFeatherWeight;
import jaltevio.logictier.base.NCFeatherWeightImpl;
import jaltevio.persist.INCObjectUpdate;
import jaltevio.persist.NCObjectUpdateImpl;

/**
 * Data access for the NC_OBJECTCATALOGUE table. Every method works on a connection owned by the
 * caller. Each one closes only the statement and result set it opens, never the connection.
 */
final public class JDBCDhObjectCatImpl implements IJDBCDhObjectCat {

	/**
	 * The trailing space is part of the value. It separates the table name from the SQL text
	 * appended after it, and it also shows up in the error parameters built from this constant.
	 */
	public final static String T_OBJECTCAT = "NC_OBJECTCATALOGUE ";

	public static final String C_OBJECT_ID = "PK_OID";
	private static final String C_NAME = "NAME";
	private static final String C_DESCRIPTION = "DESCRIPTION";
	private static final String C_TYPE = "TYPE";
	private static final String C_SUBTYPE = "SUBTYPE";
	private static final String C_MODCOUNT = "MODCOUNT";
	private static final String C_CM_VERSION = "CM_VERSION";

	private static final String K_SELECT = "SELECT ";
	private static final String K_FROM = " FROM ";
	private static final String K_WHERE = " WHERE ";
	private static final String K_INSERT = "INSERT INTO ";
	private static final String K_VALUES = "VALUES (";
	private static final String K_UPDATE = "UPDATE ";
	private static final String K_SET = " SET ";
	private static final String K_DELETE = "DELETE FROM ";
	private static final String K_LIKE = " LIKE ";
	private static final String K_AND = " AND ";

	/**
	 *  Updates name, description and CM version of an existing object in the catalog.
	 *
	 *
	 * @param  conn  a connection to the datastore
	 * @param  objUpdate The update wrapper for an object which should be stored 
	 * @param  user    the user which issued the store request
	 * @return the stamp of the update wrapper
	 */

	@Override
	public int store(Connection conn, INCObjectUpdate objUpdate, Principal user) throws DTException {
		// Only NAME, DESCRIPTION and CM_VERSION are written. MODCOUNT is left untouched, so the
		// stamp has to be advanced separately through incrementNorbeviaStampByOid.
		String sql =
			K_UPDATE
				+ T_OBJECTCAT
				+ K_SET
				+ C_NAME
				+ " =  ?, "
				+ C_DESCRIPTION
				+ " =  ?, "
				+ C_CM_VERSION
				+ " =  ?"
				+ K_WHERE
				+ C_OBJECT_ID
				+ " = ?";
		int rowsAffected = -1;
		PreparedStatement ps = null;
		NCObjectId object_id = null;
		int stamp;
		try {
			ps = conn.prepareStatement(sql);
			INCBaseObject object = objUpdate.getObject();
			object_id = object.getNCObjectId();
			// A null id is rejected before any value is bound. The statement is already prepared
			// at this point, so the finally block still has to close it.
			if (object_id == null) {
				throw new DTException(I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR, new Object[] { "null", T_OBJECTCAT });
			}
			String s_name = object.getName();
			String s_desc = object.getDescription();
			ps.setString(1, s_name);
			ps.setString(2, s_desc);
			object.getCMVersion().setIntoStatement(ps, 3);
			NCObjectIdUtil.instance().setIntoStatement(object_id, 4, ps);

			// The stamp is taken from the update wrapper, not read from the table. The row's
			// MODCOUNT is not compared here.
			stamp = objUpdate.getStamp();
			rowsAffected = ps.executeUpdate();
			// Zero rows means no catalogue entry has this id. Any count other than exactly one is
			// logged and raised as an update error.
			if (rowsAffected != 1) {
				SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
					SDSLevel.ERROR,
					I18NCode.SQL_UPDATE_OBJECT_IN_TABLE_ERROR,
					new String[] { objUpdate.getObjectType().toString(), T_OBJECTCAT });

				throw new DTException(
					I18NCode.SQL_UPDATE_OBJECT_IN_TABLE_ERROR,
					new Object[] { objUpdate.getObjectType(), T_OBJECTCAT });
			}
		} catch (SQLException sqle) {
			// A driver failure carries no object type in the message, only UNKNOWN. The
			// SQLException itself is not passed on.
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
				SDSLevel.ERROR,
				I18NCode.SQL_UPDATE_OBJECT_IN_TABLE_ERROR,
				new String[] { NCObjectType.UNKNOWN.toString(), T_OBJECTCAT });
			throw new DTException(
				I18NCode.SQL_UPDATE_OBJECT_IN_TABLE_ERROR,
				new Object[] { NCObjectType.UNKNOWN, T_OBJECTCAT });

		} finally {
			closeSQLResources(ps, null, null);
		}
		return stamp++;
	}

	/**
	 * Increments the Norbevia stamp of an object if it still has the given stamp.
	 * @param conn connection to datastore
	 * @param oid  NCObjectId of the object
	 * @param stamp the expected current stamp
	 * @return the incremented stamp
	 * @throws NCObjectNotFoundException
	 */

	@Override
	public int incrementNorbeviaStampByOid(Connection conn, NCObjectId oid, int stamp) throws NCObjectNotFoundException {
		// This is an optimistic check. The row only changes if both the id and the current
		// MODCOUNT match. For example, with stamp 4 the row goes from 4 to 5 and 5 is returned. If
		// the row is already at 5, no row matches.
		String sql =
			K_UPDATE
				+ T_OBJECTCAT
				+ K_SET
				+ C_MODCOUNT
				+ " = "
				+ C_MODCOUNT
				+ " + 1 "
				+ K_WHERE
				+ "("
				+ C_OBJECT_ID
				+ "= ?"
				+ K_AND
				+ C_MODCOUNT
				+ "= ?)";
		PreparedStatement ps = null;
		int rowsAffected = -1;
		try {
			ps = conn.prepareStatement(sql);
			NCObjectIdUtil.instance().setIntoStatement(oid, 1, ps);
			ps.setInt(2, stamp);

			rowsAffected = ps.executeUpdate();
			// A stale stamp and a missing object both give zero rows. Both are reported the same
			// way, as NCObjectNotFoundException.
			if (rowsAffected != 1) {
				throw new NCObjectNotFoundException("NCObjectId", NCObjectIdUtil.instance().getSqlString(oid), null);
			}
		} catch (SQLException sqle) {
			// SQL failures are also reported as not-found, so callers cannot tell them apart from
			// a stale stamp.
			throw new NCObjectNotFoundException("NCObjectId", NCObjectIdUtil.instance().getSqlString(oid), null);
		} finally {
			closeSQLResources(ps, null, null);
		}
		// This mirrors the database increment, so the value returned equals the new MODCOUNT of
		// the row.
		stamp++;
		return stamp;
	}

	/**
	 *  Stores a new object which was not hit by a update or delete request yet.
	 *  The object is stored with an initial stamp of 1.
	 *
	 * @param  conn  a connection to the datastore
	 * @param  object The object to store
	 * @param  type   the type of the object
	 * @param  subType   the subtype of the object
	 * @param  user    the user which issued the store request
	 */

	@Override
	public void storeNew(Connection conn, INCBaseObjectConsumer object, NCObjectType type, NCObjectType subType, Principal user)
		throws DTException {
		PreparedStatement ps = null;
		// The column order here fixes the parameter positions 1 to 7 used below. Adding a column
		// means renumbering every later setter.
		String sql =
			K_INSERT
				+ T_OBJECTCAT
				+ "("
				+ C_OBJECT_ID
				+ ", "
				+ C_NAME
				+ ", "
				+ C_DESCRIPTION
				+ ", "
				+ C_TYPE
				+ ", "
				+ C_SUBTYPE
				+ ", "
				+ C_MODCOUNT
				+ ","
				+ C_CM_VERSION
				+ ") "
				+ K_VALUES
				+ "?, ?, ?, ?, ?, ?, ?)";
		try {
			ps = conn.prepareStatement(sql);
			NCObjectId object_id = object.getNCObjectId();
			NCObjectIdUtil.instance().setIntoStatement(object_id, 1, ps);

			String s_name = object.getName();
			ps.setString(2, s_name);
			String s_desc = object.getDescription();
			ps.setString(3, s_desc);
			NCObjectType.setValue(ps, 4, type);
			NCObjectType.setValue(ps, 5, subType);

			// Every new entry starts with MODCOUNT 1. Later optimistic updates compare against
			// this value.
			ps.setInt(6, 1);
			object.getCMVersion().setIntoStatement(ps, 7);
			// The inserted row count is only logged. A duplicate id or other database error
			// arrives as SQLException and becomes a DTException.
			int modifiedRows = ps.executeUpdate();
			SDSLogger
				.getLogger(JSMCommonCategory.TRACE)
				.debug(Integer.toString(modifiedRows) + " rows are inserted into object catalog");

		} catch (SQLException sqle) {
			throw new DTException(I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR, new Object[] { type, T_OBJECTCAT });
		} finally {
			closeSQLResources(ps, null, null);
		}
	}

	//vvv Fetch-methods vvv

	/**
	 *  Fetches an object by its ID from the datastore an wrapps it into a valid  UpdateImpl object.
	 *
	 * @param  conn  A valid connection to the datastore
	 * @param  oid   The id of the object
	 * @return       an update wrapper for the object in question.
	 */

	public INCObjectUpdate findByOid(Connection conn, NCObjectId oid) throws DTException {
		INCObjectUpdate obj_upd = null;
		String sql =
			K_SELECT
				+ C_OBJECT_ID
				+ ","
				+ C_NAME
				+ ","
				+ C_DESCRIPTION
				+ ","
				+ C_TYPE
				+ ","
				+ C_MODCOUNT
				+ ","
				+ C_CM_VERSION
				+ K_FROM
				+ T_OBJECTCAT
				+ K_WHERE
				+ C_OBJECT_ID
				+ " =?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		INCFeatherWeight feather = null;
		INCObjectUpdate upd_obj = null;
		try {
			ps = conn.prepareStatement(sql);
			NCObjectIdUtil.instance().setIntoStatement(oid, 1, ps);

			rs = ps.executeQuery();
			// Unlike findCopyByOid, a missing row is an error here rather than a null result.
			if (!rs.next()) {
				throw new DTException(I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR, new Object[] { oid, T_OBJECTCAT });
			}
			feather = makeFeatherweight(rs);
			// The type comes from the TYPE column of the row, not from any argument.
			NCObjectType obj_type = feather.getNCObjectType();
			// MODCOUNT has to be in the SELECT list. makeFeatherweight does not read it, but the
			// update wrapper needs it as its stamp.
			int modcount = rs.getInt("MODCOUNT");
			upd_obj = new NCObjectUpdateImpl((INCBaseObject) feather, obj_type, modcount);

		} catch (SQLException sqle) {
			throw new DTException(I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR, new Object[] { oid.toString(), T_OBJECTCAT });
		} catch (LogictierException lte) {
			throw new DTException(I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR, new Object[] { oid.toString(), T_OBJECTCAT });
		} finally {
			closeSQLResources(ps, rs, null);
		}
		return upd_obj;
	}

	/**
	 *  Uses a wild card search string to fetch the object by its name from the datastore.
	 *  For each returned object a valid  UpdateImpl object is created.
	 *
	 * @param  conn  A valid connection to the datastore
	 * @param  name  The search string
	 * @return list         the list of update wrappers for the object in question.
	 */

	public Iterator findByName(Connection conn, String name) throws DTException {
		// The name is bound as-is as the LIKE pattern. Any % or _ wildcards must already be in the
		// argument. An argument without wildcards matches only exact names.
		String sql =
			K_SELECT
				+ C_OBJECT_ID
				+ ","
				+ C_NAME
				+ ","
				+ C_DESCRIPTION
				+ ","
				+ C_TYPE
				+ ","
				+ C_MODCOUNT
				+ ","
				+ C_CM_VERSION
				+ K_FROM
				+ T_OBJECTCAT
				+ K_WHERE
				+ C_NAME
				+ K_LIKE
				+ "?";
		// If nothing matches, an empty iterator is returned, never null.
		ArrayList object_list = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, name);
			rs = ps.executeQuery();
			INCFeatherWeight feather = null;
			INCObjectUpdate upd_obj = null;
			while (rs.next()) {
				feather = makeFeatherweight(rs);
				NCObjectType obj_type = feather.getNCObjectType();
				int modcount = rs.getInt("MODCOUNT");
				upd_obj = new NCObjectUpdateImpl((INCBaseObject) feather, obj_type, modcount);
				object_list.add(upd_obj);
			}
		} catch (SQLException sqle) {
			throw new DTException(I18NCode.SQL_RETRIEVE_OBJECT_BY_NAME_ERROR, new Object[] { name, T_OBJECTCAT });
		} catch (LogictierException re) {
			throw new DTException(I18NCode.SQL_RETRIEVE_OBJECT_BY_NAME_ERROR, new Object[] { name, T_OBJECTCAT });
		} finally {
			closeSQLResources(ps, rs, null);
		}
		return object_list.iterator();
	}

	/**
	 *  Uses a wild card search string to fetch the object by its description from the datastore.
	 *  For each returned object a valid  UpdateImpl object is created.
	 *
	 * @param  conn  A valid connection to the datastore
	 * @param  description  The search string
	 * @return list         the list of update wrappers for the object in question.
	 */

	public Iterator findByDescription(Connection conn, String description) throws DTException {
		String sql =
			K_SELECT
				+ C_OBJECT_ID
				+ ","
				+ C_NAME
				+ ","
				+ C_DESCRIPTION
				+ ","
				+ C_TYPE
				+ ","
				+ C_MODCOUNT
				+ ","
				+ C_CM_VERSION
				+ K_FROM
				+ T_OBJECTCAT
				+ K_WHERE
				+ C_DESCRIPTION
				+ K_LIKE
				+ "?";
		ArrayList object_list = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, description);
			rs = ps.executeQuery();
			INCFeatherWeight feather = null;
			INCObjectUpdate upd_obj = null;
			while (rs.next()) {
				feather = makeFeatherweight(rs);
				NCObjectType obj_type = feather.getNCObjectType();
				int modcount = rs.getInt("MODCOUNT");
				upd_obj = new NCObjectUpdateImpl((INCBaseObject) feather, obj_type, modcount);
				object_list.add(upd_obj);
			}
		} catch (SQLException sqle) {
			throw new DTException(I18NCode.SQL_RETRIEVE_OBJECT_BY_DESC_ERROR, new Object[] { description, T_OBJECTCAT });
		} catch (LogictierException re) {
			throw new DTException(I18NCode.SQL_RETRIEVE_OBJECT_BY_DESC_ERROR, new Object[] { description, T_OBJECTCAT });
		} finally {
			closeSQLResources(ps, rs, null);
		}
		return object_list.iterator();
	}

	/**
	 *   Fetches an object by its ID from the datastore as a featherweight object.
	 *
	 * @param  conn  A valid connection to the datastore
	 * @param  oid   The id of the object
	 * @return       the featherweight object, or <code>null</code> if none was found.
	 */

	@Override
	public INCBaseObjectConsumer findCopyByOid(Connection conn, NCObjectId oid) throws DTException {
		String sql =
			K_SELECT
				+ C_OBJECT_ID
				+ ","
				+ C_NAME
				+ ","
				+ C_DESCRIPTION
				+ ","
				+ C_TYPE
				+ ","
				+ C_MODCOUNT
				+ ","
				+ C_CM_VERSION
				+ K_FROM
				+ T_OBJECTCAT
				+ K_WHERE
				+ C_OBJECT_ID
				+ "= ?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		INCFeatherWeight feather = null;
		try {
			ps = conn.prepareStatement(sql);
			NCObjectIdUtil.instance().setIntoStatement(oid, 1, ps);
			rs = ps.executeQuery();
			// If the id matched several rows, only the last one would be kept. If it matched none,
			// null is returned.
			while (rs.next()) {
				feather = makeFeatherweight(rs);
			}
		} catch (SQLException sqle) {
			throw new DTException(I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR, new Object[] { oid, T_OBJECTCAT });
		} finally {
			closeSQLResources(ps, rs, null);
		}
		return feather;
	}

	/**
	 * Reads the Norbevia stamp of an object from the object catalog.
	 * @param conn connection to datastore
	 * @param oid  NCObjectId of existing object
	 * @return modCount int value of the entry, or -1 if there is no entry
	 * @throws NCObjectNotFoundException
	 */

	@Override
	public int findNorbeviaStampByOid(Connection conn, NCObjectId oid) throws NCObjectNotFoundException {
		String sql =
			K_SELECT
				+ C_MODCOUNT
				+ K_FROM
				+ T_OBJECTCAT
				+ K_WHERE
				+ C_OBJECT_ID
				+ "= ?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Stays -1 when no row matches. A missing entry is therefore signalled by the return
		// value, not by an exception.
		int stamp = -1;
		try {
			ps = conn.prepareStatement(sql);
			NCObjectIdUtil.instance().setIntoStatement(oid, 1, ps);

			rs = ps.executeQuery();
			while (rs.next()) {
				stamp = rs.getInt(C_MODCOUNT);
			}
		} catch (SQLException sqle) {
			// Only SQL failures raise NCObjectNotFoundException here. An absent row does not.
			throw new NCObjectNotFoundException("modCount", NCObjectIdUtil.instance().getSqlString(oid), null);
		} finally {
			closeSQLResources(ps, rs, null);
		}

		return stamp;
	}

	/**
	 *   Uses a wild card search string to fetch the object by its name from the datastore.
	 *   For each returned object a valid  UpdateImpl object is created.
	 *
	 * @param  conn  A valid connection to the datastore
	 * @param  name  The search string
	 * @return list         the list of update wrappers for the object in question.
	 */

	public Iterator findCopyByName(Connection conn, String name) throws DTException {
		// This builds the same update wrappers as findByName, not copies or featherweights alone.
		String sql =
			K_SELECT
				+ C_OBJECT_ID
				+ ", "
				+ C_NAME
				+ ", "
				+ C_DESCRIPTION
				+ ", "
				+ C_TYPE
				+ ", "
				+ C_MODCOUNT
				+ ", "
				+ C_CM_VERSION
				+ K_FROM
				+ T_OBJECTCAT
				+ K_WHERE
				+ " "
				+ C_NAME
				+ " "
				+ K_LIKE
				+ "?";
		ArrayList object_list = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, name);
			rs = ps.executeQuery();
			INCFeatherWeight feather = null;
			INCObjectUpdate upd_obj = null;
			while (rs.next()) {
				feather = makeFeatherweight(rs);
				NCObjectType obj_type = feather.getNCObjectType();
				int modcount = rs.getInt("MODCOUNT");
				upd_obj = new NCObjectUpdateImpl((INCBaseObject) feather, obj_type, modcount);
				object_list.add(upd_obj);
			}
		} catch (SQLException sqle) {
			throw new DTException(I18NCode.SQL_RETRIEVE_OBJECT_BY_NAME_ERROR, new Object[] { name, T_OBJECTCAT });
		} catch (LogictierException re) {
			throw new DTException(I18NCode.SQL_RETRIEVE_OBJECT_BY_NAME_ERROR, new Object[] { name, T_OBJECTCAT });
		} finally {
			closeSQLResources(ps, rs, null);
		}
		return object_list.iterator();
	}

	//^^^ Fetch-methods ^^^

	/**
	 *  Deletes the object for the given UID from the table of the object catalog.
	 *
	 * @param  conn  A valid connection to the datastore
	 * @param  object_id   The id of the object which should be deleted
	 * @param  user The user submitting the delete request
	 */

	@Override
	public void delete(Connection conn, NCObjectId object_id, Principal user) throws DTException {
		String sql = K_DELETE + T_OBJECTCAT + K_WHERE + C_OBJECT_ID + " = ?";

		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			NCObjectIdUtil.instance().setIntoStatement(object_id, 1, ps);

			int rows_deleted = 0;
			rows_deleted = ps.executeUpdate();
			// Deleting an id that has no entry is only logged. The caller gets no exception and no
			// count.
			if (rows_deleted < 1) {
				SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
					SDSLevel.ERROR,
					I18NCode.SQL_DELETE_OBJECT_IN_TABLE_ERROR,
					new String[] { object_id.toString(), T_OBJECTCAT });
			}
		} catch (SQLException sqle) {
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
				SDSLevel.ERROR,
				I18NCode.SQL_DELETE_OBJECT_IN_TABLE_ERROR,
				new String[] { object_id.toString(), T_OBJECTCAT });
			throw new DTException(I18NCode.SQL_DELETE_OBJECT_IN_TABLE_ERROR, new Object[] { object_id, T_OBJECTCAT });
		} finally {
			closeSQLResources(ps, null, null);
		}
	}

	/**
	 *  Builds and performs a search for objects of a given type.
	 * @param conn  a valid connection to the datastore
	 * @param obj_type the type of objects to be searched for
	 * @param helper_option the helper option object which defines the search criteria
	 * @return an iterator on a list containing NCFeatherweight objects of the type searched for
	 */

	@Override
	public Iterator getObjectList(Connection conn, NCObjectType obj_type, HelperOption helper_option)
		throws DTException {
		String sql = getObjectListSQLStatement();
		// The option string is appended as raw SQL after AND. It is only added when the option was
		// made for the same type as the search. Otherwise every row of that type is returned.
		sql +=
			obj_type.equals(helper_option.getNCObjectType())
				? (K_AND + helper_option.getOptionString())
				: "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList object_list = new ArrayList();
		try {
			ps = conn.prepareStatement(sql);
			// The single placeholder is the TYPE value set in getObjectListSQLStatement. The
			// option string must therefore not add placeholders of its own.
			NCObjectType.setValue(ps, 1, obj_type);
			// The fetch size is only a hint to the driver, and is set only when the SDS connection
			// properties ask for it.
			if (JDBCConnectionProperties.instance("SDS").shouldSetFetchSize()) {
				ps.setFetchSize(JDBCConnectionProperties.instance("SDS").getFetchSize());
			}
			rs = ps.executeQuery();
			INCFeatherWeight feather = null;
			while (rs.next()) {
				feather = makeFeatherweight(rs);
				if (feather != null) {
					object_list.add(feather);
				}
			}
		} catch (SQLException sqle) {
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
				SDSLevel.ERROR,
				I18NCode.SQL_RETRIEVE_LIST_BY_TYPE_ERROR,
				new String[] { obj_type.toString(), T_OBJECTCAT });
			throw new DTException(I18NCode.SQL_RETRIEVE_LIST_BY_TYPE_ERROR, new Object[] { obj_type, T_OBJECTCAT });
		} finally {
			closeSQLResources(ps, rs, null);
		}
		return object_list.iterator();
	}

	private String getObjectListSQLStatement() {
		// Selecting all columns gives makeFeatherweight every column it reads by name. The
		// trailing space keeps the appended AND clause apart from the placeholder.
		String sql =
			K_SELECT
				+ "NC_OBJECTCATALOGUE.*"
				+ K_FROM
				+ "NC_OBJECTCATALOGUE"
				+ K_WHERE
				+ " NC_OBJECTCATALOGUE."
				+ C_TYPE
				+ " = ? ";
		return sql;
	}

	/**
	 *  Builds a ObjectFeatherweight object an populates it with contents form a provided ResultSet object
	 *
	 * @param rs ResultSet which contains  ObjectCatalog data which should be used to create a valid ObjectFeatherweight object
	 * @return INCFeatherWeight the FeatherWeight object which was created.
	 */

	private INCFeatherWeight makeFeatherweight(ResultSet rs) throws DTException {
		INCFeatherWeight feather = null;
		NCObjectId object_id = null;
		try {
			// The id is read first so that the error handlers below can name it. If reading the id
			// itself fails, the message shows "null".
			object_id = NCObjectIdUtil.instance().createObjectId(rs, C_OBJECT_ID);
			String s_name = rs.getString(C_NAME);
			String s_desc = rs.getString(C_DESCRIPTION);
			String s_type = rs.getString(C_TYPE);
			// Columns are read by name, so the column order in the SELECT does not matter. Every
			// query passed in must still include PK_OID, NAME, DESCRIPTION, TYPE and CM_VERSION.
			int version = rs.getInt(C_CM_VERSION);

			// A TYPE string that does not map to a known NCObjectType ends up as a DTException,
			// like any SQL failure.
			NCObjectType obj_type = NCObjectType.valueOf(s_type);
			feather =
				new NCFeatherWeightImpl(obj_type, object_id, s_name, s_desc, new CMVersion(version));
			return feather;
		} catch (SQLException sqle) {
			String id = (object_id != null) ? object_id.toString() : "null";
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
				SDSLevel.ERROR,
				I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR,
				new String[] { id, T_OBJECTCAT });
			throw new DTException(I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR, new Object[] { id, T_OBJECTCAT });
		} catch (NCObjectTypeException ncote) {
			String id = (object_id != null) ? object_id.toString() : "null";
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
				SDSLevel.ERROR,
				I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR,
				new String[] { id, T_OBJECTCAT });
			throw new DTException(I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR, new Object[] { id, T_OBJECTCAT });
		} catch (NCException nce) {
			String id = (object_id != null) ? object_id.toString() : "null";
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
				SDSLevel.ERROR,
				I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR,
				new String[] { id, T_OBJECTCAT });
			throw new DTException(I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR, new Object[] { id, T_OBJECTCAT });
		}
	}

	/**
	 *
	 * @param ps a valid PreparedStatement or Statement object. May be <code>null</code>
	 * @param rs a valid ResultSet object. May be <code>null</code>
	 * @param conn a valid connection object. May be <code>null</code>
	 */
	private void closeSQLResources(Statement ps, ResultSet rs, Connection conn) {
		// The result set is closed before its statement. A failure on one close skips the closes
		// after it and is only logged as a warning.
		try {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
			// Every caller in this class passes null, so the connection stays open for the caller
			// to manage.
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException sqle) {
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.MSG_FAILED_TO_CLOSE_RESOURCES);
		}
	}

	public INCObjectUpdate[] findNCObjectUpdateByHelperOption(Connection conn, HelperOption option) throws DTException {
		return new INCObjectUpdate[0];
	}

	// General SQL statements.

	private final transient String m_getObjectListSql =
		"SELECT "
			+ C_OBJECT_ID
			+ ","
			+ C_NAME
			+ ","
			+ C_DESCRIPTION
			+ ","
			+ C_TYPE
			+ ","
			+ C_CM_VERSION
			+ " FROM "
			+ "NC_OBJECTCATALOGUE "
			+ " WHERE (TYPE = ? OR SUBTYPE = ?) AND NAME = ?";

	@Override
	public INCFeatherWeight[] getObjectList(Connection conn, NCObjectType type, String name) throws DTException {

		INCFeatherWeight[] result = new INCFeatherWeight[0];
		ArrayList theList = new ArrayList();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(m_getObjectListSql);
			// The same type fills both the TYPE and SUBTYPE placeholders.
			NCObjectType.setValue(ps, 1, type);
			NCObjectType.setValue(ps, 2, type);
			ps.setString(3, name);
			if (JDBCConnectionProperties.instance("SDS").shouldSetFetchSize()) {
				ps.setFetchSize(JDBCConnectionProperties.instance("SDS").getFetchSize());
			}

			rs = ps.executeQuery();
			INCFeatherWeight oneObj = null;

			while (rs.next()) {
				oneObj = makeFeatherweight(rs);
				if (oneObj != null) {
					theList.add(oneObj);
				}
			}
		} catch (SQLException ex) {
			if (Debug.debug) {
				ex.printStackTrace(System.err);
			}
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
				SDSLevel.ERROR,
				I18NCode.SQL_RETRIEVE_LIST_BY_TYPE_ERROR,
				new String[] { type.toString() });
			throw new DTException(I18NCode.SQL_RETRIEVE_LIST_BY_TYPE_ERROR, new Object[] { type });
		} finally {
			closeSQLResources(ps, rs, null);
		}
		// toArray allocates a new array when the list has entries. If there are no matches, the
		// empty array is returned, never null.
		result = (INCFeatherWeight[]) theList.toArray(result);

		return result;
	}
}
