package com.norbevia.monitor.tse.historyHelp;

import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.History;
import com.norbevia.developer.schemas.bibus._3.HistoryDetailRelatedHistory;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.jsmcommon.lock.ResourceLock;
import com.norbevia.jsmcommon.lock.ResourceLockException;
import com.norbevia.jsmcommon.lock.database.SdsInstanceAwareResourceLockManager;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.bursting.BurstDistribution;
import com.norbevia.monitor.tse.TSE;

import java.util.ArrayList;

/**
 * A class to manage a history and a list of details for the history.
 */
public class HistoryAndDetails
{   
    /**
     * Shared by every add: invalid object references are ignored, and searchPath, storeID and
     * eventID are returned so the created history can replace the local one and be traced.
     */
    private static final AddOptions ADD_OPTIONS;
	private static final BurstDistribution burstDistribution = new BurstDistribution();
	
    private History           history;
    private ArrayList<BaseHistoryDetail>  historyDetails = new ArrayList<BaseHistoryDetail>();

    /**
     * Constructor.
     * @param history the history header.
     */
    public HistoryAndDetails(History history)
    {
        this.history = history;
    }

    /**
     * Add a detail record.
     * @param historyDetail a detail record.
     */
    public void AddDetail(BaseHistoryDetail historyDetail)
    {
        historyDetails.add(historyDetail);
    }

    /**
     * Get the history header.
     * @return the history header.
     */
    public History getHistory()
    {
        return history;
    }

    /**
     * Get the 0 or more history detail records.
     * @return the history detail records.
     */
    public BaseHistoryDetail[] getHistoryDetails()
    {
        // Returns a new array on each call, so changing the array leaves the list alone; the
        // detail objects themselves are shared.
        return (BaseHistoryDetail[]) historyDetails.toArray(new BaseHistoryDetail[historyDetails.size()]);
    }

    /**
     * Get the store id of the history.
     * @return the history's store id.
     */
    public String getHistoryStoreId()
    {
        // Returns null only when there is no history; a history without a store ID is not checked
        // here.
        return history == null ? null : history.getStoreID().getValue().get_value(); 
    }
    
    /**
     * Add this instance to the underlying store using a new content manager port.
     *
     * @param headers headers used to open the port
     * @param signRequests Sign request using current permissions?
     * @throws SDKClientException SDK Client Exception
     * @throws EMFSecurityException EMF Security Exception
     */
    public void add(JobBiBusHeaders headers, boolean signRequests) 
    throws SDKClientException, EMFSecurityException
    {
    	// The port is closed in the finally block even when the add throws.
    	ContentManagerServiceClientPort port = null;
    	try
		{
    		port = Client.instance().getContentManagerServiceClient(headers);
	        port.setLogCategory(MonitorCategory.RUNTIME);
	        add(port, signRequests);
		}
    	finally
		{
    		if ( port != null )
    			port.close();
		}
    }
    
    
    /**
     * Add this history. Does not add details.
     * @param port client port
     * @param signRequests Sign request using current permissions?
     * @throws SDKClientException SDK Client Exception
     * @throws EMFSecurityException EMF Security Exception
     */
    public void lockedAddHistory(ContentManagerServiceClientPort port, boolean signRequests) 
    throws SDKClientException, EMFSecurityException
    {
    	// A null key means locking is off or the history has no usable path or event ID, so the
    	// write proceeds unlocked.
    	ResourceLock historyLock = null;
    	String resource = getHistoryWriteLockResourceKey();
    	if (resource != null) {
    		// Retries until the lock reports itself held. Any ResourceLockException ends the loop,
    		// and the write then goes ahead without the lock.
    		while(historyLock == null || !historyLock.isLocked()){
    			try {
    				SdsInstanceAwareResourceLockManager instanceLockManager = SdsInstanceAwareResourceLockManager.instance();
    				historyLock = instanceLockManager.getResourceLock(resource);
    				historyLock.lock();
    			} catch (ResourceLockException e) {
    				TSE.trace("failed to lock for history write: " + e.getLocalizedMessage());//Normally we can just continue, but we log it.
    				break;
    			}
    		}
    	}
    	try {
	        history.setDefaultName(null);
	
	        if (signRequests)
			{
				// The CAM is cleared before signing and is not put back here; the public add
				// restores it after the details are added.
				port.getBiBusHeader().setCAM(null);
				port.signNextRequest("JSM");
			}
	        
	        BaseClass[] bases = port.add(null, new BaseClass[] { history }, ADD_OPTIONS);
	
	        traceHistoryCreation(bases);
	        
	        // Only the first returned object is used, since exactly one history is sent.
	        History createdHistory = (History) ObjectModelUtil.getBaseClass(bases, 0);
	        
	        // the history may not be added because of invalid references to other objects
	        if ( createdHistory != null )
	        {
		        // The returned object carries the store ID that add uses to build the details'
		        // search path. If nothing was created, the local history stays as it was.
		        history = createdHistory;
	        } 
    	} finally {
    		// Unlocks even when the add throws, so the lock is not left held.
    		if (historyLock != null) {
    			try {
    				historyLock.unlock();
    			} catch (ResourceLockException e) {
    				TSE.trace("failed to lock for history write: " + e.getLocalizedMessage());//Normally we can just continue, but we log it.
    			}    	
    		}
    	}
    }

