/*
 * Pages through monitor event records on behalf of asynchronous requests. runSpecification parses
 * the request's single query-event specification, limits it to the caller's own user when the
 * caller lacks the monitor activity tool capability, runs the query, and sets a first row window
 * from the request's state data, the spec's display range, or the page size. Each navigation
 * method moves the shared start and end row fields and then calls buildReply. buildReply reads
 * those rows, swaps in each record's runnable from the content manager service, and writes the new
 * window back as state data. It then appends per-status statistics and lists which navigation
 * requests may follow. The query stays open across calls until release, which buildReplyStatus
 * also calls once no further page remains.
 */
package com.norbevia.monitor.paging;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailEventRecord;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailParameterValues;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchSecondaryRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.JobStepDefinition;
import com.norbevia.developer.schemas.bibus._3.NmtokenArrayProp;
import com.norbevia.developer.schemas.bibus._3.PagingOptionEnum;
import com.norbevia.developer.schemas.bibus._3.PagingOptionInt;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;
import com.norbevia.developer.schemas.bibus._3.XmlEncodedXML;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.UserAccountUtil;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.spec.eventRecordState.EventRecordStateUtil;
import com.norbevia.spec.eventRecordState.castor.EventRecordState;
import com.norbevia.spec.queryEvent.QueryEventSpecUtil;
import com.norbevia.spec.queryEvent.castor.Filters;
import com.norbevia.spec.queryEvent.castor.QueryEventSpecification;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Holds per-conversation state: m_query, m_numRows and the 1-based inclusive window
 * m_startRow..m_endRow are set by runSpecification and read by every page method, so
 * runSpecification has to run before any of them.
 */
public class MonitorServicePager implements IPager {
    
    // sdk headers
    private JobBiBusHeaders m_headers;
    
    // query over event store
    private MonitorQueueQuery m_query;
    
    // configuration of pager
    private int m_maxObjects = 10; // default maximum objects to return
    
    // the number of rows returned by the query
    private int m_numRows = 0;
    
    // the state data from the client
    private int m_startRow = 0;
    /**
     * Inclusive 1-based last row of the current window; when the start lies past the result set,
     * runSpecification sets both ends to numRows + 1 to mark an empty page beyond the end.
     */
    private int m_endRow = 0;
    
    // secondary request names
    private final static String NEXT = "nextPage";
    /**
     * These strings become the AsynchSecondaryRequest names built in buildSecondaryRequests, and
     * each equals the name of one of the navigation methods below.
     */
    private final static String LAST = "lastPage";
    private final static String FIRST = "firstPage";
    private final static String PREVIOUS = "previousPage";
    private final static String RELEASE = "release";
    
    /**
     * The headers are reused for the capability check, the user lookup, query execution and the
     * content manager calls.
     */
    public MonitorServicePager(JobBiBusHeaders headers) {
        m_headers = headers;
    }

