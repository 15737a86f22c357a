package com.norbevia.ems.handlers;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Nil;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.Schedule;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.Tracking;
import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.sds.core.persist.ObjectPersist;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.agent.ITask;
import jaltevio.logictier.base.INCBaseObject;
import jaltevio.logictier.message.IMessageLine;
import jaltevio.logictier.message.IMessageStruct;
import jaltevio.persist.INCObjectUpdate;

/**
 * This Handler sets the parent information of Event Studio run-at-time schedules.
 * It finds the event studio schedules in NC_TASK whose OBJECT_CLASS OR OWNED_BY
 * column is null, then queries Content Manager for the parent's owner and object
 * class and stores them in NC_TASK.
 */
public class UpgradeTransientSchedulesHandler implements ProcessHandler{

    /**
     * The same selection as the type-908 query, but for TYPE 911 rows. It also reads the key and
     * MODCOUNT needed for the conditional update.
     */
    private static final String SELECT_TRANSIENT_SCHEDULABLE_AGENTS =
        "SELECT NC_TASK.PK_TASK_ID, NC_TASK.MODCOUNT, R_NEWSITEMS_NCOBJECTS.NID FROM NC_TASK, " +
        "R_NEWSITEMS_NCOBJECTS WHERE NC_TASK.PK_TASK_ID=R_NEWSITEMS_NCOBJECTS.FK_NCID AND " +
        "R_NEWSITEMS_NCOBJECTS.TYPE=911 AND (NC_TASK.OBJECT_CLASS IS NULL OR NC_TASK.OWNED_BY " + 
        "IS NULL) ORDER BY R_NEWSITEMS_NCOBJECTS.NID";
    
    private static UpgradeTransientSchedulesHandler instance = new UpgradeTransientSchedulesHandler ();
    private static boolean doProcess = true;
        
    /**
     * The MODCOUNT match makes each update conditional on the row still having the count read by
     * the query, so a row changed in between is left untouched. A matched row gets its count
     * raised by one. The update count from executeUpdate is not checked, so a skipped row goes
     * unreported.
     */
    private String UPDATE_TASK_SQL = "UPDATE NC_TASK SET OBJECT_CLASS = ?, " +
        "OWNED_BY = ?, MODCOUNT = MODCOUNT +  1 WHERE PK_TASK_ID = ? AND MODCOUNT = ?";

    private UpgradeTransientSchedulesHandler () {
    }

    public static UpgradeTransientSchedulesHandler getInstance () {
        return instance;
    }

	/**
     * This method processes all the schedules (Event Studio Run-at-time schedules)
     * found in NC_TASK with null owner store id or object class. It then retrieves
     * the parent's owner and object class from the content store and persists the
     * parent information in the NC_TASK table.
     * 
	 * @see com.norbevia.sds.handler.ProcessHandler#invoke(com.norbevia.sds.handler.ProcessContext)
	 */
	public void invoke(ProcessContext context) throws ProcessHandlerException {
		if (!doProcess) {
            return;
        }
        // doProcess is static and is cleared before any work, so this handler runs at most once
        // per class load. That holds even when the query fails or finds nothing.
        doProcess = false;
        List infoList = getSchedulesToUpgradeInfo ();
        
        //Lookup message text stored in NCObjectUpdate cache to extract searchpath
        Iterator iter = infoList.iterator ();
        while (iter.hasNext ()) {
        	UpgradeScheduleInfoHolder info = (UpgradeScheduleInfoHolder)iter.next();
        	INCObjectUpdate objUp = ObjectPersist.getInstance().getNCObjectUpdate(NCObjectType.TASK, info.getNcObjectId ()); 

        	String searchPath = getSearchPath(objUp);
        	if (searchPath != null) {
	        	//The search path for the parent will be used to find and set 
	        	//the correct parent entry for the NC_TASK entry 
	        	StringProp stringProp = new StringProp();
	        	stringProp.setValue(searchPath);
	        	// Nil serves only as a carrier for the search path. getParentInfoFromCM replaces
	        	// it with the object CM returns, and leaves it in place when CM finds nothing.
	        	BaseClass parent = new Nil();
	        	parent.setSearchPath(stringProp);
	            
	        	info.setParent(parent);
        	} else {
        		SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug("UpgradeTransientSchedulesHandler: SearchPath " +
            			"resolved to null for NCObjectId:"  + 
            			info.getNcObjectId().toString() + 
            			" runAt schedule will not be updated");
        	}
        }
        
        //Retrieves parent information from the CM (owner and ObjectClass)
        getParentInfoFromCM(infoList);
        //Updates the NC_TASK table with proper parent information
        updateTransientSchedulesDb(context, infoList);
	}

