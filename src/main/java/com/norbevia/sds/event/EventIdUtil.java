package com.norbevia.sds.event;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailEventID;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.GuidIdGenerator;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.util.HexFormatter;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.sds.core.persist.PublishedGuidException;
import com.norbevia.sds.core.persist.PublishedGuidPersist;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * This class implements the conversion between EventId and XMLString.
 * makeEventIdString builds the String that can be used in the SchedulingExternalService,
 * EventId.valueOf converts the XMLString back to an EventId
 *
 */
public final class EventIdUtil
{
	/**
	 * This retriever is shared by every caller in the process. setStubRetriever replaces it for
	 * all later stub and id lookups.
	 */
	private static IGuidStubRetriever m_stubRetriever = new GuidStubRetriever();

    public static void setIntoStatement(IEventId id, PreparedStatement ps, int index) throws SQLException
    {
        // The column holds the 45-character XML form, which readFromResultSet parses back with
        // EventId.valueOf.
        ps.setString(index, id.toXMLString());
    }

    public static IEventId readFromResultSet(ResultSet rs, int column) throws SQLException
    {
        String id = rs.getString(column);
        return EventId.valueOf(id);
    }

    public static IEventId readFromResultSet(ResultSet rs, String name) throws SQLException
    {
        String id = rs.getString(name);
        return EventId.valueOf(id);
    }

    /**
     * Returns a map, keyed by run date, containing XML Strings for each of the run_dates
     * passed in.
     *
     */
    public static Map toXMLStrings(NCObjectId task_id, Date[] run_dates)
    {
        String stub = getGuidStub(task_id);
        // Sizing by length/0.75 + 1 keeps the Hashtable below its default 0.75 load factor. For
        // example, 6 dates give capacity 9, and an empty array gives 1.
        int capacity = run_dates.length > 0?
                       (int)(run_dates.length/0.75)+1 : (int)1;
        Map map = new Hashtable(capacity);
        // One stub is shared by all dates, so entries differ only in their time part. Hashtable
        // rejects null keys, so run_dates must not contain null.
        for (int i=0; stub != null && i < run_dates.length; i++)
        {
            Date date = run_dates[i];
            map.put(date, makeEventIdString(stub, date));
        }
        return map;
    }

    /*
     * creates and returns the string that represents the guid stub part of
     * the eventid. Allways return an id!
     */
    public static String getGuidStub(NCObjectId id)
    {
        // Null comes back for a null id, an unpublished id, or a failed lookup. In each case a new
        // guid is generated, so repeated calls for such an id give different stubs.
        String stub = null;
        stub = retrievePersistedStub(id);
        if(stub == null)
        {
            stub = GuidIdGenerator.createNew().toString();
        }
        return stub;
    }

    /*
     * retrieve a stub from storage, given the ObjectId
     */
    private static String retrievePersistedStub(NCObjectId id)
    {
        return m_stubRetriever.retrievePersistedStub(id);
    }

    /*
     * retrieve an id from storage, given the guid
     */
    public static NCObjectId retrievePersistedId(String guid)
    {
        return m_stubRetriever.retrievePersistedId(guid);
    }

    /*
     * The EventId consists of 2 parts. The guid stub is a
     * GUID string derived from an NCObjectId. The second part
     * is a string deriver from a java.util.Date object. This
     * string consists of the millisecond epoch time, represented
     * as a 13 character hex string.
     *
     * The eventID parsing code takes the first 32 characters as
     * the stub and interprets the remaining hex time as a long
     * to generate the date from that.
     */
    public static String makeEventIdString(String guid, Date date)
    {
        // The guid is followed by 13 hex digits of epoch milliseconds; for example, 1000 ms gives
        // "00000000003e8". A null date encodes the current time instead, so the result differs
        // from call to call.
        String ret_value = guid +
                           ((date!=null)?
                            // Changing the date to a 13 char hex string
                            HexFormatter.toHex(date.getTime(), 13):
                            HexFormatter.toHex((new Date()).getTime(), 13));
        // The total must be exactly 32 + 13 = 45 characters. A null guid concatenates as "null"
        // and gives 17, which throws here.
        if (ret_value == null
                  || ret_value.length() != (EventId.GUID_COMPONENT_LENGTH +
                                            EventId.TIME_COMPONENT_LENGTH))
        {
            throw new RuntimeException(I18NUtil.getMessage(I18NCode.EVENT_ID_INVALID, Locale.getDefault()));
        }
        return ret_value;
    }

    /*
     * generates an eventId with a newly created guid stub and the current
     * time as run date, for eventIDs that are returned by an asynchronous service.
     */
    public static IEventId createEventId()
    {
        // The null task id in this constructor means a newly generated guid with the default
        // retriever.
        return new EventId(new java.util.Date());
    }