    /**
     * Opens m_query and sets m_numRows and the row window, which every page method depends on; it
     * also replaces the page size when the request carries a maximumObjects option.
     */
    public void runSpecification(AsynchRequest asynchRequest) throws MonitorServicePagingException {

        QueryEventSpecification queryEventSpec = null;
        
        // take the QueryEventSpecification from the request's single specification
        AsynchSpecification[] specs = asynchRequest.getSpecification();
        
        // Exactly one specification is accepted; a null array, an empty or multi-element array, or
        // a spec that parses to null all end in the missing-spec error below.
        if (null != specs && specs.length == 1) {
            try {
                queryEventSpec = QueryEventSpecUtil.getQueryEventSpecification(specs[0]);
            } catch (ValidationException e) {
                throw new MonitorServicePagingException(MonitorI18NCode.MSG_MS_QUERYEVENT_SPEC_VALIDATION_ERROR, 
                                                        new String[] {e.getLocalizedMessage()}, e);
            } catch (MarshalException e) {
                throw new MonitorServicePagingException(MonitorI18NCode.MSG_MS_QUERYEVENT_SPEC_UNMARSHALL_ERROR, 
                                                        new String[] {e.getLocalizedMessage()}, e);
            }
            catch (Exception e) {
                // Any other parsing failure is reported with the same validation code as a
                // ValidationException, after the two specific cases above.
                throw new MonitorServicePagingException(MonitorI18NCode.MSG_MS_QUERYEVENT_SPEC_VALIDATION_ERROR, 
                                                        new String[] {e.getLocalizedMessage()}, e);
            }
        }
        if (queryEventSpec == null) {
            throw new MonitorServicePagingException(MonitorI18NCode.MSG_MS_NO_QUERYEVENT_SPEC);
        }
        
        // filter on current user if they do not have
        // canUseMonitorActivityTool capability
        boolean hasCapability = false;
        try {
            // An exception from the capability check is swallowed and leaves hasCapability false,
            // so the request still proceeds but with the user filter enforced.
            hasCapability = AuthenticatorFactory.getInstance().hasCapability(m_headers.getBiBusHeader(), UserCapabilityEnum.canUseMonitorActivityTool);
        }
        catch (Exception e) {
            // a failed capability check leaves the user without the capability
        }
        
        if (!hasCapability) {
            // user does not have permission to view all users
            // user can only query user their own events
            // if the incoming spec filters on my user, do not change the spec 
            // otherwise change spec to use only my user.
            boolean isFilteredOnUser = false;
        
            UserAccountUtil userAccountUtil = new UserAccountUtil(m_headers);
            String userAccountStoreId = userAccountUtil.getStoreID().toString();
            if (userAccountStoreId == null) {
                throw new MonitorServicePagingException(I18NCode.SEC_NO_PRIVELEDGES);
            }
            
            // Only an exact match between the spec's user filter and the caller's store ID leaves
            // the spec untouched; any other user value is overwritten with the caller's ID rather
            // than rejected.
            if (queryEventSpec.getFilters() != null && queryEventSpec.getFilters().getUser() != null) {
                String userStoreId = queryEventSpec.getFilters().getUser();
                if (null != userAccountStoreId && userStoreId.equals(userAccountStoreId)) {
                    isFilteredOnUser = true;
                }
            }
            
            if (isFilteredOnUser == false) {
                // Enforce the user filter  
                Filters filters = queryEventSpec.getFilters();
                // A spec with no filters gets a new Filters object so the user restriction can be
                // attached to it.
                if (filters == null){
                    filters = new Filters();
                    queryEventSpec.setFilters(filters);
                }
                filters.setUser(userAccountStoreId);
            } 
        }
        
        // get the paging options
        // TODO: handle other paging option types.
        PagingOptionInt maxObjectsOption = (PagingOptionInt) OptionUtils.findFirstOptionWithNameEnum(asynchRequest.getOptions(), PagingOptionEnum.maximumObjects);
        // The option replaces the default page size of 10; a value of 0 means all rows on one
        // page, as handled in the first-page case below and in buildReplyStatus.
        if (null != maxObjectsOption) {
            m_maxObjects = maxObjectsOption.getValue();
        }
       
        // now open the query
        try {
            // The query object is kept in m_query for later page calls and is closed only through
            // release.
            m_query = new MonitorQueueQuery(queryEventSpec);
            m_query.executeQuery(m_headers);
            m_numRows = m_query.numRows();
        } catch (SQLException e) {
            throw new MonitorServicePagingException(MonitorI18NCode.MSG_MS_PAGING_ERROR, new String[] {e.getLocalizedMessage()}, e);
        }
        // get state data from request
        if (null != asynchRequest.getStateData()) {
            try {
                // State data echoed back from an earlier reply restores that window as it was,
                // without the range check that the display range below gets.
                EventRecordState state = EventRecordStateUtil.getEventRecordState(asynchRequest.getStateData());
                m_startRow = state.getStart();
                m_endRow = state.getEnd();
            } catch (ValidationException e) {
                throw new MonitorServicePagingException(MonitorI18NCode.MSG_MS_QUERYEVENT_STATE_VALIDATION_ERROR, 
                                                        new String[] {e.getLocalizedMessage()}, e);
            } catch (MarshalException e) {
                throw new MonitorServicePagingException(MonitorI18NCode.MSG_MS_QUERYEVENT_STATE_UNMARSHALL_ERROR, 
                                                        new String[] {e.getLocalizedMessage()}, e);
            }
        } else {
            // if there is a display option on the spec, use that, otherwise just return the first page
            if (null != queryEventSpec.getDisplay()) {
                m_startRow = queryEventSpec.getDisplay().getStart();
                m_endRow = queryEventSpec.getDisplay().getEnd();
                
                // The display range must be 1-based and ordered, so start 5 with end 3, or start
                // 0, is rejected.
                if (m_startRow < 1 || m_endRow < 1 || m_startRow > m_endRow) {
                    throw new MonitorServicePagingException(MonitorI18NCode.MSG_MS_QUERYEVENT_SPEC_VALIDATION_ERROR);
                }
            } else {
                m_startRow = 1;
                if (m_maxObjects == 0) { // 0 is special case of return all
                    m_endRow = m_numRows;
                }
                else {
                    // Example: page size 10 over 25 rows gives rows 1..10, and over 4 rows gives
                    // 1..4.
                    m_endRow = Math.min(m_numRows, m_startRow + m_maxObjects - 1);
                }
            }
        }
        
        // A start beyond the result set, such as start 30 over 25 rows, becomes the empty window
        // 26..26; otherwise both ends are clamped, so 5..40 over 25 rows becomes 5..25. With zero
        // rows the default start of 1 also lands here and becomes 1..1.
        if (m_startRow > m_numRows) {
            m_startRow = m_numRows + 1;
            m_endRow = m_numRows + 1;
        }
        else {
            // normalize the start and end rows to the number of rows returned by the query
            m_startRow = Math.min(m_startRow, m_numRows);
            m_endRow = Math.min(m_endRow, m_numRows);
        }
    }
    