	 private List getSchedulesToUpgradeInfo () {
        JDBCConnection connection = null;
        Statement statement = null;
        ResultSet rs = null;
        List infoList = new LinkedList ();
        try {
        	connection = NCConnection.instance ().getConnectionFactory ().createReadOnlyConnection ();
            statement = connection.createStatement ();
            rs = statement.executeQuery (SELECT_TRANSIENT_SCHEDULABLE_AGENTS);
            while (rs.next ()) {

            	UpgradeScheduleInfoHolder info = new UpgradeScheduleInfoHolder ();
            	// The column order follows the select: task key, MODCOUNT, then NID.
            	info.setNcObjectId (NCObjectId.valueOf (rs, 1));
                info.setModcount (rs.getInt (2)); 
                info.setGuid (rs.getString (3)); 
                infoList.add (info);
            }
        } catch (SQLException e) {
            // SQL errors are logged only at debug level. Rows read before the failure are still
            // returned.
            SDSLogger.getLogger (EventManagementCategory.RUNTIME).debug (e);
        } finally {
            SqlResourceCloser.closeResources (rs, statement);
            if (connection != null) {
            	SqlResourceCloser.releaseConnection(connection);
            }
        }
        return infoList;
    }
	 
	/**
	 * Retrieves the owner and object class of each schedule's parent from the contentStore
	 * and stores the returned parent in the holder.
	 * @param transientInfoUpdates list of <code>UpgradeScheduleInfoHolder</code> entries
	 */
	private void getParentInfoFromCM(List transientInfoUpdates) {
        ContentManagerServiceClientPort cmPort = null;
        BaseClass parent = null;

        Iterator iter = transientInfoUpdates.iterator ();
        while (iter.hasNext ()) { 
        	UpgradeScheduleInfoHolder info = (UpgradeScheduleInfoHolder)iter.next();

        	// Entries with no resolved search path are skipped and keep a null parent.
        	if (info.getParent() == null) {
        		continue;
        	}
        	String parentSearchPath = info.getParent().getSearchPath().getValue();	
        
        	try {
                //Use fresh headers and sign the request as JSM
                BiBusHeader newHeader = new BiBusHeader();
                newHeader.setTracking(new Tracking());
                cmPort = Client.instance ().getContentManagerServiceClient (new JobBiBusHeaders (newHeader));
                // Each entry gets its own port with fresh headers, which is closed in the finally
                // block of the same iteration.
                cmPort.signNextRequest ("JSM", false);

                QueryRequest scheduleParentRequest = new QueryRequest ();
                scheduleParentRequest.setSearch (parentSearchPath);
                scheduleParentRequest.setProperties (new PropEnum[] {
                    PropEnum.owner,
                    PropEnum.objectClass
                });
                scheduleParentRequest.setOptions(null); 
                scheduleParentRequest.setSortBy(null);

                //Find the parent using its search path
                QueryReply[] replyArray = cmPort.queryMultiple (
                    new QueryRequest [] {
                        scheduleParentRequest
                    });
                // One request was sent, so exactly one reply is expected. Otherwise the
                // placeholder parent stays.
                if (replyArray != null && replyArray.length == 1) {
                    BaseClass [] parentArray = replyArray[0].getQueryResult ();
                    // Only the first match is taken as the parent.
                    if (parentArray.length > 0) {
                    	parent = parentArray[0];
                    	info.setParent(parent);
                    }
                }
            } catch (EMFSecurityException e) {
                SDSLogger.getLogger (EventManagementCategory.RUNTIME).debug (
                    "Service Exception retrieving cached binding port.");
            } catch (SDKClientException e) {
                SDSLogger.getLogger (EventManagementCategory.RUNTIME).debug (
                    "SDKClient Exception retrieving schedule information for the user.");
            } finally {
                if (cmPort != null) {
                    cmPort.close();
                }
            }
        }
    }

	/**
     * Updates the parent information in the NC_TASK database table.
     * 
     * @param context process context supplying the connection, if any
     * @param transientInfoUpdates list of schedules and their parents to be updated
     */
	private void updateTransientSchedulesDb(ProcessContext context, List transientInfoUpdates) {
        JDBCConnection connection = null;
        boolean isNewConnection = true;
        try {
        	// A context connection is reused and left open for the caller. A
        	// ProcessHandlerException counts as no connection, and only a connection opened here
        	// is released below.
        	connection = context.getConnection();
        } catch (ProcessHandlerException e) { 
        }
        isNewConnection = connection == null ? true : false;
        PreparedStatement psTask = null;
        try {
        	if (isNewConnection) {
                // A writable connection is needed here, unlike the read-only one used for the
                // query.
                connection = NCConnection.instance ().getConnectionFactory ().createConnection ();
            }
            psTask = connection.prepareStatement (UPDATE_TASK_SQL);
            Iterator iter = transientInfoUpdates.iterator ();
            // Every entry is written, including those whose parent never resolved. For those, the
            // getters return null and that null is bound as the column value.
            while (iter.hasNext ()) {
            	UpgradeScheduleInfoHolder info = (UpgradeScheduleInfoHolder)iter.next(); 
            	psTask.setString (1, info.getParentObjectClass ());
            	psTask.setString (2, info.getParentOwnerStoreId ());
            	NCObjectId.setIntoStatement (info.getNcObjectId (), 3, psTask);
            	psTask.setInt (4, info.getModcount ());
            	psTask.executeUpdate ();
            }
       } catch (SQLException e) {
            SDSLogger.getLogger (EventManagementCategory.RUNTIME).debug (e);
        } finally {
            SqlResourceCloser.closeResources (null, psTask);
            if (isNewConnection && connection != null) {
            	SqlResourceCloser.releaseConnection(connection);
            }
        }
    }
	
