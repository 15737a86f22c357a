/*
 * Maps recipient objects to rows of the NC_RECIPIENT table over plain JDBC and passes each
 * recipient's delivery addresses to a separate delivery-address helper. Writes go through store,
 * which runs an optimistic-lock UPDATE keyed on the row id and MODCOUNT, and storeNew, which runs
 * an INSERT; both then save the delivery addresses. Reads go through findByOid, findCopyByOid and
 * getObjectList. All three build the SQL from SELECT_CLAUSE and turn each row into a RecipientImpl
 * with readResultSetIntoObject, which also loads that recipient's addresses. delete removes the
 * address rows before the recipient row, and cleanRecipientsList filters featherweight lists
 * against the delivery-address table.
 */
package jaltevio.datatier.recipient;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.props.JDBCConnectionProperties;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.objectid.NCObjectIdUtil;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import jaltevio.datatier.DTException;
import jaltevio.datatier.IJDBCEntityHelper;
import jaltevio.datatier.IJDBCValueGetter;
import jaltevio.datatier.IJDBCValueSetter;
import jaltevio.datatier.IObjectView;
import jaltevio.datatier.JDBCExecute;
import jaltevio.datatier.SQLRepositoryException;
import jaltevio.datatier.helperoptions.HelperOption;
import jaltevio.datatier.helperoptions.HelperOptionImpl;
import jaltevio.exceptions.LogictierException;
import jaltevio.exceptions.NCException;
import jaltevio.logictier.NCObjectNotFoundException;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.logictier.base.INCFeatherWeight;
import jaltevio.logictier.base.NCFeatherWeightImpl;
import jaltevio.logictier.base.NCNameComparator;
import jaltevio.logictier.recipient.IDeliveryAddress;
import jaltevio.logictier.recipient.IRecipient;
import jaltevio.logictier.recipient.IRecipientFeatherWeight;
import jaltevio.logictier.recipient.RecipientFeatherWeightImpl;
import jaltevio.logictier.recipient.RecipientImpl;
import jaltevio.logictier.recipient.RecipientOrigin;
import jaltevio.persist.INCObjectUpdate;
import jaltevio.persist.NCObjectUpdateImpl;

public class JDBCDhRecipientImpl implements IJDBCEntityHelper, IObjectView {

	/**
	 * Table and column names are instance fields, and SELECT_CLAUSE is built from them when the
	 * object is constructed. Instance initializers run in textual order, so every name must stay
	 * declared above SELECT_CLAUSE; if one moved below it, the clause would contain the text
	 * "null" for that column.
	 */
	private String JDBC_TABLE      = "NC_RECIPIENT"; 
	
	private String F_OID           = "PK_RECIPIENT_ID";
	/**
	 * ACCMAN_UID is declared but is not part of SELECT_CLAUSE or of the INSERT and UPDATE column
	 * lists built in this class.
	 */
	private String F_ACID          = "ACCMAN_UID"; // Access Manager Unique Identifier
	private String F_NAME          = "NAME";
	private String F_DESCRIPTION   = "DESCRIPTION";
	private String F_LASTMOD_BY    = "LASTMOD_BY";
	private String F_MODCOUNT      = "MODCOUNT";
	private String F_TITLE		   = "TITLE";
	private String F_FIRSTNAME	   = "FIRSTNAME";
	private String F_MIDDLENAME    = "MIDDLENAME";
	private String F_LASTNAME	   = "LASTNAME";
	private String F_EMAILID	   = "EMAIL_ADDRESS";
	private String F_PHONENUMBER   = "PHONENUMBER";
	private String F_JOBTITLE      = "JOBTITLE";
	private String F_COMPANY       = "COMPANY";
	private String F_DEPARTMENT    = "DEPARTMENT";
	private String F_OFFICE        = "OFFICE";
	private String F_COUNTRY       = "COUNTRY";
	private String F_TIMEZONE      = "TIMEZONE";
	private String F_TO_REDIRECT   = "TO_REDIRECT";
	private String F_FK_REDIRECT_RID = "FK_REDIRECT_RID";
	/**
	 * Despite its name, this column holds the recipient origin code. readResultSetIntoObject maps
	 * 0 to JALTEVIO, 1 to EXTERNAL, 2 to ACCMAN and 3 to SERVICE, and the write paths store
	 * RecipientOrigin.getInteger().
	 */
	private String F_IS_EXTERNAL   = "IS_EXTERNAL";
	private String F_IS_USEDEFAULT	= "IS_USEDEFAULTADDRESS";
	/**
	 * Columns are later read by name, not position, so their order here does not matter. A new
	 * field read in readResultSetIntoObject must also be added to this list, or getString/getInt
	 * on it will fail. LASTMOD_BY and EMAIL_ADDRESS are written or declared but not selected.
	 */
	private String SELECT_CLAUSE   = "SELECT " + F_OID + ", " + F_NAME + ", " +
														          F_DESCRIPTION + ", " +
															      F_TITLE + ", " + F_FIRSTNAME + ", " + F_MIDDLENAME + ", " + F_LASTNAME+ ", " +
															      F_PHONENUMBER + ", " +  F_JOBTITLE + ", " + F_COMPANY + ", " +
															      F_DEPARTMENT + ", " + F_OFFICE + ", " + F_COUNTRY + ", " +
															      F_TIMEZONE + ", " + F_TO_REDIRECT + ", " + F_FK_REDIRECT_RID + ", " + F_IS_EXTERNAL + ", " + F_MODCOUNT + ", " + F_IS_USEDEFAULT +  
																  " FROM " + JDBC_TABLE;