    /**
     * Closes the query and clears the field, so a second call does nothing; the page methods read
     * m_query through buildStatistics, so they need it still open.
     */
    public void release() {
        if (m_query != null) {
            m_query.close();
            m_query = null;
        }
    }

    /**
     * Leaves the window where it is and builds the reply for the rows already selected.
     */
    public AsynchReply currentPage(AsynchRequest asynchRequest) throws MonitorServicePagingException {
        AsynchReply reply = null;
        try {
            reply = buildReply(asynchRequest);
        } catch (SQLException e) {
            throw new MonitorServicePagingException(MonitorI18NCode.MSG_MS_PAGING_ERROR, new String[] {e.getLocalizedMessage()}, e);
        }
        
        return reply;
    }

    public AsynchReply firstPage(AsynchRequest asynchRequest) throws MonitorServicePagingException {
        AsynchReply reply = null;
        try {
            m_startRow = 1;
            // Example: page size 10 over 25 rows gives 1..10, and over 6 rows gives 1..6.
            m_endRow = Math.min(m_numRows, m_startRow + m_maxObjects - 1);
            reply = buildReply(asynchRequest);
        } catch (SQLException e) {
            throw new MonitorServicePagingException(MonitorI18NCode.MSG_MS_PAGING_ERROR, new String[] {e.getLocalizedMessage()}, e);
        }

        return reply;    
    }

    public AsynchReply nextPage(AsynchRequest asynchRequest) throws MonitorServicePagingException {
        AsynchReply reply = null;
        try {
            // Continues right after the current window: 11..20 over 25 rows becomes 21..25; from
            // 21..25 the start becomes 26 with end 25, and readPage then reads no records because
            // the start exceeds the row count.
            m_startRow = m_endRow + 1;
            m_endRow = Math.min(m_numRows, m_startRow + m_maxObjects - 1);
            reply = buildReply(asynchRequest);
        } catch (SQLException e) {
            throw new MonitorServicePagingException(MonitorI18NCode.MSG_MS_PAGING_ERROR, new String[] {e.getLocalizedMessage()}, e);
        }

        return reply;    }

    public AsynchReply previousPage(AsynchRequest asynchRequest) throws MonitorServicePagingException {
        AsynchReply reply = null;
        try {
            // Steps back one full page from the current start, never below row 1: start 21 with
            // size 10 gives 11..20, and start 5 gives 1..10.
            m_startRow = Math.max(1, m_startRow - m_maxObjects);
            m_endRow = Math.min(m_numRows, m_startRow + m_maxObjects - 1);
            reply = buildReply(asynchRequest);
        } catch (SQLException e) {
            throw new MonitorServicePagingException(MonitorI18NCode.MSG_MS_PAGING_ERROR, new String[] {e.getLocalizedMessage()}, e);
        }

        return reply;    
    }