	/**
	 * Takes an instance of <code>INCObjectUpdate</code> and extracts the searchpath 
	 * from the cached <code>INCObject</code>
	 * 
	 * @param objUp An instance of <code>INCObjectUpdate</code> containing the task
	 * @return The task <code>INCObject</code>'s searchPath, returns null if the <code>INCObjectUpdate</code>
	 * 		contained a non-existent object.
	 */
	String getSearchPath(INCObjectUpdate objUp) {
		String searchPath = null;
		// objUp must not be null. Any object that is not an ITask yields null.
		INCBaseObject baseObject = objUp.getObject(); 
        if (baseObject instanceof ITask) { 
        	Iterator messagesIter = ((ITask) baseObject).getMessages();
        	// Only the first message of the task is read.
        	if (messagesIter.hasNext()) {
        		IMessageStruct messageStruct = (IMessageStruct) messagesIter.next();
        		Vector mLines = messageStruct.getMessageLines();
        		//iterate through MessageStruct to find JobString
        		StringBuffer cmdStringBuffer = new StringBuffer();
        		// Lines are joined with no separator, so an objectPath tag split across message
        		// lines still matches.
        		for(Enumeration mLinesIter = mLines.elements(); mLinesIter.hasMoreElements(); ) {
        			IMessageLine mLine = (IMessageLine) mLinesIter.nextElement();
        			cmdStringBuffer.append(mLine.toString());
        		}
        		String cmdString = cmdStringBuffer.toString();
        		searchPath = extractSearchPath(cmdString);
        	}
        }
        return searchPath;
	}
	
	/**
	 * Takes a values of an nc_task's job request and parses out the searchpath of the parent.
	 * 
	 * @param cmdString The job request for the nc_task in question
	 * @return The searchpath to the parent schedule, NULL if no parent exists or if cmdString is an empty string.
	 */
	String extractSearchPath(String cmdString) {
		// Worked example: "<a><objectPath>/content/x</objectPath>" gives "/content/x". The text
		// before the first closing tag is "<a><objectPath>/content/x", its last '>' is at index
		// 14, and everything after it is kept. A closing tag at index 0, or a '>' found only at
		// index 0, yields null. So does a path that is not preceded by a '>'.
		String searchPath = null;
        if (cmdString != null && cmdString.length() > 0) {
        	//parse out search path to parent
        	int endIndex = cmdString.indexOf("</objectPath>");
        	if (endIndex > 0) {
	        	String tmpSearchPath = cmdString.substring(0, endIndex);
	        	int startIndex = tmpSearchPath.lastIndexOf(">");
	        	if (startIndex > 0) {
	        		searchPath = tmpSearchPath.substring(startIndex+1, tmpSearchPath.length());
	        	}
        	}
        }
        return searchPath;
	}
	
	/**
	 * Holds one selected NC_TASK row together with the parent found for it. Both getters return
	 * null whenever the parent or its field is absent.
	 */
	private class UpgradeScheduleInfoHolder {
		private String m_guid;
		private NCObjectId m_ncObjectId;
		private Schedule m_schedule;
		private BaseClass m_parent;
		private int	m_modcount;

		public String getGuid () {
			return m_guid;
		}
		public void setGuid (String guid) {
			this.m_guid = guid;
		}
		public NCObjectId getNcObjectId () {
			return m_ncObjectId;
		}
		public void setNcObjectId (NCObjectId objectId) {
			this.m_ncObjectId = objectId;
		}
		public BaseClass getParent () {
			return m_parent;
		}
		public void setParent (BaseClass parent) {
			this.m_parent = parent;
		}
		public Schedule getSchedule () {
			return m_schedule;
		}
		public void setSchedule (Schedule schedule) {
			this.m_schedule = schedule;
		}
		public int getModcount () {
			return m_modcount;
		}
		public void setModcount (int modcount) {
			this.m_modcount = modcount;
		}
		public String getParentObjectClass () {
			if (m_parent == null || m_parent.getObjectClass () == null) {
				return null;                    
			} 
			return m_parent.getObjectClass ().getValue ().getValue ();
		}
		public String getParentOwnerStoreId () {
			if (m_parent == null || m_parent.getOwner () == null) {
				return null;
			}
			BaseClass [] ownerArray = m_parent.getOwner ().getValue ();
			if (ownerArray == null || ownerArray.length == 0) {
				return null;
			}
			// When there are several owners, only the first owner's store ID is used.
			return ownerArray[0].getStoreID ().getValue ().get_value ();
		}
		public String getScheduleOwnerStoreId () {
			if (m_schedule == null || m_schedule.getOwner () == null) {
				return null;
			}
			BaseClass [] ownerArray = m_schedule.getOwner ().getValue ();
			if (ownerArray == null || ownerArray.length == 0) {
				return null;
			}
			return ownerArray[0].getStoreID ().getValue ().get_value ();
		}
	}
}