	/**
	 * Each helper instance owns its own delivery-address helper. Every store, insert, delete and
	 * row read in this class goes through it, using the caller's connection.
	 */
	private IJDBCDhDeliveryAddress m_deliveryAddresses = new JDBCDhDeliveryAddressImpl();
	
    /**
     * Orders featherweights by object id only. cleanRecipientsList uses this same comparator for
     * both Arrays.sort and Arrays.binarySearch, which binary search requires; a different ordering
     * for the search would give undefined results.
     */
    private Comparator m_featherWtComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            INCFeatherWeight f1 = (INCFeatherWeight) o1;
            INCFeatherWeight f2 = (INCFeatherWeight) o2;
            return f1.getNCObjectId().compareTo(f2.getNCObjectId());
        }

        public boolean equals(Object o) {
            return true;
        }
    };
    
	/**
	 * @see IJDBCEntityHelper#store(Connection, INCObjectUpdate, Principal)
	 */
	public void store ( Connection connection, INCObjectUpdate objUpdate, Principal user )
		throws DTException
	{
		// The stamp carried by the update object is the MODCOUNT value the caller last saw. It
		// becomes the optimistic-lock check in the UPDATE's WHERE clause.
		IRecipient recipientToBeStored = (IRecipient) objUpdate.getObject();
		int lastModCount = objUpdate.getStamp();
		
		JDBCStore( connection, recipientToBeStored, user, lastModCount );
	}
	
	/**
	 * Updates a given Recipient instance in the SQL table
	 * @param conn
	 * @param object
	 * @param user
	 * @param lastModCount
	 * @throws DTException
	 */
	private void JDBCStore( Connection conn, IRecipient object,
							Principal user, int lastModCount ) throws DTException
	{
		PreparedStatement ps = null;
		try {
			// MODCOUNT is incremented in SQL rather than bound, so each successful store raises it
			// by exactly one. The WHERE clause matches the row only if it still has the caller's
			// stamp; parameters 1–18 are the SET values, 19 is the id and 20 is the expected
			// MODCOUNT.
			String sqlStmt  = "UPDATE " + JDBC_TABLE + 
							  " SET "   + F_NAME        + " = ?, "  +
							  			  F_DESCRIPTION + " = ?, " +
										  F_MODCOUNT      + " = " + F_MODCOUNT + "+1" + ", " + 
										  F_LASTMOD_BY    + " = ?, " +
										  F_TITLE + " = ?, " +
										  F_FIRSTNAME + " = ?, " +
										  F_MIDDLENAME + " = ?, " +
										  F_LASTNAME + " = ?, " +
										  F_PHONENUMBER + " = ?, " +
										  F_JOBTITLE + " = ?, " +
										  F_COMPANY + " = ?, " +
										  F_DEPARTMENT + " = ?, " +
										  F_OFFICE + " = ?, " +
										  F_COUNTRY + " = ?, " +
										  F_TIMEZONE + " = ?, " +
										  F_TO_REDIRECT + " = ?, " +
										  F_FK_REDIRECT_RID + " = ?, " +
										  F_IS_EXTERNAL + " = ?, " +
										  F_IS_USEDEFAULT + " = ?" +
										  " WHERE " + F_OID + " = ?" +
										  " AND "   + F_MODCOUNT + " = ?";
			
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug( sqlStmt );
			
			ps = conn.prepareStatement(sqlStmt);
			String objName = object.getName();
			ps.setString(1, objName);
			String objDescription = object.getDescription();
			ps.setString(2, objDescription);
			// With no principal, LASTMOD_BY is written as an empty string rather than SQL NULL.
			if ( user == null ) 
				ps.setString(3, "");
			else	
				ps.setString(3, user.getName());
			String title = object.getTitle();
			ps.setString(4, title);
			String firstName = object.getFirstName();
			ps.setString(5, firstName);
			String middleName = object.getMiddleName();
			ps.setString(6, middleName);
			String lastName = object.getLastName();
			ps.setString(7, lastName);
			String phoneNumber = object.getPhoneNumber();
			ps.setString(8, phoneNumber);
			String jobTitle = object.getJobTitle();
			ps.setString(9, jobTitle);
			String company = object.getCompanyName();
			ps.setString(10, company);
			String department = object.getDepartment();
			ps.setString(11, department);
			String office = object.getOffice();
			ps.setString(12, office);
			String country = object.getCountry();
			ps.setString(13, country);
			String timezone = object.getTimezone();
			ps.setString(14, timezone);
			boolean isRedirected = object.isRedirected();
			// A redirected recipient writes TO_REDIRECT=1 and the target's id, or NULL if no
			// target object is set. A non-redirected one always writes 0 and NULL, so an old
			// target id is cleared when redirection is turned off.
			if ( true == isRedirected ) {
				ps.setInt(15, 1 );
				INCFeatherWeight redirected = object.getRedirection();
				if ( null == redirected ) {           
					NCObjectIdUtil.instance().setIntoStatement(null, 16, ps);	 
				} else {           
					NCObjectIdUtil.instance().setIntoStatement(redirected.getNCObjectId(), 16, ps);	
				}
			} else {
				ps.setInt(15, 0 );
				NCObjectIdUtil.instance().setIntoStatement(null, 16, ps);
			}
			// The origin is stored as its integer code in the IS_EXTERNAL column;
			// readResultSetIntoObject decodes it with the 0–3 switch.
			int source = object.getRecipientOrigin().getInteger();
			ps.setInt(17, source);
			ps.setInt(18, object.isUseDefaultAddress() == true ? 1 : 0);
			NCObjectId oid = object.getNCObjectId();
			NCObjectIdUtil.instance().setIntoStatement(oid, 19, ps);		
			ps.setInt(20, lastModCount);	
	
			// Zero rows means the id does not exist or MODCOUNT has moved on. For example, if the
			// caller read stamp 4 and another writer stored first (MODCOUNT now 5), "MODCOUNT = 4"
			// matches nothing and a DTException is thrown, so the newer data is not overwritten.
			int nUpdated = ps.executeUpdate();
			if ( nUpdated < 1 ) {
				AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
				SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_RECIPIENT_OBJECT_IS_NOT_UPDATED_OID, 
						new String[]{oid.toString(), "Rows updated < 1"}, ap);
				throw new DTException( I18NCode.MSG_RECIPIENT_OBJECT_IS_NOT_UPDATED_OID ); 
			}
			// More than one row for a single id means the key is duplicated in the table. The
			// update has already run, but the delivery addresses are not stored.
			if ( nUpdated > 1 ) {
			    AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
			    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_RECIPIENT_OBJECT_IS_NOT_UNIQUE, 
			    		new String[]{oid.toString()}, ap);
				throw new DTException( I18NCode.MSG_RECIPIENT_OBJECT_IS_NOT_UNIQUE );
			}
			
			// Delivery addresses are saved only after exactly one recipient row was updated, on
			// the same connection. Their DTException passes straight out, since only SQLException
			// is caught below.
			storeRecipientDeliveryDetails(conn, object, user);
		}		
		catch ( SQLException ex ) {
			// SQL failures are logged and replaced by a DTException carrying only the message
			// code; the SQLException itself goes only to the debug log.
			AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_USER_OBJECT, ap);
			throw new DTException( I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_USER_OBJECT ); 		
		}
		finally {
			// Only a statement is open here, so null is passed for the result set. This runs on
			// every path, including the DTExceptions thrown inside the try.
			SqlResourceCloser.closeResources(null, ps);
		}	
	}
	
	/**
	 * @see IJDBCEntityHelper#storeNew(Connection, INCBaseObjectConsumer, Principal)
	 */
	public void storeNew(
		Connection connection,
		INCBaseObjectConsumer object,
		Principal userID )
		throws DTException	{

		// Columns and placeholders are positional: parameters 1–19 follow the column list and 20
		// is the primary key, which the caller must already have assigned.
		String sqlStmt  = "INSERT INTO " + JDBC_TABLE +
						  " ( " + F_NAME          + ", " +
								  F_DESCRIPTION + ", " +
								  F_MODCOUNT      + ", " +	
								  F_LASTMOD_BY    +	", " +
								  F_TITLE         + ", " +
								  F_FIRSTNAME     + ", " +
								  F_MIDDLENAME    + ", " +
								  F_LASTNAME      + ", " +
								  F_PHONENUMBER   + ", " +
								  F_JOBTITLE      + ", " +
								  F_COMPANY		  + ", " +
								  F_DEPARTMENT	  + ", " + 
								  F_OFFICE		  + ", " +
								  F_COUNTRY       + ", " +
								  F_TIMEZONE      + ", " +
								  F_TO_REDIRECT   + ", " +
								  F_FK_REDIRECT_RID + ", "+
								  F_IS_EXTERNAL   + ", " +
								  F_IS_USEDEFAULT + ", " +
								  F_OID           + ") VALUES " +
						  "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
		// The type check below is inside the try, but this cast runs first.
		IRecipient objectToBeStored = (IRecipient)object;
		PreparedStatement ps      = null;

		try {		
			if ( false == object instanceof IRecipient ) {
				AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
				SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_RECIPIENT_DATAHELPER_IS_CALLED_TO_A, ap);
				throw new DTException( I18NCode.MSG_RECIPIENT_DATAHELPER_IS_CALLED_TO_A ); 	
			}
				
			ps = connection.prepareStatement(sqlStmt);
			
			String objName = objectToBeStored.getName();
			ps.setString(1, objName);
			String objDescription = objectToBeStored.getDescription();
			ps.setString(2, objDescription);
			// A new row always starts with MODCOUNT 1. A later findByOid returns 1 as the stamp
			// for the first store.
			ps.setInt(3, 1);
			if ( userID != null )
				ps.setString(4, userID.getName());
			else
				ps.setString(4, "");
			String title = objectToBeStored.getTitle();
			ps.setString(5, title);
			String firstName = objectToBeStored.getFirstName();
			ps.setString(6, firstName);
			String middleName = objectToBeStored.getMiddleName();
			ps.setString(7, middleName);
			String lastName = objectToBeStored.getLastName();
			ps.setString(8, lastName);
			String phoneNumber = objectToBeStored.getPhoneNumber();
			ps.setString(9, phoneNumber);
			String jobTitle = objectToBeStored.getJobTitle();
			ps.setString(10, jobTitle);
			String company = objectToBeStored.getCompanyName();
			ps.setString(11, company);
			String department = objectToBeStored.getDepartment();
			ps.setString(12, department);
			String office = objectToBeStored.getOffice();
			ps.setString(13, office);
			String country = objectToBeStored.getCountry();
			ps.setString(14, country);
			String timezone = objectToBeStored.getTimezone();
			ps.setString(15, timezone);
			boolean isRedirected = objectToBeStored.isRedirected();
			if ( true == isRedirected ) {
				ps.setInt(16, 1);
				INCFeatherWeight redirected = objectToBeStored.getRedirection();
				if ( null == redirected ) {           
					NCObjectIdUtil.instance().setIntoStatement(null, 17, ps);	 
				} else {           
					NCObjectIdUtil.instance().setIntoStatement(redirected.getNCObjectId(), 17, ps);	
				}
			} else {
				ps.setInt(16, 0);
				NCObjectIdUtil.instance().setIntoStatement(null, 17, ps);
			}
			int source = objectToBeStored.getRecipientOrigin().getInteger();
			ps.setInt(18, source);
			// Boolean flag stored as 1 or 0; readResultSetIntoObject treats only 1 as true.
			if (objectToBeStored.isUseDefaultAddress())
				ps.setInt(19, 1);
			else
				ps.setInt(19, 0);
			
			// Without an id the insert is not run: a DTException is thrown before executeUpdate,
			// and the finally block still closes the prepared statement.
			NCObjectId oid = objectToBeStored.getNCObjectId();
			if ( null == oid ) {
			    AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
			    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_RECIPIENT_DOES_NOT_HAVE_AN_ID, ap); 
				throw new DTException( I18NCode.MSG_RECIPIENT_DOES_NOT_HAVE_AN_ID ); 
			}
			NCObjectIdUtil.instance().setIntoStatement(oid, 20, ps);
			
			// An INSERT normally reports one row; the 0 and >1 checks mirror the ones in store.
			int nUpdated =  ps.executeUpdate();
			if ( nUpdated < 1 ) {
			    AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
			    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_RECIPIENT_OBJECT_IS_NOT_UPDATED_OID,
			    		new String[]{oid.toString(), "Row updated < 1"}, ap);
				throw new DTException( I18NCode.MSG_RECIPIENT_OBJECT_IS_NOT_UPDATED_OID ); 
			}
			if ( nUpdated > 1 ) {
			    AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
			    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_RECIPIENT_OBJECT_IS_NOT_UNIQUE, 
			    		new String[]{oid.toString()}, ap);
				throw new DTException( I18NCode.MSG_RECIPIENT_OBJECT_IS_NOT_UNIQUE );
			}
 		}
 		catch(SQLException ex) {
		    AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
		    SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
		    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_NEW_OBJECT, ap);
			throw new DTException( I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_NEW_OBJECT ); 
	    }
	    finally { 
	    	SqlResourceCloser.closeResources(null, ps);
	    }
		
	    // Store Recipient Delivery addresses
		storeRecipientDeliveryDetails(connection, objectToBeStored, userID);
	}

	/**
	 * @see IJDBCEntityHelper#delete(Connection, NCObjectId, Principal)
	 */
	public void  delete(
		Connection conn,
		NCObjectId object_id,
		Principal userID)
		throws DTException
		{
		// First delete delivery addresses
		m_deliveryAddresses.deleteDeliveryAddresses(conn, object_id);
		
		String sql = "DELETE FROM " + JDBC_TABLE + " WHERE " + F_OID + " = ?";
		PreparedStatement ps = null;

		try {
			ps = conn.prepareStatement(sql);
			NCObjectIdUtil.instance().setIntoStatement(object_id, 1, ps);
			// The row count is not checked, so deleting an id that does not exist completes
			// without error.
			ps.executeUpdate();
		}
		catch( SQLException sqle ) {
		    AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
		    SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(sqle);
		    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_UNABLE_TO_DELETE_RECIPIENT, 
		    		new String[]{object_id.toString()}, ap);
		    throw new DTException(I18NCode.MSG_UNABLE_TO_DELETE_RECIPIENT, new Object[]{object_id});
		}
		finally {
		    SqlResourceCloser.closeResources(null, ps);
		}
	}
	
	/**
	 * @see IJDBCEntityHelper#findByOid(Connection, NCObjectId, Principal)
	 */
	public INCObjectUpdate  findByOid(
		Connection conn,
		NCObjectId oid,
		Principal principal )
		throws DTException {

		// Unlike findCopyByOid, this returns an update wrapper holding the row's MODCOUNT, which
		// the caller hands back to store for the optimistic-lock check.
		String selectStmt = SELECT_CLAUSE + " WHERE " + F_OID + " = ?";
		int nObjectFound = 0;
		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			// ---------------
			// actual find()
			// ---------------
			ps = conn.prepareStatement( selectStmt );
			NCObjectIdUtil.instance().setIntoStatement(oid, 1, ps);
			rs = ps.executeQuery();
			IRecipient theRecipient = null; 
			// -999 is only a starting value; if no row is found an exception is thrown, so it is
			// never returned.
			int modCount = -999;
			boolean rowExists = false;
			if( rs.next() ) {
				rowExists = true;
				nObjectFound += 1;
				
				// MODCOUNT is read after readResultSetIntoObject. That call runs a
				// delivery-address query on the same connection while this result set is still
				// positioned on the row.
				theRecipient = readResultSetIntoObject(conn, rs, principal );	
				modCount = rs.getInt(F_MODCOUNT);
			}
			if ( 0 == nObjectFound ) {
				String errMsg   = "No object is found for Object Id: " + oid;
				SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.DEBUG, I18NCode.PERST_OBJECT_NOT_FOUND);
				SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(errMsg);
				throw new NCObjectNotFoundException(I18NCode.PERST_OBJECT_NOT_FOUND);
			}
			else if ( rowExists == true && rs.next() ) {
				String errMsg   = "Object Id not unique for " + oid;
				SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.DEBUG, I18NCode.MSG_RECIPIENT_OBJECT_IS_NOT_UNIQUE, 
						new String[]{oid.toString()});
				throw new DTException( I18NCode.MSG_RECIPIENT_OBJECT_IS_NOT_UNIQUE, new Object[]{oid} );
			}
			// The MODCOUNT read from the row is passed as the third constructor argument; store
			// later compares the update's stamp with MODCOUNT.
			return new NCObjectUpdateImpl( theRecipient, NCObjectType.RECIPIENT, modCount );
		}
		catch(SQLException ex) {
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.DEBUG, I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR, 
					new String[]{oid.toString(), JDBC_TABLE});
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug("" + ex.getMessage());
			throw new DTException( I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR, new Object[]{oid, JDBC_TABLE} ); 
        }
        catch ( LogictierException ex ) {
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.DEBUG, ex);
            throw new DTException(I18NCode.PERST_OBJECT_NOT_FOUND, ex);
        }
        finally {
			SqlResourceCloser.closeResources(rs, ps);
        }
	}

	/**
	 * Not supported for Recipient objects.
	 */
	public Iterator findByName(
		Connection conn,
		String name )
		throws DTException {
		
		// The message text built here is not logged or thrown; only the code
		// OTH_UNSUPPORTED_OPERATION reaches the caller.
		String errMsg = "Operation not supported for Recipient object.";
	    AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
	    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.OTH_UNSUPPORTED_OPERATION, ap);	
		throw new DTException( I18NCode.OTH_UNSUPPORTED_OPERATION );		
		
	}
	
	/**
	 * Not supported for Recipient objects.
	 */
	public Iterator findByDescription(
		Connection conn,
		String description
		)throws DTException {

		AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
		SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.OTH_UNSUPPORTED_OPERATION, ap);	 
		throw new DTException( I18NCode.OTH_UNSUPPORTED_OPERATION );		
	}
	
	/**
	 * @see IObjectView#findCopyByOid(Connection, NCObjectId, Principal)
	 */
	public INCBaseObjectConsumer findCopyByOid(
		Connection conn,
		NCObjectId oid,
		Principal principal )
		throws DTException {

		// Same query and row checks as findByOid, but it returns the bare recipient without a
		// MODCOUNT, so the result cannot be used for an optimistic-lock store.
		String selectStmt = SELECT_CLAUSE + " WHERE " + F_OID + " = ?";
		int nObjectFound = 0;
		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			// ---------------
			// actual find()
			// ---------------
			ps = conn.prepareStatement( selectStmt );
			NCObjectIdUtil.instance().setIntoStatement(oid, 1, ps);
			rs = ps.executeQuery();
			IRecipient theRecipient = null; 
			boolean rowExists = false;
			if( rs.next() ) {
				rowExists = true;
				nObjectFound += 1;
				
				theRecipient = readResultSetIntoObject(conn, rs, principal );
			}
			if ( 0 == nObjectFound ) {
				String errMsg   = "No object is found for Object Id: " + oid;
				SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.DEBUG, I18NCode.PERST_OBJECT_NOT_FOUND);
				SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(errMsg);
				throw new NCObjectNotFoundException(I18NCode.PERST_OBJECT_NOT_FOUND);
			}
			else if ( rowExists == true && rs.next() ) {
				SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.DEBUG, I18NCode.MSG_RECIPIENT_OBJECT_IS_NOT_UNIQUE, 
						new String[]{oid.toString()});
				throw new DTException( I18NCode.MSG_RECIPIENT_OBJECT_IS_NOT_UNIQUE, new Object[]{oid} );
			}
			return theRecipient;
		}
		catch(SQLException ex) {
			String errMsg   = "SQL Exception caught in finding Object by Oid " + oid.toString();
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.DEBUG, I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR, 
					new String[]{oid.toString(), JDBC_TABLE});
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(errMsg);
			throw new DTException( I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR, new Object[]{oid, JDBC_TABLE} ); 
        }
        finally {
			SqlResourceCloser.closeResources(rs, ps);
        }
	}
	
	/**
	 * Not supported for Recipient objects.
	 */
	public Iterator findCopyByName(
		Connection conn,
		String objectName )
		throws DTException	{
		
		AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
		SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.OTH_UNSUPPORTED_OPERATION, ap);	
		throw new DTException( I18NCode.OTH_UNSUPPORTED_OPERATION );		
	}

	/**
	 * Retrieves a list of all the instances of the Recipient type
	 * @param connection
	 * @param user
	 * @return
	 * @throws DTException
	 */
	public Iterator getObjectList( Connection connection, Principal user )
		throws DTException 	{
			
		// Delegates with HelperOptionImpl.EMPTY_OPTION, so both overloads run the same unfiltered
		// query.
		return getObjectList(connection, user, HelperOptionImpl.EMPTY_OPTION);
		
	}
	
	/**
	 * Instantiates a Recipient instance from a result set
	 * @param conn
	 * @param rs
	 * @param principal
	 * @return
	 * @throws DTException
	 * @throws SQLException
	 */
	private IRecipient readResultSetIntoObject( Connection conn, ResultSet rs, 
											   Principal principal) 
									throws SQLException, DTException {
			
			// Every column is read by name, so each must be present in SELECT_CLAUSE. The redirect
			// id comes through the same id helper as the primary key, and a NULL FK_REDIRECT_RID
			// is checked for null below.
			NCObjectId ncObjId = NCObjectIdUtil.instance().createObjectId(rs, F_OID);
			String objectName = rs.getString(F_NAME);
			String objectDescription = rs.getString(F_DESCRIPTION);
			String recipient_title = rs.getString(F_TITLE);
			String recipient_firstName = rs.getString(F_FIRSTNAME);
			String recipient_middleName = rs.getString(F_MIDDLENAME); 
			String recipient_lastName = rs.getString(F_LASTNAME);
			String recipient_phoneNumber = rs.getString(F_PHONENUMBER);
			String recipient_jobTitle = rs.getString(F_JOBTITLE);
			String recipient_company = rs.getString(F_COMPANY);
			String recipient_department = rs.getString(F_DEPARTMENT);
			String recipient_office = rs.getString(F_OFFICE);
			String recipient_country = rs.getString(F_COUNTRY);
			String recipient_timezone = rs.getString(F_TIMEZONE);
			int toRedirect = rs.getInt(F_TO_REDIRECT);
			NCObjectId redirect_oid = NCObjectIdUtil.instance().createObjectId(rs, F_FK_REDIRECT_RID);
			int isExternal = rs.getInt(F_IS_EXTERNAL);
			int isDefaultaddress = rs.getInt(F_IS_USEDEFAULT);
			
			IRecipient objToReturn = new RecipientImpl();
			objToReturn.setNCObjectId(ncObjId);
			objToReturn.setName(objectName);
			objToReturn.setDescription(objectDescription);
			objToReturn.setTitle(recipient_title);
			objToReturn.setFirstName(recipient_firstName);
			objToReturn.setMiddleName(recipient_middleName);
			objToReturn.setLastName(recipient_lastName);
			objToReturn.setPhoneNumber(recipient_phoneNumber);
			objToReturn.setJobTitle(recipient_jobTitle);
			objToReturn.setCompanyName(recipient_company);
			objToReturn.setDepartment(recipient_department);
			objToReturn.setOffice(recipient_office);
			objToReturn.setCountry(recipient_country);
			objToReturn.setTimezone(recipient_timezone);
			// The access-manager e-mail is not selected from the table, so every recipient read
			// here gets an empty string for it.
			objToReturn.setAccManEmail("");
			objToReturn.setIsUseDefaultAddress( (1 == isDefaultaddress) ? true : false);
			
			// Any non-zero TO_REDIRECT enables redirection. The target is a featherweight holding
			// only the redirect id, with empty name and description.
			if (0 == toRedirect) {
				objToReturn.disableRedirect();
			} else {
				objToReturn.enableRedirect();
				if (null != redirect_oid) {
					try {
						INCFeatherWeight featherRecipient = 
							new NCFeatherWeightImpl(NCObjectType.RECIPIENT, redirect_oid, "", "");	
						objToReturn.setRedirection(featherRecipient);
					} catch (NCException ex) {
						String errMsg = "Could not create featherweight object of type " + NCObjectType.RECIPIENT.toString();
			    		SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, ex);
			    		AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
			    		SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.FATAL, I18NCode.MSG_RECIPIENT_SERVICE_EXCP, 
			    				new String[]{errMsg}, ap);
					}	
				}
			}
			
			// Decodes the origin code written by store and storeNew. Any value outside 0–3 skips
			// setRecipientOrigin, so the object keeps whatever origin RecipientImpl starts with.
			switch(isExternal) {
				case 0:
					objToReturn.setRecipientOrigin(RecipientOrigin.JALTEVIO);
					break;
				case 1:
					objToReturn.setRecipientOrigin(RecipientOrigin.EXTERNAL);
					break;
				case 2:
					objToReturn.setRecipientOrigin(RecipientOrigin.ACCMAN);
					break;
				case 3:
					objToReturn.setRecipientOrigin(RecipientOrigin.SERVICE);
					break;
				default:
					break;
			}
			
			// One delivery-address query runs per recipient row, on the same connection.
			// getObjectList therefore issues one extra query for every recipient it returns.
			IDeliveryAddress [] allDeliveryAddresses = m_deliveryAddresses.retrieveDeliveryAddresses(conn, objToReturn, null, principal);
			objToReturn.setDeliveryAddresses(allDeliveryAddresses);
			
			return objToReturn;		
	}
	
	/**
	 * Stores the delivery addresses of the given recipient
	 * @param conn
	 * @param recipient
	 * @param principal
	 * @throws DTException
	 */
	private void storeRecipientDeliveryDetails( Connection conn, IRecipient recipient, Principal principal ) 
		throws DTException {
		
		// Delegates to the delivery-address helper; store and storeNew call this only after their
		// recipient row was written.
		m_deliveryAddresses.storeDeliveryAddresses(conn, recipient, principal);
		
	}

	public Iterator getObjectList(Connection connection, Principal user,
			HelperOption option) throws DTException {

		String select_statement = SELECT_CLAUSE;
		ResultSet result_set = null;
		Statement statement = null;
		// Results are kept in a TreeSet ordered by NCNameComparator, so the iterator returns
		// recipients in that order. Any two the comparator reports as equal collapse into one
		// entry.
		Collection recipient_list = new TreeSet(new NCNameComparator());
		
		try {
			statement = connection.createStatement();
	    	//Set the Fetch Size for the Result Set
	        if (JDBCConnectionProperties.instance("SDS").shouldSetFetchSize())
	        	statement.setFetchSize(JDBCConnectionProperties.instance(null).getFetchSize());
	        
			result_set = statement.executeQuery(select_statement);

			while (result_set.next())
				recipient_list.add(readResultSetIntoObject(connection, result_set, null));
		}
		catch (SQLException sql_exception) {
		    AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
		    SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(sql_exception);
		    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_SQL_EXCEPTION_CAUGHT_IN_GETOBJECTLIST, ap);
			throw new DTException( I18NCode.MSG_SQL_EXCEPTION_CAUGHT_IN_GETOBJECTLIST ); 
		}
		finally {
        	SqlResourceCloser.closeResources(result_set, statement);
        }

		return recipient_list.iterator();
	}

	public INCObjectUpdate[] findNCObjectUpdateByHelperOption(Connection conn,
			HelperOption option) throws DTException {
		return new INCObjectUpdate[0];
	}

	private List getRecipientList(final Connection conn, final String SQLStr, final NCObjectId ncoid, final String filter) throws DTException {
    	// Binds a contains-pattern to parameter 1 and the id to parameter 2; for example, filter
    	// "ann" becomes "%ann%". The SQL passed in must have exactly these two placeholders in
    	// that order.
    	final IJDBCValueSetter setter = new IJDBCValueSetter() {

    		public boolean setValues(PreparedStatement ps) throws SQLException {
    			ps.setString(1, "%" + filter + "%");
    			NCObjectIdUtil.instance().setIntoStatement(ncoid, 2, ps);
    			return true;
    		}    		
    	};
    	
    	// Rows are turned into featherweights by getList, so the query must return the column
    	// layout getList expects.
    	IJDBCValueGetter getter = new IJDBCValueGetter() {
    		public Object getObject(ResultSet rs) throws SQLException {
    			return getList(rs);
    		}
    	};
    	
    	List recipientList = null;
		try {
			recipientList = (List)JDBCExecute.executeQuery(conn, SQLStr, setter, getter);
		}
		catch(SQLException ex) {
		    AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
		    SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
		    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SQL_RETRIEVE_LIST_BY_TYPE_ERROR,
		    		new String[]{NCObjectType.RECIPIENT.toString(), "NC_RECIPIENT"}, ap);
			// The SQLException from the query is logged and replaced by a SQLRepositoryException
			// naming the recipient type and table.
			throw new SQLRepositoryException(I18NCode.SQL_RETRIEVE_LIST_BY_TYPE_ERROR, new Object[]{NCObjectType.RECIPIENT, "NC_RECIPIENT"}); 
        }
        
		return recipientList;
	}
	
	/**
	 * Expects column 1 to be a type code, 2 the id, 3 the name, 4 the description and 6 the
	 * e-mail. Code 0 builds a featherweight with the e-mail, code 3 one without; other codes log a
	 * warning.
	 */
	private List getList(ResultSet rs) throws SQLException{
		final int NC_RECIPIENT = 0;
		final int ACCMAN_RECIPIENT = 2;
		final int NC_SERVICE = 3;
	
		
		ArrayList recipientList = new ArrayList();
		try {
			IRecipientFeatherWeight recip = null;
			int recipientType = -1;
			NCObjectId ncId = null;
			String recipientName = null;
			String description = null;
			String email = null;
			while(rs.next()) {
				recip = null;
				recipientType = rs.getInt(1);
				if (recipientType == NC_RECIPIENT) {
					// Fields are read by position, not by column name, so the query column order
					// must match this layout exactly.
					ncId = NCObjectId.valueOf(rs, 2);
					recipientName = rs.getString(3);
					description = rs.getString(4);
					email = rs.getString(6);
					recip = new RecipientFeatherWeightImpl(RecipientOrigin.JALTEVIO, ncId, 
							recipientName, description, email, null);
				}
				else if (recipientType == NC_SERVICE) {
					ncId = NCObjectId.valueOf(rs, 2);
					recipientName = rs.getString(3);
					description = rs.getString(4);
					recip = new RecipientFeatherWeightImpl(RecipientOrigin.JALTEVIO, ncId, 
							recipientName, description, null, null);
					
				}
				else {
				    AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");		    
				    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.MSG_UNKNOWN_RECIPIENT_TYPE_FOUND_WHILE_RETRIEVING_RECIPIENT_LIST, ap);		    
				}
				recipientList.add(recip);
			}	
			return recipientList;
		}
		catch( NCException ncex ) {
		    AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
		    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, ncex);
		    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_CREATING_FEATHER_WEIGHT_OBJECT, ap);
			throw new SQLException("Unable to create feather weight object."); 
        }
	}

	private void deleteTempRecipients(Connection conn, NCObjectId temp_id) throws DTException {
		
		//Remove identified temporary recipient
		String delete_sql = "DELETE FROM NC_ACCMAN_TEMP_STORE WHERE TMP_ID = ?";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(delete_sql);
			NCObjectIdUtil.instance().setIntoStatement(temp_id, 1, ps);			
			ps.executeUpdate();
		} catch (SQLException ex) {
			AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SQL_DELETE_OBJECT_IN_TABLE_ERROR,
					new String[]{temp_id.toString(), "NC_ACCMAN_TEMP_STORE"}, ap);
			// Failures are reported with the temporary id and table name, wrapped as a
			// SQLRepositoryException.
			throw new SQLRepositoryException(I18NCode.SQL_DELETE_OBJECT_IN_TABLE_ERROR, 
					new Object[]{temp_id, "NC_ACCMAN_TEMP_STORE"}); 
		} finally {
			SqlResourceCloser.closeResources(null, ps);
		}
	}
	
	// Keeps only the recipients that have at least one delivery address, sorted by name
	public INCFeatherWeight[] cleanRecipientsList(Connection conn, INCFeatherWeight[] recipients )
	throws DTException{
		// Collects every recipient id that owns at least one delivery address; DISTINCT keeps each
		// id once.
		String delev_sql = "SELECT DISTINCT(FK_RECIPIENT_ID) FROM NC_DELIVERYADDRESS";
		List result = new ArrayList(recipients.length);
		INCFeatherWeight[] resultArray = new INCFeatherWeight[0];
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList allWhoHasEmail = new ArrayList();
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(delev_sql);
			while (rs.next())
				allWhoHasEmail.add(NCObjectId.valueOf(rs, 1));
			
			// Sorts the caller's array in place by id so it can be binary-searched, which changes
			// the element order the caller sees.
			Arrays.sort(recipients, m_featherWtComparator);
			
			// A single reusable probe is given each address owner's id in turn, so no new
			// featherweight is built per lookup. NCObjectId.createNew only gives it a starting id.
			NCFeatherWeightImpl dummyFeatherWt = new NCFeatherWeightImpl(NCObjectType.RECIPIENT, NCObjectId.createNew(), null, null);
			int foundAt;
			for(int i = 0; i < allWhoHasEmail.size(); i++) {
				dummyFeatherWt.setNCObjectId((NCObjectId)allWhoHasEmail.get(i));
				// A negative result means that owner id is not in the input. With duplicate ids in
				// the input, binarySearch returns just one of them. Example: input ids [C,A,B]
				// sort to [A,B,C]; owners [A,D] give A at index 0 and D not found, so the result
				// is [A].
				foundAt = Arrays.binarySearch(recipients, dummyFeatherWt, m_featherWtComparator);
				if (foundAt > -1 && recipients[foundAt] != null)
					result.add(recipients[foundAt]);
			}
			// Convert result from List to Array and return
			resultArray = (INCFeatherWeight[])(INCFeatherWeight[])result.toArray(
					new INCFeatherWeight[result.size()]);
			
			// The filtered list is re-sorted by name ignoring case; for example, "bob", "Alice"
			// becomes "Alice", "bob". The id order needed for the search is not kept.
			Arrays.sort(resultArray, new Comparator() {
			     public int compare(Object o1, Object o2) {
			    	 INCFeatherWeight f1 = (INCFeatherWeight)o1;
			    	 INCFeatherWeight f2 = (INCFeatherWeight)o2;
			         return f1.getName().compareToIgnoreCase(f2.getName());
			     }
			     
			     public boolean equals(Object o) {
			          return true;
			     }
			   });	
		}
		catch (NCException ex) {
			AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, ex);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_CREATING_FEATHER_WEIGHT_OBJECT, ap);
			throw new SQLRepositoryException(I18NCode.MSG_FAILED_CREATING_FEATHER_WEIGHT_OBJECT, ex); 
		}
		catch (SQLException ex) {
			AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_CREATING_FEATHER_WEIGHT_OBJECT, ap);
			throw new SQLRepositoryException(I18NCode.MSG_FAILED_CREATING_FEATHER_WEIGHT_OBJECT); 
		}
		finally {
        	SqlResourceCloser.closeResources(rs, stmt);
        }
		// An empty input or no address owners gives an empty array rather than null.
		return resultArray;
	}
}