    public AsynchReply lastPage(AsynchRequest asynchRequest) throws MonitorServicePagingException {
        AsynchReply reply = null;
        try {
            m_endRow = m_numRows;
            // The last page ends on the final row and starts one page size earlier: 25 rows with
            // size 10 give 16..25, and 6 rows give 1..6.
            m_startRow = Math.max(1, m_endRow - m_maxObjects + 1);
            reply = buildReply(asynchRequest);
        } catch (SQLException e) {
            throw new MonitorServicePagingException(MonitorI18NCode.MSG_MS_PAGING_ERROR, new String[] {e.getLocalizedMessage()}, e);
        }

        return reply;   
    }
    
    /**
     * Order matters: secondary requests are chosen from the window before reading, the state data
     * records the window after reading, and buildReplyStatus runs last because it may release the
     * query that readPage and buildStatistics still use.
     */
    private AsynchReply buildReply(AsynchRequest asynchRequest) throws SQLException, MonitorServicePagingException {
        AsynchReply reply = new AsynchReply();
        List details = new ArrayList(); // detail elements to return
        
        reply.setPrimaryRequest(asynchRequest);
        // add the secondary request options to the reply
        reply.setSecondaryRequests(buildSecondaryRequests());
        
        // get the page
        if (m_numRows > 0) {
	        // Only reached when the query returned rows; readPage gives null when the window
	        // starts past the end, leaving the statistics detail as the only element.
	        AsynchDetailEventRecord[] records = readPage();
	        if (null != records) {
	            for (int i = 0; i < records.length; i++) {
	                details.add(records[i]);
	            }
	        }
        }
        
        // update the state data on the request
        updateStateData(reply);
        
        // add statistics to return set
        details.add(buildStatistics());
        
        // add details array to the response
        reply.setDetails((AsynchDetail[]) details.toArray(new AsynchDetail[details.size()]));
        
        // set status indicating whether there is an additional set of paged data
        // that can retrieved
        reply.setStatus(buildReplyStatus());
        
        return reply;
    }
    
