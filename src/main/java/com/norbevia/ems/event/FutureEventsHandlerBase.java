/*
 * Abstract base for handlers that answer future-event queries: invoke reads the header and query
 * specification from the ProcessContext, looks up the caller's identity, monitor capability and
 * whether object permissions must be checked, then hands control to the subclass's invokeImpl.
 * Subclasses then call the shared helpers to page event records, resolve each task's parent
 * runnable through the published GUID cache or the Content Manager, and narrow results by owner,
 * scope search path and scope event ID. The helpers read m_header and m_spec, so invoke must run
 * before them.
 */
package com.norbevia.ems.event;

import com.norbevia.developer.schemas.bibus._3.AsynchDetailEventRecord;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;
import com.norbevia.ems.i18n.EmsI18NCode;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.PerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.security.IAuthenticator;
import com.norbevia.jsmcommon.security.UserIdentity;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.sds.core.persist.PublishedGuidException;
import com.norbevia.sds.core.persist.PublishedGuidPersist;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;
import com.norbevia.sds.security.FutureEventSecurityHandler;
import com.norbevia.spec.queryEvent.castor.QueryEventSpecification;
import com.norbevia.spec.queryEvent.castor.SearchPaths;
import com.norbevia.spec.queryEvent.castor.Summary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jaltevio.logictier.NCObjectType;
import jaltevio.services.soap.cm.CMRunnablePathResolver;
import jaltevio.services.soap.cm.CMSearchPathGenerator;

public abstract class FutureEventsHandlerBase implements ProcessHandler
{
    /**
     * Equals 90,000,000 ms; validateSpecification rejects hour-grouped summaries whose span
     * reaches this.
     */
    private final static int MILLISECONDS_IN_TWENTY_FIVE_HOURS = 25 * 60 * 60 * 1000;
    private final static int MILLISECONDS_IN_THIRTY_DAYS = 30 * 24 * 60 * 60 * 1000;
    /**
     * Both fields are set by invoke and read by getRunnablesFromCM, the filters and
     * getTaskParents.
     */
    BiBusHeader      m_header;
    QueryEventSpecification m_spec;
    
    /**
     * Set in invoke; if the capability check throws, the exception is swallowed and the flag keeps
     * its prior value, false on a fresh instance.
     */
    boolean hasCanUseMonitorActivityToolCapability = false;
    /**
     * Taken from FutureEventSecurityHandler on every invoke.
     */
    boolean mustCheckPermissions = false;
    
    // Indicates the current user logged in name and ID
    UserIdentity userIdentity;    
    
    /**
     * invoke overwrites this from the FutureEventsContext, so a value set here lasts only until
     * the next invoke.
     */
    public void setSpecification(QueryEventSpecification spec) {
    	m_spec = spec;
    }

    public void invoke(ProcessContext context) throws ProcessHandlerException {
    	FutureEventsContext eventsContext = context.getFutureEventsContext();
    	
    	IAuthenticator authenticator = AuthenticatorFactory.getInstance();

    	//set member variables
    	m_header = context.getBiBusHeader();
    	m_spec = eventsContext.getQuerySpecification();

        // get user information from the bibus header
    	try {
    		// On failure the error is logged and userIdentity keeps its prior value, null on a
    		// fresh instance, so invokeImpl must allow for that.
    		userIdentity =  authenticator.getUserIdentity(m_header);
        } catch ( Exception e ) {
            SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, e);
        }
    	
        try {
        	hasCanUseMonitorActivityToolCapability =  authenticator.hasCapability(m_header, UserCapabilityEnum.canUseMonitorActivityTool);
        } catch ( Exception e ) {
        }
        
        FutureEventSecurityHandler fesh = new FutureEventSecurityHandler();           	
    	mustCheckPermissions = fesh.isObjectPermissionsRequired();
    	