    /*
     * adds an AsynchDetailEventID detail to an AsynchReply object.
     */
    public static void addEventIDToReply(AsynchReply reply, IEventId id)
    {
        if (reply == null) return;

        AsynchDetailEventID dei = new AsynchDetailEventID();
        dei.setEventID(id.toXMLString());

        // New details are appended after the existing ones, so the id added last is the one
        // getEventIDFromReply reads back.
        AsynchDetail[] existingDetails = reply.getDetails();
        if (existingDetails == null)
        {
            reply.setDetails(new AsynchDetail[]{dei});
        }

        else
        {
            AsynchDetail[] details = new AsynchDetail[existingDetails.length + 1];
            System.arraycopy(existingDetails, 0, details, 0, existingDetails.length);
            details[existingDetails.length] = dei;
            reply.setDetails(details);
        }
    }

    /*
     * Extracts the last AsynchDetailEventID detail from the given AsynchReply.
     * Returns null if there aren't any or if the provided reply is null.
     */
    public static IEventId getEventIDFromReply(AsynchReply reply)
    {
        IEventId id = null;

        if (reply == null) return null;

        AsynchDetail [] existingDetails = reply.getDetails();
        if (existingDetails != null)
        {
            // The loop does not stop at the first match; the last AsynchDetailEventID in the array
            // wins.
            for (int i = 0; i < existingDetails.length; i++)
            {
                if (existingDetails[i] instanceof AsynchDetailEventID)
                {
                    AsynchDetailEventID dei = (AsynchDetailEventID) existingDetails[i];
                    id = EventId.valueOf(dei.getEventID());
                }
            }
        }
        return id;
    }

    /**
     * Sets the stub retriever
     *
     * @param stubRetriever the stub retriever.
     */
    public static void setStubRetriever(IGuidStubRetriever stubRetriever)
    {
        m_stubRetriever = stubRetriever;
    }

    /**
     * Class that retrieves the guid stub for a given id and vice versa
     *
     */
    public static class GuidStubRetriever implements IGuidStubRetriever
    {
        public GuidStubRetriever()
        { }

        /** 
         * Retrieves the persisted stub given the id
         * @param id the id.
         * @return The persisted stub.
         */
        public String retrievePersistedStub(NCObjectId id)
        {
            // Returning null here makes getGuidStub generate a new guid.
            if (id == null)
            {
                return null;
            }
            
            JDBCConnection conn = null;
            String stub = null;
            try
            {
                // A read-only connection is enough for the lookup. The finally block releases it
                // on every path.
                conn = NCConnection.instance().getConnectionFactory().createReadOnlyConnection();
                PublishedGuidPersist pgp = PublishedGuidPersist.getInstance();
                stub = pgp.getGuid(conn, id);

            }
            catch(SQLException e)
            {
                SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(e);
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_SQL_ERROR_UNABLE_TO_GET_CONNECTION_FROM, new String[] {"" + e.getMessage()});
            }
            catch(PublishedGuidException e)
            {
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, e);
            }
            finally
            {
                SqlResourceCloser.releaseConnection(conn);
            }
            return stub;
        }

        /** 
         * Retrieves the persisted ObjectId, given the task guid.
         * 
         * @param guid - the guid to retrieve
         * 
         * @return the NCObjectId, of the taskId.
         */
        public NCObjectId retrievePersistedId(String guid)
        {
            // A null guid returns null without opening a connection.
            if (guid == null)
            {
                return null;
            }
        
            JDBCConnection conn = null;
            NCObjectId id = null;
            try
            {
                conn = NCConnection.instance().getConnectionFactory().createReadOnlyConnection();
                PublishedGuidPersist pgp = PublishedGuidPersist.getInstance();
                id = pgp.getNCObjectId(conn, guid);
            }
            catch(SQLException ex)
            {
                SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_SQL_ERROR_UNABLE_TO_GET_CONNECTION_FROM, new String[] {"" + ex.getMessage()});
            }
            catch(PublishedGuidException e)
            {
                SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.DEBUG, I18NCode.MSG_FAILED_TO_RETRIEVE_A_TASK_OBJECT_FROM_RE, new String[] {guid});
            }
            finally
            {
                SqlResourceCloser.releaseConnection(conn);
            }
            return id;
        }
    }

    /**
     * Interface used to look up persisted guid stubs and ids
     *
     */
    public interface IGuidStubRetriever
    {
        public abstract String retrievePersistedStub(NCObjectId id);
        public abstract NCObjectId retrievePersistedId(String stub);
    }
}