    /**
     * Several status ids can map to one status name, so counts are summed by name: ids holding 3
     * and 4 events under the same name give one parameter with value 7. Each name becomes a
     * parameter whose value is the decimal count, and the HashMap gives the parameters no fixed
     * order.
     */
    private AsynchDetailParameterValues buildStatistics() {
        List statParameters = new ArrayList(); // parameters
        Iterator statIterator = m_query.getStatistics().statisticIterator();
        Map mergeMap = new HashMap();
        // merges the per-status counts into counts per status name
        while (statIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)statIterator.next();
            Integer key = (Integer)entry.getKey();
            Integer value = (Integer)entry.getValue();
            
            String eventStatusEnum = convertStatus(key);
            Integer stat = (Integer)mergeMap.get(eventStatusEnum);
            if (null == stat) {
                stat = value;
            }
            else {
                stat = new Integer(stat.intValue() + value.intValue());
            }
            mergeMap.put(eventStatusEnum, stat);
        }
        Iterator mergeIterator = mergeMap.keySet().iterator();
        while (mergeIterator.hasNext()) {
            String statKey = (String)mergeIterator.next();
            Integer statValue = (Integer)mergeMap.get(statKey);
            statParameters.add(ObjectModelUtil.makeParameterValue(statKey, statValue + ""));
        }
        AsynchDetailParameterValues asynchDetailParameterValues = new AsynchDetailParameterValues();
        asynchDetailParameterValues.setParameters((ParameterValue[])statParameters.toArray(new ParameterValue[statParameters.size()]));
        return asynchDetailParameterValues;
      
    }
    
    /**
     * Serializes the window to XML and stores it as the primary request's state data, which
     * runSpecification reads back on a later request to restore the same window.
     */
    private void updateStateData(AsynchReply reply) throws MonitorServicePagingException {
        
        try {            
            EventRecordState state = new EventRecordState();
            state.setStart(m_startRow);
            state.setEnd(m_endRow);
            String stateAsXML = EventRecordStateUtil.getEventRecordStateAsXML(state);
            XmlEncodedXML xmlEncode = new XmlEncodedXML();
            xmlEncode.set_value(stateAsXML);
            reply.getPrimaryRequest().setStateData(xmlEncode);
            
        } catch (ValidationException e) {
            throw new MonitorServicePagingException(MonitorI18NCode.MSG_MS_QUERYEVENT_STATE_VALIDATION_ERROR, 
                                                    new String[] {e.getLocalizedMessage()}, e);
        } catch (MarshalException e) {
            throw new MonitorServicePagingException(MonitorI18NCode.MSG_MS_QUERYEVENT_STATE_UNMARSHALL_ERROR, 
                                                    new String[] {e.getLocalizedMessage()}, e);
        }
    }
    
    /**
     * Positions the cursor on m_startRow and reads one record per row up to m_endRow inclusive, so
     * the window must already be clamped to m_numRows; for example 11..20 reads ten records.
     */
    private AsynchDetailEventRecord[] readPage() throws SQLException, MonitorServicePagingException {
        AsynchDetailEventRecord[] retValue = null;
        if (m_startRow <= m_numRows) { 
            List asynchRecords = new ArrayList();
            // position cursor on first row for requested page
            m_query.absolute(m_startRow);
            // read all records on current page
            for ( int i = m_startRow; i <= m_endRow; i++ ) {
                // readRecord reads at the cursor and next advances it, so each pass takes the
                // following row.
                AsynchDetailEventRecord record = m_query.readRecord();
                asynchRecords.add(record);
                // advance to the next row
                m_query.next();
            }
            
            retValue = (AsynchDetailEventRecord[])asynchRecords.toArray(new AsynchDetailEventRecord[asynchRecords.size()]);
            // The records are returned only after their runnables have been swapped for the
            // objects fetched by store ID.
            populateRunnableInfoFromCM(retValue);
        }
        return retValue;
    }

    /**
     * Sends one storeID search per record in a single queryMultiple call, and the code below pairs
     * reply i with record i, so the replies must come back in record order. Only the first
     * runnable of each record is looked up and replaced.
     */
    private void populateRunnableInfoFromCM(AsynchDetailEventRecord[] records) throws MonitorServicePagingException {
        List queryRequests = new ArrayList();
        // query CM for each of the runnables to populate additional metadata for each record
        for (int i = 0; i < records.length; i++) {
            // Each record needs at least one runnable with a store ID; its value is trimmed before
            // going into the search expression.
            String storeID = records[i].getRunnable()[0].getStoreID().getValue().get_value();
            QueryRequest request = new QueryRequest();
            request.setSearch("storeID(\""+storeID.trim()+"\")"); 
            // Permissions is requested so that the read check below can inspect it on each result.
            request.setProperties(
                    new PropEnum[]{PropEnum.ancestors,
                    		       PropEnum.owner,
                                   PropEnum.name,
                                   PropEnum.defaultName, 
                                   PropEnum.objectClass, 
                                   PropEnum.searchPath, 
                                   PropEnum.storeID,
                                   PropEnum.hidden,
                                   PropEnum.iconURI,
                     			   PropEnum.permissions});          
            queryRequests.add(request);
        }
        
        QueryReply[] runnableReplies = null;
        if (queryRequests.size() > 0 ) {
            ContentManagerServiceClientPort contentManager = null;
            try {
                // The client port is closed in the finally block whether or not the query
                // succeeds, and SDK or security errors are rethrown as paging errors.
                contentManager = Client.instance().getContentManagerServiceClient(m_headers);
                runnableReplies = contentManager.queryMultiple((QueryRequest[]) queryRequests.toArray(new QueryRequest[queryRequests.size()]));
            } catch (SDKClientException e) {
                throw new MonitorServicePagingException(MonitorI18NCode.MSG_MS_PAGING_ERROR, new String[] {e.getLocalizedMessage()}, e);
            } catch (EMFSecurityException e) {
                throw new MonitorServicePagingException(MonitorI18NCode.MSG_MS_PAGING_ERROR, new String[] {e.getLocalizedMessage()}, e);
            }
            finally {
                if (null != contentManager) {
                    contentManager.close();
                }
            }
        }   
        
        // drop the query result of any runnable the user may not read
        for (int i = 0; i < runnableReplies.length; i ++)
        {
            // A result is kept only when its permissions contain the exact token read; otherwise
            // it is cleared so that the record falls back to its own runnable in the next loop.
            boolean hasReadPermission = false;
            if(runnableReplies[i].getQueryResult()!=null && runnableReplies[i].getQueryResult().length>0){
            	BaseClass baseClass = runnableReplies[i].getQueryResult()[0];
            	
            	NmtokenArrayProp permissions = baseClass.getPermissions();
                if (permissions != null && permissions.getValue() != null ) {
                	String[] values = permissions.getValue(); 
                	for(int j=0;j<values.length;j++){
                		if(values[j].equals("read")) {
                			hasReadPermission = true;
                			break;
                		}
                	}
                }
                if(!hasReadPermission){
                	runnableReplies[i].setQueryResult(null);
                }
            }
        }
        
        BaseClass dummyRunnable = null;
        BaseClass realRunnable = null;
        
        for (int i = 0; i < records.length; i ++) {
            
            dummyRunnable = records[i].getRunnable()[0];
            
            // A missing result, one cleared for lack of read permission, or a JobStepDefinition
            // keeps the record's own runnable, renamed with the localized unknown label.
            if (null != runnableReplies[i].getQueryResult() &&
                runnableReplies[i].getQueryResult().length > 0 && 
                !(runnableReplies[i].getQueryResult()[0] instanceof JobStepDefinition)) {
                
                realRunnable = runnableReplies[i].getQueryResult()[0];
                // The fetched object takes over the position value of the record's runnable it
                // replaces.
                realRunnable.setPosition(dummyRunnable.getPosition());
            }
            else {
                realRunnable = dummyRunnable;
                Locale locale = m_headers.getProductLocale();
				// The product locale from the headers selects the language of the unknown label.
				String unknown = I18NUtil.getMessage(I18NCode.KEY_UNKNOWN, null, LocaleUtil.createProductLocale(locale.toString()));
                TokenProp nameProp = new TokenProp();
                nameProp.setValue(unknown);
                realRunnable.setDefaultName(nameProp);
            }
            
            // Writes into the record's runnable array in place, so the records passed in are
            // changed for the caller.
            records[i].getRunnable()[0] = realRunnable;
        }
    }
   
    private AsynchReplyStatusEnum buildReplyStatus() {
        // Ends the conversation and releases the query when page size is 0, when all rows fit on
        // one page, or when the window lies past the end; otherwise replies complete and keeps the
        // query open. Example: 25 rows at size 10 stay complete on every page, even 16..25, while
        // 8 rows at size 10 end at once.
        if (m_maxObjects == 0 || m_numRows <= m_maxObjects || m_startRow > m_numRows ) {
            release();
            return AsynchReplyStatusEnum.conversationComplete;
        }
        else {
            return AsynchReplyStatusEnum.complete;
        }
    }
    
    /**
     * Chooses navigation by where the window sits: a middle page gets all five names, the first of
     * several pages gets next, last and release, and a window ending on the final row after row 1
     * gets first, previous and release. Any other window, such as all rows on one page or 26..26
     * past the end, gets none.
     */
    private AsynchSecondaryRequest[] buildSecondaryRequests() {
        String[] allowedMethods = null;
        if (m_startRow > 1 && m_endRow < m_numRows) {
            allowedMethods = new String[]{FIRST, PREVIOUS, NEXT, LAST, RELEASE };
        } else if (m_startRow == 1 && m_endRow < m_numRows) {
            allowedMethods = new String[]{NEXT, LAST, RELEASE };
        } else if (m_startRow > 1 && m_endRow == m_numRows) {
            allowedMethods = new String[]{FIRST, PREVIOUS, RELEASE };
        } else {
            allowedMethods = new String[]{};
        }
        
        AsynchSecondaryRequest[] secondaryRequests = new AsynchSecondaryRequest[allowedMethods.length];
        for (int i = 0; i < allowedMethods.length; i ++) {
            AsynchSecondaryRequest secondaryRequest = new AsynchSecondaryRequest();
            secondaryRequest.setName(allowedMethods[i]);
            secondaryRequests[i] = secondaryRequest;
        }
        
        return secondaryRequests;
    }
    
    /**
     * The id is narrowed to a byte before the TaskStatus lookup, and the resulting status name is
     * the key under which buildStatistics merges counts.
     */
    private String convertStatus(int status) {
        return TaskStatus.mapStatus(TaskStatus.fromId((byte) status)).statusName();
    }
}