    	// Runs last, so subclasses see every field above already set.
    	invokeImpl(context);    			
	}
    
    public abstract void invokeImpl(ProcessContext context) throws ProcessHandlerException;        

    
	/**
	 * A negative skip selects the start of the last page; a non-negative skip is returned
	 * unchanged. With count 10 and 25 events, mod is 5 and skip becomes 20; with 30 events, mod is
	 * 0 and skip is again 20. A zero count or no events gives 0.
	 */
	protected  int resolveSkip(int skip, int count, int eventsCount) {
		if(skip<0)
		{
			if(eventsCount>0 && count>0)
			{
				int mod = eventsCount % count;
				if(mod==0)
					skip = eventsCount - count;
				else
					skip = eventsCount - mod;
			}
			else
			{
				skip=0;
			}
		}
		return skip;
	}

	/**
	 * Returns the slice of eventRecords for one page, converting a negative skip exactly as
	 * resolveSkip does.
	 */
	protected  AsynchDetailEventRecord[] makePages(AsynchDetailEventRecord[] eventRecords, int skipCount, int maxReturn) {
        int arrayStart;
        int arrayEnd;
        AsynchDetailEventRecord[] requiredRunDates = new AsynchDetailEventRecord[0];

		// A negative skip selects the last page
        if (skipCount < 0)
		{
			int allRunDatesCount = eventRecords.length;
			if (allRunDatesCount > 0 && maxReturn > 0)
			{
				int mod = allRunDatesCount % maxReturn;
				if(mod==0)
					skipCount = allRunDatesCount - maxReturn;
				else
					skipCount = allRunDatesCount - mod;
			}
			else
			{
				skipCount = 0;
			}
		}

		// A skip past the end yields an empty page rather than an exception.
		if(eventRecords.length==0 || skipCount >= eventRecords.length){
			requiredRunDates = new AsynchDetailEventRecord[ 0 ];
		}
		else {
			// copy the records of the requested page
			arrayStart = skipCount;
			arrayEnd = maxReturn + skipCount;
	        // The last page is clipped: 25 records, skip 20, maxReturn 10 gives arrayEnd 30, cut
	        // to 25, copying 5 records.
	        if (arrayEnd >= eventRecords.length) {
	            arrayEnd = eventRecords.length;
	        }

	        requiredRunDates = new AsynchDetailEventRecord[arrayEnd-arrayStart];
	        System.arraycopy(eventRecords, arrayStart, requiredRunDates, 0, arrayEnd-arrayStart);
		}

        return requiredRunDates;
	}

	protected FutureEventsResponse createEmptyResponse(SummaryResponse summaryResponse, int skipCount, int maxReturn, int suspendedCount) {
		// For skip 20 and maxReturn 10 the constructor receives 21 and 30; the list size is still
		// zero.
		FutureEventsResponse response = new FutureEventsResponse(skipCount+1, skipCount + maxReturn);
        response.setSummaryResponse(summaryResponse);
        response.setListSize(0);
        response.setSuspendedCount(suspendedCount);
		return response;
	}

	/***********************************************************
	 * Get the parent of each task.
	 ***********************************************************/
	protected BaseClass[] getTaskParents(NCObjectId[] task_ids) throws ProcessHandlerException {
		PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.PERF).start( this.getClass(), SDSLevel.DEBUG, "ENTER" );
		String[] paths = new String[task_ids.length];
		
		
		for (int i=0; i<task_ids.length; i++) {
			try {
				// Looks the task up in the published GUID cache first; a miss leaves paths[i] null
				// for the CM fallback below.
				paths[i] = PublishedGuidPersist.getInstance().getGuid(task_ids[i], NCObjectType.NOTIFICATION_AGENT);
			}
			catch (PublishedGuidException e) {
				// Ignore. Most probably, it's not in published guid cache. In this case, resolve through CM.
			}
		}

		
		for (int i=0; i<paths.length; i++) {
			if (paths[i] != null) {
				// A cached path is turned into its schedule parent's path; uncached tasks get the
				// runnable path straight from the resolver instead.
				paths[i] = CMSearchPathGenerator.getScheduleParent(paths[i]);
			}
			else {
				paths[i] = CMRunnablePathResolver.getRunnablePath(task_ids[i]);
			}
		}
		
		// Indexed like task_ids; a slot stays null when the CM query for that task returns
		// nothing.
		BaseClass[] responses = new BaseClass[task_ids.length];

		try {
			

			// get all search paths as one action
			QueryReply[] cm_responses = getRunnablesFromCM(paths);
			for (int i=0; i<task_ids.length; i++) {
	            
				// Assumes queryMultiple returns one reply per request, in request order.
				BaseClass[] response = cm_responses[i].getQueryResult();
	            if (response != null && response.length >= 1) {
	            	responses[i] = response[0];
	            }
			}
		}
		finally
		{
			perf.stop();
		}
        return responses;
	}
	    
	
    //
    // Gets the runnable objects from the Content Manager that match the search paths.
    //
	protected QueryReply[] getRunnablesFromCM( String[] searchPaths ) throws ProcessHandlerException {
		PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.PERF).start( this.getClass(), SDSLevel.DEBUG, "ENTER" );
		QueryRequest[] requests = new QueryRequest[searchPaths.length];

		QueryReply[] ret_value = null;

		QueryOptions qo = new QueryOptions();
		qo.setPermission("read");


		// Appending this predicate to each search limits the results to objects the caller can
		// read.
		String sPermissionFlag  = "[permission('read')]";
		for( int i = 0; i < searchPaths.length; i++) {
			requests[i] = new QueryRequest();
			if( searchPaths[i] == null ) {
				searchPaths[i] = "~/report[@name='data']";
			}

			// Query against the runnable with read permission.
			requests[i].setSearch( searchPaths[i] + sPermissionFlag );
			// The returned properties are chosen from m_spec, so they follow the current query
			// specification.
			requests[i].setProperties( FutureEventsUtil.getRunnableRefProps( m_spec ));
		}

		ContentManagerServiceClientPort cm = null;

		try {
			cm = Client.instance().getContentManagerServiceClient( new JobBiBusHeaders(m_header) );
			ret_value = cm.queryMultiple( requests );
		}
		catch (EMFSecurityException e) {
            SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.MSG_UNABLE_CONNECT_CM );
            // A security failure while connecting is logged and rethrown as a connection error
            // without the original exception.
            throw new ProcessHandlerException( I18NCode.MSG_UNABLE_CONNECT_CM );
		}
		catch (SDKClientException e) {
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, e );
			ProcessHandlerException phe = new ProcessHandlerException( I18NCode.GEN_3RD_PARTY_FAULT, new String[] {e.getMessage()}, e);
			throw phe;
		}
		finally {
			if ( cm != null ) {
				cm.close(); //close the connection to cm
			}
			perf.stop();
		}

        return ret_value;
	}


	
	/*******************************************************************
	 * Method removes all runnables whose owner does not match the owner filter
	 ******************************************************************/

	protected boolean filterOnParentOwner( Map runnablesMap ) 
	{
		if(m_spec.getFilters()!=null && m_spec.getFilters().getOwner()!=null && !m_spec.getFilters().getOwner().equalsIgnoreCase( "any user") )
		{
			// get existing map size
			int mapOriginalSize = runnablesMap.size();

			String ownedBy = m_spec.getFilters().getOwner();

			// Iterate through task parents
			List toRemove = new LinkedList(); //use list to avoid modifying runnableMap while traversed

			for( Iterator keySetIter = runnablesMap.keySet().iterator(); keySetIter.hasNext(); ) 
			{
				Object key = keySetIter.next();
				
				BaseClass parent = (BaseClass)runnablesMap.get(key);
				if (parent!=null && parent.getOwner()!=null)
				{
					BaseClass[] parentOwners = parent.getOwner().getValue();

					if (parentOwners!=null && parentOwners.length>0)
					{
						BaseClass parentOwner = parentOwners[0]; //get parent's owner
						if (parentOwner.getStoreID()!=null)
						{
							String parentOwnerStoreIDString = parentOwner.getStoreID().getValue().get_value();
							if ( !ownedBy.equals(parentOwnerStoreIDString) )
							{
								toRemove.add(key);
							}
						}
					}
					
					// release memory consumed by parent
					parent.setOwner( null );
				}
			}
			for (Iterator removeIter = toRemove.iterator(); removeIter.hasNext(); ) 
			{
				runnablesMap.remove(removeIter.next());
			}
			return mapOriginalSize != runnablesMap.size();
		} 
		else 
			return false;
	}
	
	/*******************************************************************
	 * Method removes all runables which do not have searchPaths specified in scope 
	 ******************************************************************/
	
	protected boolean filterOnScopeSearchPath(Map<?, BaseClass> runnablesMap) 
	{
		if(m_spec.getScope()!=null && m_spec.getScope().getSearchPaths()!=null) {
			// get existing map size
			int mapOriginalSize = runnablesMap.size();
			SearchPaths scopeSearchPaths = m_spec.getScope().getSearchPaths();

			// Iterate through task parents and filter
			List<Object> toRemove = new LinkedList<Object>(); //use list to avoid modifying runnableMap while traversed
			for(Iterator<?> keySetIter = runnablesMap.keySet().iterator(); keySetIter.hasNext(); ) {
				Object key = keySetIter.next();
				BaseClass parent = runnablesMap.get(key);
				if (parent!=null && parent.getSearchPath()!=null) {
					String searchPath = parent.getSearchPath().getValue();
					int searchPathCount = scopeSearchPaths.getSearchPathCount();
					boolean inScope = false;
					for(int j=0; j<searchPathCount; j++) {
						String scopeSearchPath = scopeSearchPaths.getSearchPath(j);
						if(searchPath.startsWith(scopeSearchPath)) {
							inScope = true;
							break;
						}
					}
					if(!inScope && searchPathCount > 0) {
						toRemove.add(key);
					}
				}
			}
			for (Iterator<Object> removeIter = toRemove.iterator(); removeIter.hasNext(); ) {
				runnablesMap.remove(removeIter.next());
			}
			return mapOriginalSize != runnablesMap.size();
		} else {
			return false;
		}
	}
	
	/*******************************************************************
	 * Method removes all events which do not have eventID specified in scope 
	 ******************************************************************/
	
	protected Event[] filterOnScopeEventID(Event[] events) 
	{
		if(events != null && m_spec.getScope()!=null && m_spec.getScope().getEventID() != null) {
			String scopeEventID = m_spec.getScope().getEventID();
			ArrayList<Event> filteredEventList = new ArrayList<Event>();
			for(Event event : events) {
				if( event != null && event.getEventId() != null && event.getEventId().toString() != null && event.getEventId().toString().equalsIgnoreCase(scopeEventID) ) {
					filteredEventList.add(event);
				}
			}
			return filteredEventList.toArray(new Event[filteredEventList.size()]);
		} 
			return events;
	}
	
	/*******************************************************************
	 * Method validates summary request 
	 ******************************************************************/
	
	protected void validateSpecification(final QueryEventSpecification spec) throws ProcessHandlerException {
		// Start and end filters are mandatory even when no summary is requested.
		if(spec.getFilters()==null || spec.getFilters().getStartTime()==null || spec.getFilters().getEndTime()==null) {
			throw new ProcessHandlerException(EmsI18NCode.MSG_EMS_GENERAL_ERROR, new Object[]{"StartDate and EndDate filters are required!"});
		}
		Summary summary = spec.getSummary();
		if(summary!=null) {
			//check if start and end are present 
			if(summary.getStartTime()==null || summary.getEndTime()==null) {
				throw new ProcessHandlerException(EmsI18NCode.MSG_EMS_GENERAL_ERROR, new Object[]{"Summary StartDate and EndDate are required!"});
			}
			//check if start is before end 
			if(summary.getStartTime().after(summary.getEndTime())) {
				throw new ProcessHandlerException(EmsI18NCode.MSG_EMS_GENERAL_ERROR, new Object[]{"Summary StartDate after EndDate!"});
			}

			//check if HOUR grouping is < 25 hours
			SummaryResponse.GroupBy groupBy = SummaryResponse.GroupBy.valueOf( summary.getGroupBy() );
			if(groupBy!=null && groupBy.equals( SummaryResponse.GroupBy.hour )) {
				long startLong = summary.getStartTime().getTime();
				long endLong = summary.getEndTime().getTime();
				// A span of exactly 25 hours fails; 24 hours (86,400,000 ms) passes.
				if(MILLISECONDS_IN_TWENTY_FIVE_HOURS <= endLong - startLong){
					throw new ProcessHandlerException(EmsI18NCode.MSG_EMS_GENERAL_ERROR, new Object[]{"Summary (GROUP BY HOUR) StartDate to EndDate range > 25 hours!"});
				}
			}
		}
	}

	
	

}