    /**
     * Returns null unless the property "advanced.history.write.lock" parses as true; a missing or
     * unreadable property counts as false. The search path is preferred and the owner event ID is
     * the fallback. Empty strings are treated as absent.
     */
    private String getHistoryWriteLockResourceKey() {
    	boolean doLock = false;
    	String resourceLock = null;
    	try {
    		doLock = Boolean.valueOf(CRNProperties.getInstance().getProperty("advanced.history.write.lock"));
    	}catch (PropertiesException e) {
    		doLock = false;
    	}
    	if (doLock && history != null) {
    		resourceLock = ( history.getSearchPath() != null ) ? history.getSearchPath().getValue() : null;
    		if ( resourceLock == null || resourceLock.length() == 0 )
    			resourceLock = history.getOwnerEventID() != null ? history.getOwnerEventID().getValue() : null;
    		if(resourceLock != null && resourceLock.length() == 0){
    			resourceLock = null;
    		}
    	}    	    	
    	return resourceLock;
    }
    
    
    /**
     * Add this instance to the underlying store.
     * The CAM of the port's bibus header is restored after the details are added.
     *
     * @param port client port
     * @param signRequests Sign request using current permissions?
     * @throws SDKClientException SDK Client Exception
     * @throws EMFSecurityException EMF Security Exception
     */
    public void add(ContentManagerServiceClientPort port, boolean signRequests) 
    throws SDKClientException, EMFSecurityException 
    {
        // Details are captured before the history is stored, so details added after this point are
        // not sent.
        BaseHistoryDetail[] details = getHistoryDetails();
        CAM cam = null;
        boolean setCam = false;
        
        // The CAM is saved so it can be restored after signing clears it. With no header, nothing
        // is restored.
        BiBusHeader header = port.getBiBusHeader();
        if ( header != null )
        {
        	cam = header.getCAM();
        	setCam = true;
        }
        
        if (history != null)
        {
            lockedAddHistory(port, signRequests);

            // Needs the store ID that lockedAddHistory obtains. Related-history details keep their
            // own search path.
            StringProp historyPath = ObjectModelUtil
                .makeStringProp(ObjectModelUtil.getSearchPath(history.getStoreID().getValue()).get_value());

            for (int i = 0; i < details.length; i++)
            {
                details[i].setDefaultName(null);
                if (!(details[i] instanceof HistoryDetailRelatedHistory)) 
                	details[i].setSearchPath(historyPath);
            }
        }
        
        if (signRequests)
        {
            port.getBiBusHeader().setCAM(null);
            port.signNextRequest("JSM");
        }

        // Runs even when history is null, and the details then keep their existing search paths.
        port.add(null, details, ADD_OPTIONS);
        
        if ( setCam )
        {
            header = port.getBiBusHeader();
            if ( header != null )
            {
            	header.setCAM(cam);
            }
        }
        
    }

    /**
     * Does nothing unless tracing is enabled.
     */
    private void traceHistoryCreation(BaseClass[] bases)
    {
        if(!TSE.isTrace())
        {
            return;
        }

        for(int i=0; i<bases.length; i++)
        {
            if(bases[i] instanceof History)
            {
                TSE.trace(bases[i].getSearchPath().getValue() + "-->" + ((History)bases[i]).getEventID().getValue() );
            }
        }
    }

    /**
     * Use the passed in port to add this history and its details, unless the
     * burst distribution allows the child history details to be discarded.
     * 
     * @param port ContentManagerServiceClientPort that connects to the bus
     * @throws SDKClientException SDK Client Exception
     * @throws EMFSecurityException EMF Security Exception
     */
	public void addChildHistory(ContentManagerServiceClientPort port)
    	throws SDKClientException, EMFSecurityException
	{
		// The details are signed and added only when they cannot be discarded; otherwise neither
		// the history nor its details are stored.
		if (!burstDistribution.canDiscardChildHistoryDetails((BaseHistoryDetail[])getHistoryDetails()))
		{
            add(port, true);
		}
	}

	static
    {
    	ADD_OPTIONS = new AddOptions();
        ADD_OPTIONS.setIgnoreInvalidObjectReference(true);
        ADD_OPTIONS.setReturnProperties(new PropEnum[] { PropEnum.searchPath, PropEnum.storeID, PropEnum.eventID });
    }

}
