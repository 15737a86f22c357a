/*
 * Routes persistence calls for system objects to per-type JDBC data helpers, pairing entity writes
 * with object-catalogue writes on the same connection. The constructor reads the type mapping once
 * and fills a map in which one helper instance can sit under several class-name and type keys;
 * lookups by object, class name or type all resolve through that map. Writes open a connection
 * from the shared factory with autocommit off, run the entity helper and then the catalogue
 * helper, and commit or roll back in a finally block before releasing the connection. A committed
 * store notifies the runtime manager. Reads use read-only connections, and link helpers are found
 * per call through the NC_RELATE table.
 */
package jaltevio.persist;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.AbstractFactory;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.logging.PerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import jaltevio.datatier.DTException;
import jaltevio.datatier.IJDBCEntityHelper;
import jaltevio.datatier.IJDBCLinkHelper;
import jaltevio.datatier.IObjectView;
import jaltevio.datatier.IObjectViewPlus;
import jaltevio.datatier.accesscontrol.IJDBCDhObjectCat;
import jaltevio.datatier.accesscontrol.JDBCDhObjectCatImpl;
import jaltevio.datatier.base.ObjectTypeHelper;
import jaltevio.datatier.helperoptions.HelperOption;
import jaltevio.datatier.helperoptions.HelperOptionImpl;
import jaltevio.datatier.property.IJDBCProperties;
import jaltevio.datatier.property.JDBCPropertiesImpl;
import jaltevio.debug.Debug;
import jaltevio.logictier.NCObjectNotFoundException;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.NCObjectTypeMapping;
import jaltevio.logictier.base.INCBaseObject;
import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.logictier.base.INCFeatherWeight;
import jaltevio.runtime.IRunTimeManager;
import jaltevio.runtime.RunTimeManager;

/**
 * Keeps three pieces of state: the helper map built in the constructor, a catalogue helper created
 * on first use, and a property cache filled on the first getProperty call. Helper lookups and
 * runtime notifications go through these members; connections are always taken from and returned
 * to the NCConnection factory.
 */
public final class PersistManagerImpl implements IPersistManager
{
	
    private final transient String m_propsKey = "persist.conf";

    /*
     * Handlers for various NC entities
     */
    private Map m_loadedHelpers = new HashMap(25);  // default load factor of 0.75

    /**
     * Created once per manager and handed out unchanged by getObjectTypeHelper; nothing else here
     * reads it.
     */
    private ObjectTypeHelper m_ObjectTypeHelper = new ObjectTypeHelper();

    /**
     * Stays null until getObjectCatHelper first runs. After that, one instance serves every
     * catalogue store, delete and lookup made through this manager.
     */
    private IJDBCDhObjectCat m_objectCatHelper = null;
        
    /**
     * Filled by the first getProperty call and never reloaded. updateProperty writes to the
     * database without touching it, so a value read earlier stays cached on this instance.
     */
    private Properties m_dbProperties;

    private boolean isKeySpecified(String s)
	{
		if (null == s)
			return false;
		if (s.length() <= 0)
			return false;
		return true;
	}
    
    /**
     * Helpers load eagerly here. Construction therefore throws PersistManagerException when the
     * mapping yields no helper names, or when a helper class cannot be instantiated or accessed.
     */
    public PersistManagerImpl() throws PersistManagerException
    { 
        loadDataHelpers();
    } 

 
    /**
     ** Store will write an object back to the database
     ** It can be used by the client to immediately write back
     ** changes that have been made.
     **/
    @Override
    public void store(INCObjectUpdate obj, Principal user) 
    	throws PersistManagerException 
    {    
    	// Decides commit or rollback in the finally block. An exception other than SQLException,
    	// such as the PersistManagerException thrown by the inner store, leaves it false and
    	// propagates, so the finally block rolls back.
    	boolean success = false;
    	JDBCConnection theConn = null;
		PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.TRACE).start(this.getClass(), SDSLevel.DEBUG, "CALL"); 
        try 
        {
            // Autocommit is turned off so that the entity row and the catalogue row written by the
            // inner store are committed or rolled back together.
            theConn = getHelperConnection();
            theConn.setAutoCommit(false);
            success = store(theConn, obj, user);          
        }
        catch(SQLException ex) 
        {                      
            logException(ex);
            // The SQLException is logged but not attached as a cause. Only the class name of the
            // update wrapper goes into the message arguments.
            throw new PersistManagerException(I18NCode.PERST_UNABLE_UPDATE_OBJECT, new Object[] { obj.getClass().getName() });
        }  
        finally
        {
        	perf.stop();
        	// If getHelperConnection threw, theConn is null and success is false. The null test
        	// then skips the rollback, and releaseConnection ignores a null connection.
        	try {
				if (success)
				{
				    // A failing commit or rollback is only logged. The method still returns
				    // normally, and the inner finally block still releases the connection.
				    theConn.commit();
				}
				else if (theConn != null)
					theConn.rollback();
			} catch (SQLException ex) {
				logException(ex);
			} finally {
				releaseConnection(theConn);
			}
        }
    }
    
    /**
     * Runs the same entity-then-catalogue sequence on a connection the caller owns, and never
     * commits or rolls back. With updateRuntime true and both writes done, the runtime is told
     * about the stored object before the caller has committed.
     */
    @Override
    public boolean store(Connection theConn, INCObjectUpdate obj, Principal user, boolean updateRuntime) 
    	throws PersistManagerException 
	{    
		boolean successfulTransaction = false;
		checkForNull(obj);
		INCBaseObject objToBeStored = null;
		IJDBCEntityHelper dataHelper = null;
        IJDBCDhObjectCat objCatHelper = null; 
		try {
    		objToBeStored = obj.getObject(); 
    		dataHelper = getDataHelper(objToBeStored);
        	dataHelper.store(theConn, obj, user);
            objCatHelper = getObjectCatHelper();
            objCatHelper.store(theConn, obj, user);             
            successfulTransaction = true;
    	} 
		catch (DTException ex)
		{
			// fillInStackTrace resets the trace to this point and returns the same exception. Only
			// its message is used to build the log text.
			Throwable t = ex.fillInStackTrace();
	        String errMsg = "Failed to store object: " + t.getMessage();
	        if (Debug.debug)
	        	logException(ex, errMsg);
	        // This branch chains the DTException as the cause. The Throwable branch below drops
	        // the cause and keeps only the class-name argument.
	        throw new PersistManagerException(I18NCode.PERST_UNABLE_UPDATE_OBJECT, new Object[] { obj.getClass().getName() }, ex);
        } 
    	catch(Throwable ex) 
    	{ 
	        Throwable t = ex.fillInStackTrace();
            String errMsg = "Failed to store object: " + t.getMessage();
	        if (Debug.debug)
	        	logException((Exception) ex, errMsg);
	        throw new PersistManagerException(I18NCode.PERST_UNABLE_UPDATE_OBJECT, new Object[] { obj.getClass().getName() }); 
    	}
        finally
        {
        	// This is reached only on the success path, because either catch block throws first.
        	// The update uses operation code 0, the same code updateLiveEnvironment passes after
        	// storeNew.
        	if (successfulTransaction && updateRuntime) {
        		IRunTimeManager rtm = RunTimeManager.getInstance();
        	    rtm.updateLiveEnvironment(objToBeStored , 0);
        	}
        }
        return successfulTransaction;
    }
    
    

    
    /**
     * Used by the single-connection store above. It writes the entity row and then the catalogue
     * row on the caller's connection. It neither commits nor notifies the runtime, so transaction
     * handling stays with the caller.
     */
    @Override
    public boolean store(Connection theConn, INCObjectUpdate obj, Principal user) 
    	throws PersistManagerException 
    {    
    	checkForNull(obj);
    	boolean successfulTransaction = false;
        INCBaseObject objToBeStored = null;
        IJDBCEntityHelper dataHelper = null;
        IJDBCDhObjectCat objCatHelper = null;

        // The timer is stopped in finally, so it closes on the return path and on both throw
        // paths.
        PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.TRACE).start(this.getClass(), SDSLevel.DEBUG, "CALL");
    	
        try 
        {
            objToBeStored = obj.getObject();            
            dataHelper = getDataHelper(objToBeStored);                       
            dataHelper.store(theConn, obj, user);
            objCatHelper =  getObjectCatHelper();
            objCatHelper.store(theConn, obj, user);             
            successfulTransaction = true;
        }
        catch (DTException ex)
        {
            String errMsg =   "Failed to store object";
            if (Debug.debug)
            {
                logException(ex, errMsg);
            }
            throw new PersistManagerException(
                    I18NCode.PERST_UNABLE_UPDATE_OBJECT, new Object[] {obj.getClass().getName()}, ex);
        }
        catch(Throwable ex) 
        { 
            String errMsg = "Failed to store object";
            if (Debug.debug)
            {
                logException((Exception) ex, errMsg);
            }
            throw new PersistManagerException(
                    I18NCode.PERST_UNABLE_UPDATE_OBJECT, new Object[] {obj.getClass().getName()}); 
        }
        finally
        {
        	// Stopping here also covers the PersistManagerException thrown from either catch
        	// block.
        	perf.stop();
        }
        return successfulTransaction;
    }
    

  
    /**
     **********
     ** Store a new persistence object.
     ** @param obj - the object derived from NCBaseObject
     **/
    @Override
    public
    void storeNew(INCBaseObjectConsumer obj, NCObjectType objType, NCObjectType subType, Connection transaction, Principal user) 
    	throws StoreObjectException 
    {   
    	boolean success = true;
    	IJDBCEntityHelper dataHelper = null;
    	IJDBCDhObjectCat objCatHelper = null;
        PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.TRACE).start(this.getClass(), SDSLevel.DEBUG, "CALL");
        try
        {      
            // A non-null subType chooses the entity helper; otherwise objType chooses it. For a
            // subType S under type T, S's helper writes the row while the catalogue still receives
            // both T and S.
            if(subType != null){
                dataHelper = getDataHelper(subType);
            } else {
                dataHelper = getDataHelper(objType);
            }
            // The entity row is written before the catalogue entry, both on the caller's
            // transaction. No commit happens here; the four-argument storeNew commits through
            // updateLiveEnvironment.
            dataHelper.storeNew(transaction, obj, user);            
            objCatHelper =  getObjectCatHelper();
            objCatHelper.storeNew(transaction, obj, objType, subType, user); 
        }         
        catch (DTException ex)
        {
            success = false;
        	SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, ex);
			SDSLogger.getLogger(JSMCommonCategory.TRACE)
					.log(SDSLevel.ERROR,I18NCode.MSG_OBJ_STORE_EXCP,
							new String[] { objType.toString(),obj.getNCObjectId().toString() });
			
			// Failures are wrapped as StoreObjectException carrying the type and object id. The
			// four-argument storeNew catches this and rewraps it as PersistManagerException.
			throw new StoreObjectException(I18NCode.MSG_OBJ_STORE_EXCP,new Object[] { objType,obj.getNCObjectId()}, ex);
        }   
        catch(Throwable ex) 
        { 
        	success = false;
        	SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR,
					I18NCode.MSG_OBJ_STORE_EXCP,
					new String[] { objType.toString(),
							obj.getNCObjectId().toString() });
			// Unlike the DTException branch, the cause is not chained here. Only the type and id
			// survive in the message arguments.
			throw new StoreObjectException(
					I18NCode.MSG_OBJ_STORE_EXCP,new Object[] { objType,
							obj.getNCObjectId() }); 
        }
        finally
        {        	
			perf.stop();
        }
    }
    
    
    /**
     **********
     ** Store a new persistence object.
     ** @param obj - the object derived from NCBaseObject
     **/
    @Override
    public void storeNew(INCBaseObjectConsumer obj, NCObjectType objType, Principal user) 
    	throws PersistManagerException 
    {      
        // Passing a null subType means the helper is chosen by objType alone in the transactional
        // storeNew.
        storeNew(obj, objType,  null, user);
    }
    
    /**
     **********
     ** Store a new persistence object.
     ** @param obj - the object derived from NCBaseObject
     **/
    @Override
    public void storeNew(INCBaseObjectConsumer obj, NCObjectType objType, NCObjectType subType, Principal user) 
    	throws PersistManagerException 
    { 
    	// The null checks run only when Debug.checkConstraints is set. Without it, a null argument
    	// surfaces later from the helper lookup or the logging code.
    	if (Debug.checkConstraints)
    	{
    		checkForNull(obj);
            checkForNull(objType);
    	}
    	
        JDBCConnection theConn = null;
        
        boolean successfulTransaction = false;
        
        PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.TRACE).start(this.getClass(), SDSLevel.DEBUG, "CALL");
        
        try 
        {                     
            theConn = getHelperConnection();
            // Autocommit is off, so the entity and catalogue inserts made by the transactional
            // storeNew are committed together in updateLiveEnvironment.
            theConn.setAutoCommit(false);
            storeNew(obj, objType, subType, theConn, user); 
            // Set only after the inner storeNew returns. Any StoreObjectException leaves it false,
            // and the finally block then rolls back.
            successfulTransaction = true;
        }
        catch (SQLException ex) 
        {           
        	// Reaching here means opening the connection or changing autocommit failed. The inner
        	// storeNew turns all of its own failures into StoreObjectException.
        	String errMsg = "failed to set auto commit to false";
            if (Debug.debug)
            {
				logException(ex, errMsg);
            }
            throw new PersistManagerException(
                    I18NCode.PERST_UNABLE_STORE_OBJECT, new Object[] {objType});              
        }    
		catch (StoreObjectException ex) {
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, ex);
			SDSLogger.getLogger(JSMCommonCategory.TRACE)
					.log(SDSLevel.ERROR,
							I18NCode.PERST_UNABLE_STORE_OBJECT,
							new String[] { objType.toString()});
			throw new PersistManagerException(
					I18NCode.PERST_UNABLE_STORE_OBJECT,
					new Object[] { objType }, ex);
		} 
        finally
        {
            try {
            	// Commits or rolls back depending on the flag, and notifies the runtime only after
            	// a commit. The nested finally block makes sure the connection is released and the
            	// timer stopped even if this call throws.
            	updateLiveEnvironment(obj, theConn, successfulTransaction);
            } finally
            {            
            	releaseConnection(theConn);
            	perf.stop();
            }
        }
    }
     
    @Override
    public void delete(NCObjectId obj_id, NCObjectType obj_type, Principal user)
    	 throws PersistManagerException
    {
    	// Unlike storeNew, these null checks always run, whatever Debug.checkConstraints says.
    	checkForNull(obj_id);
        checkForNull(obj_type);
        
        JDBCConnection theConn = null;
        boolean successfulTransaction = false;
        
        // used to signal TaskSched that one of their TaskSchedules has been deleted
        NCObjectId taskScheduleId = null;
        
        IJDBCDhObjectCat objCatHelper = null;
        
        PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.TRACE).start(this.getClass(), SDSLevel.DEBUG, "CALL");
        
        try
        {            
            // The helper is resolved before a connection is opened, so an unmapped type fails
            // without taking a connection from the factory.
            IJDBCEntityHelper dataHelper = getDataHelper(obj_type);   
            
            theConn = getHelperConnection();
            theConn.setAutoCommit(false);

            // The recipient unlink, the entity delete and the catalogue delete all share one
            // non-autocommit connection, so they commit or roll back as a unit. In this class the
            // unlink step does nothing.
            unlinkRecipientFromAgents(theConn, obj_type, obj_id);
        
            dataHelper.delete(theConn, obj_id, user);
            
		    if(Debug.debug)
	            System.out.println("Deleting from Object Catalogue for type=" + obj_type);
            
            objCatHelper = getObjectCatHelper();
            objCatHelper.delete(theConn, obj_id, user);      
            
            successfulTransaction = true;
        }
        catch(DTException ex)
        {
            // A DTException from any of the three steps ends up here. The flag stays false, so the
            // finally block rolls back everything already done on this connection.
            String errMsg = "The item could not be deleted. Dependencies may exist";
            if (Debug.debug)
            {
                logException(ex,  errMsg + " :" + obj_id.toString());
            }          
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
                    I18NCode.PERST_UNABLE_DELETE_OBJECT, new String[] {obj_type.toString()});
            throw new PersistManagerException(
                    I18NCode.PERST_UNABLE_DELETE_OBJECT, new Object[] {obj_type}, ex);   
        }
        catch (SQLException ex)
        {
        	// Covers SQLExceptions, for example from opening the connection or turning off
        	// autocommit. This path logs at debug and does not chain the cause.
        	SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
                    I18NCode.PERST_UNABLE_DELETE_OBJECT, new String[] {obj_type.toString()});
            throw new PersistManagerException(
                    I18NCode.PERST_UNABLE_DELETE_OBJECT, new Object[] {obj_type}); 
        }
        catch(Throwable ex)
        {
            String errMsg = "failed to delete object of id, " 
                + obj_id.toString() + " of type, " + obj_type.toString();

            
            if (Debug.debug)
            {
                logException((Exception) ex, errMsg);
            }

            throw new PersistManagerException(
                    I18NCode.PERST_UNABLE_DELETE_OBJECT, new Object[] {obj_type});  
        }
        finally
        {
            try 
            {             
                // Commit only after all three deletes succeeded; any earlier exception leaves the
                // flag false and forces a rollback. Commit or rollback errors are logged, not
                // thrown.
                if (successfulTransaction)
                {                    
                    theConn.commit(); 
                    
                    if (taskScheduleId != null)
                    {             
                        // notify runtime that a TaskSchedule has been deleted
                        ObjectIdAndTypeWrapper wrapper = 
                            new ObjectIdAndTypeWrapper(taskScheduleId,
                                    NCObjectType.TASK_SCHEDULE);
                    
                        IRunTimeManager rtm = RunTimeManager.getInstance();
                        
                        rtm.updateLiveEnvironment(wrapper, 1);
                    }
                }    
                else if (theConn != null)
                    theConn.rollback();    
                                    
            }
            catch (SQLException ex) {
				logException(ex);
			}
            finally
            {
                releaseConnection(theConn);
            }  
            
            // The timer stops after the connection has been released, so the measured time
            // includes the commit or rollback.
            perf.stop();
        }    
    }
    
    /**
     * Same three-step delete on a connection the caller owns. There is no commit or rollback here,
     * so after a failure the caller decides what happens to the partial work.
     */
    @Override
    public void delete(NCObjectId obj_id, NCObjectType obj_type, Principal user, Connection connection)
	 	throws PersistManagerException
	{
	 	checkForNull(obj_id);
	 	checkForNull(obj_type);
	 	
	 	IJDBCDhObjectCat objCatHelper = null;
	 	
    	PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.TRACE).start(this.getClass(), SDSLevel.DEBUG, "CALL");
    	
	 	try
	 	{			      
	    	IJDBCEntityHelper dataHelper = getDataHelper(obj_type);   
	    	unlinkRecipientFromAgents(connection, obj_type, obj_id);		        
	        // The entity row is deleted before the catalogue row, matching the order used by the
	        // connection-owning delete.
	        dataHelper.delete(connection, obj_id, user);
	        if(Debug.debug)
	            System.out.println("Deleting from Object Catalogue for type=" + obj_type);

	        objCatHelper = getObjectCatHelper();
            objCatHelper.delete(connection, obj_id, user);   
	        
	    }
	    catch(DTException dte)
	    {		    	
	        SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, dte);
	        SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
	                I18NCode.PERST_UNABLE_DELETE_OBJECT, new String[] {obj_type.toString()});
	        throw new PersistManagerException(
	                I18NCode.PERST_UNABLE_DELETE_OBJECT, new Object[] {obj_type}, dte);   
	    }    
	    catch(Throwable ex)
	    {
	        String errMsg = "failed to delete object of id, " 
	            + obj_id.toString() + " of type, " + obj_type.toString();
	        
	        if (Debug.debug)
	        {
	            logException((Exception) ex, errMsg);
	        }
	        SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
	        SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
	                I18NCode.PERST_UNABLE_DELETE_OBJECT, new String[] {obj_type.toString()});
	        throw new PersistManagerException(
	                I18NCode.PERST_UNABLE_DELETE_OBJECT, new Object[] {obj_type});  
	    }
	    finally{
	    	// Stops the timer on the return path and on both throw paths.
	    	perf.stop();	    		
	    }	
	}

    
   
    /**
     * Looks up by the runtime class name. The name must equal a class name put in by
     * loadDataHelpers from getLocalClassName, so a subclass whose own name is not mapped gets the
     * not-found exception.
     */
    public IJDBCEntityHelper getDataHelper(INCBaseObject object) 
    	throws PersistManagerException 
    {
    	return getDataHelper(object.getClass().getName());
    }

    @Override
    public ObjectTypeHelper getObjectTypeHelper(){
        return m_ObjectTypeHelper;
    }

    
    private NCObjectType getObjectType(ResultSet rs)
    {
    	NCObjectType theType = null;
    	try {		
    		String typeStr = rs.getString("objType");
    		if(typeStr != null)
    			theType = NCObjectType.valueOf(typeStr.trim());
		} 
    	catch (Throwable ex) {
    		if(Debug.debug)
    		{ 
    			logException((Exception) ex,  "Cannot retrieve the object type from the result set");
    		}
		}
    	return theType;
    }
    
    public IJDBCEntityHelper getDataHelper(String objectClassName) 
    	throws PersistManagerException
    {
    	// The map holds both String and NCObjectType keys pointing at helpers. A class-name string
    	// therefore matches only entries keyed by class name.
    	IJDBCEntityHelper dh = (IJDBCEntityHelper) m_loadedHelpers.get(objectClassName);
    	if (dh == null)
    	{
    		SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
    				I18NCode.SQL_RETRIEVE_HELPER_BY_TYPE, new String[] {objectClassName.toString()});
    		throw new PersistManagerException(
    				I18NCode.SQL_RETRIEVE_HELPER_BY_TYPE, new Object[] {objectClassName});   
    	}
    	return dh;
    }
    

    @Override
    public IJDBCEntityHelper getDataHelper(NCObjectType objectType) 
    	throws PersistManagerException
    {
    	IJDBCEntityHelper dh = (IJDBCEntityHelper) m_loadedHelpers.get(objectType);
    	// A null result means either no mapping for the key, or a helper that createDataHelper
    	// could not find and so stored as null. Both cases throw.
    	if (dh == null)
    	{
    		SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
    				I18NCode.SQL_RETRIEVE_HELPER_BY_TYPE, new String[] {objectType.toString()});
    		throw new PersistManagerException(
    				I18NCode.SQL_RETRIEVE_HELPER_BY_TYPE, new Object[] {objectType});   
    	}
    	return dh;
    }
   
    public IJDBCLinkHelper 
    	getLinkHelper(INCBaseObject object1, INCBaseObject object2) 
    		throws PersistManagerException
    {
    	IJDBCLinkHelper dh = null;
    	String helperName = null;
    	
    	// The pair is matched in either order, so objects (A, B) and (B, A) find the same row. If
    	// several rows match, only the first one returned is used.
    	String getHelperStatement = "SELECT HELPER FROM NC_RELATE WHERE " + 
			"(CLASS1 = ? AND CLASS2 = ?) OR (CLASS1 = ? AND CLASS2 = ?)";
    	ResultSet rs = null;
    	PreparedStatement ps = null;
    	JDBCConnection theConn = null;
    	try
    	{
    		theConn = getReadOnlyConnection();
    		ps = theConn.prepareStatement(getHelperStatement);
    		String obj1ClassName = object1.getClass().getName(); 
    		String obj2ClassName = object2.getClass().getName(); 
    		ps.setString(1, obj1ClassName);
    		ps.setString(2, obj2ClassName);
    		ps.setString(3, obj2ClassName);
    		ps.setString(4, obj1ClassName);

    		rs = ps.executeQuery();
    		if (rs.next())
    		{
    			helperName = rs.getString("helper");
				// A new link helper is created by reflection on every call. Unlike entity helpers,
				// it is not cached.
				Class helperClass = Class.forName(helperName);
				dh = (IJDBCLinkHelper) helperClass.newInstance();
    		}
    		else
    		{
    	    	String errMsg = "LinkHelper is not found Exception";
				SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR,
						I18NCode.SQL_RETRIEVE_HELPER_BY_TYPE,
						new String[] { object1.getClass().getName() });
				// No matching NC_RELATE row means no link helper. The exception names only the
				// first object's class.
				throw new PersistManagerException(
						I18NCode.SQL_RETRIEVE_HELPER_BY_TYPE,new Object[] { object1.getClass()
								.getName() });
    		}
    	}
    	catch(ClassNotFoundException ex)
    	{
            String errMsg = "ClassNotFoundException caught.\n" + ex.toString();
            if (Debug.debug)
	        	logException(ex, errMsg);
			throw new PersistManagerException(
					I18NCode.MSG_OBJECT_CREATE_EXCP, new Object[] {helperName});	
    	}
    	catch(InstantiationException ex)
    	{
            String errMsg = "InstantiationException caught.\n" + ex.toString();
            if (Debug.debug)
	        	logException(ex, errMsg);
			throw new PersistManagerException(
                    I18NCode.MSG_OBJECT_CREATE_EXCP, new Object[] {helperName});	
    	}
    	catch(IllegalAccessException ex)
    	{
            String errMsg = "IllegalAccessException caught.\n" + ex.toString();
            if (Debug.debug)
	        	logException(ex, errMsg);
			throw new PersistManagerException(
                    I18NCode.MSG_OBJECT_CREATE_EXCP, new Object[] {helperName});	
    	}
    	catch(SecurityException ex)
    	{
            String errMsg = "SecurityException caught.\n" + ex.toString();
            if (Debug.debug)
	        	logException(ex, errMsg);
			throw new PersistManagerException(
                    I18NCode.MSG_OBJECT_CREATE_EXCP, new Object[] {helperName});	
    	}
    	catch(SQLException ex)
    	{
            String errMsg = "SQL Exception Caught.\n" + ex.toString();
            if (Debug.debug)
	        	logException(ex, errMsg);
			throw new PersistManagerException(
					I18NCode.SQL_RETRIEVE_HELPER_BY_TYPE, new Object[] { object1.getClass()
							.getName() });	
    	}
    	finally
    	{
    		// Closed before the connection is released, on both success and failure.
    		closeResources(ps, rs);
    		releaseConnection(theConn);
    	}
    	return dh;
    }

    public void storeLink(INCBaseObject object1, INCBaseObject object2, Principal user) 
    	throws PersistManagerException
    {
    	checkForNull(object1);
    	checkForNull(object2);
    	
        JDBCConnection theConn = null;
    	try
    	{
    		// getLinkHelper opens and releases its own read-only connection, which happens before
    		// the write connection below is taken.
    		IJDBCLinkHelper linkHelper = getLinkHelper(object1, object2);
    		theConn = getHelperConnection();
    		// With autocommit on, each statement the link helper runs commits on its own. That is
    		// why this method has no commit or rollback step.
    		theConn.setAutoCommit(true);
            
            linkHelper.storeLink(theConn, object1, object2, user);
    	}
    	catch(SQLException ex)
    	{
    		SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
    		SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
					I18NCode.PERST_OBJECT_NO_LINK, new String[] {object1.getName(), object2.getName()});
			throw new PersistManagerException(
					I18NCode.PERST_OBJECT_NO_LINK, 
					new Object[] {object1.getName(), object2.getName()});
    	}
    	catch(DTException ex)
    	{
    		SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, ex);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
					I18NCode.PERST_OBJECT_NO_LINK, new String[] {object1.getName(), object2.getName()});
			throw new PersistManagerException(
					I18NCode.PERST_OBJECT_NO_LINK, 
					new Object[] {object1.getName(), object2.getName()}, ex);
    	}      
        catch(Throwable ex)
        {
            String errMsg = "failed to link " + object1.getName() + " with " + object2.getName();
            if (Debug.debug)
            {
                logException((Exception) ex, errMsg);
            }
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
					I18NCode.PERST_OBJECT_NO_LINK, new String[] {object1.getName(), object2.getName()});
            throw new PersistManagerException(
					I18NCode.PERST_OBJECT_NO_LINK, 
					new Object[] {object1.getName(), object2.getName()});
        }
    	finally
    	{
    		releaseConnection(theConn);
    	}
    }

	private JDBCConnection getHelperConnection() 
		throws SQLException
	{
        // Gives a write connection from the shared factory. Every caller hands it back through
        // releaseConnection in a finally block.
        AbstractFactory cf = NCConnection.instance().getConnectionFactory();
        JDBCConnection theConn = cf.createConnection();
        return theConn;
	}
    
	/**
	 ** Get a read-only jdbc connection
	 */
	private JDBCConnection getReadOnlyConnection() 
		throws SQLException
    { 
        // Used for every lookup here, and for loading properties in getProperty.
        AbstractFactory cf = NCConnection.instance().getConnectionFactory();
        JDBCConnection theConn = cf.createReadOnlyConnection();
        return theConn;
    }

	/**
	 ** Finds a copy of the NCObjectConsumer with the given id.
	 ** @param oid the id of the object
	 ** @return Object the object copy from the database.
	 **/
    @Override
    public INCBaseObjectConsumer findNCObjectConsumerCopyByOid(NCObjectId oid, NCObjectType objType) 
    	throws PersistManagerException
    {
    	checkForNull(oid);
    	checkForNull(objType);
    	
    	JDBCConnection theConn = null;
        
        PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.TRACE).start(this.getClass(), SDSLevel.DEBUG, "CALL");
        
        try
        {
            // The helper is resolved inside the try block, so a missing helper falls into the
            // Throwable branch and is rewrapped as a retrieve error.
            IJDBCEntityHelper dataHelper = getDataHelper(objType);                      
            theConn = getReadOnlyConnection();
            // Passes null as the third argument. The connection is released in finally after the
            // result has been obtained but before the caller uses it.
            return dataHelper.findCopyByOid(theConn, oid, null);
        }
    	catch(DTException ex)
    	{
            String errMsg ="Data Tier Exception caught while finding NCObject consumer by Object Id:"+oid.toString()+"\n"+ex;  
            if (Debug.debug)
			{
                logException(ex, errMsg);
			}
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
                    I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new String[] {objType.toString()});
        	throw new PersistManagerException(
                    I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new Object[] {objType}, ex);   
    	}
        catch(Throwable ex)
        {
            String errMsg = "failed to find object by id, " 
                + oid.toString() + " of type, " + objType.toString();
                        
            if (Debug.debug)
            {
                logException((Exception) ex, errMsg);
            }
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
                    I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new String[] {objType.toString()});
            throw new PersistManagerException(
                    I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new Object[] {objType});  
        }
    	finally
    	{
    		releaseConnection(theConn);
    		perf.stop();
    	}
    }
    
    public Iterator findNCObjectConsumerCopyByName(String objName, NCObjectType objType) 
    	throws PersistManagerException
    {
    	checkForNull(objName);
    	checkForNull(objType);
    	
        // Resolved outside the try block, so a missing helper's exception reaches the caller as
        // is, not rewrapped as a retrieve error.
        IJDBCEntityHelper dataHelper = getDataHelper(objType);                    	
    	JDBCConnection theConn = null;
        
        try
        {
            theConn = getReadOnlyConnection();
    		// The iterator is returned as it is. The finally block releases the connection before
    		// the caller walks it.
    		return dataHelper.findCopyByName(theConn, objName);
		}
	    catch(DTException ex)
	    { 
            String errMsg = "Data Tier Exception found while finding consumer copies by name\n"+ex;   
	        if (Debug.debug)
	        {
	            logException(ex, errMsg);
	        }
	        SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, ex);
	        SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
	                I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new String[] {objType.toString()});
	        throw new PersistManagerException(
	                I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new Object[] {objType}, ex);   
	    }
     
        catch(Throwable ex)
        {
            String errMsg = "failed to find object by name, " 
                + objName + " of type, " + objType.toString();
            
            
            if (Debug.debug)
            {
                logException((Exception) ex, errMsg);
            }
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
                    I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new String[] {objType.toString()});
            throw new PersistManagerException(
                    I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new Object[] {objType});  
        }
        finally
        {
            releaseConnection(theConn);
        }
    }
   
    public INCBaseObject findFirstNCObjectByName(String objName, NCObjectType objType) 
    	throws PersistManagerException
    {
    	checkForNull(objName);
    	checkForNull(objType);
    	
        IJDBCEntityHelper dataHelper = getDataHelper(objType);                    	
    	JDBCConnection theConn = null;
        
        try
        {
            theConn = getReadOnlyConnection();
    		Iterator copies = dataHelper.findCopyByName(theConn, objName);
    		// Keeps only the first match. A null or empty iterator yields null rather than an
    		// exception.
    		return (copies != null && copies.hasNext()) ? (INCBaseObject)copies.next() : null;
		}
	    catch(DTException ex)
	    {
            String errMsg = "Data Tier Exception found while trying to find Object by name:" +objName + ".\n"+ex.toString();  
	        if (Debug.debug)
	        {
	            logException(ex, errMsg);
	        }
	        SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, ex);
	        SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
	                I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new String[] {objType.toString()});
	        throw new PersistManagerException(
	                I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new Object[] {objType}, ex);   
	    }
        catch(Throwable ex)
        {
            String errMsg = "failed to find object by name, " 
                + objName + " of type, " + objType.toString();
            
            
            if (Debug.debug)
            {
                logException((Exception) ex, errMsg);
            }
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
                    I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new String[] {objType.toString()});
            throw new PersistManagerException(
                    I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new Object[] {objType});  
        }
        finally
        {
            releaseConnection(theConn);
        }
    }   
    
    @Override
    public INCObjectUpdate findNCObjectUpdateByOid(NCObjectId oid, NCObjectType objType, Principal user) 
    	throws PersistManagerException
    {
    	checkForNull(oid);
    	checkForNull(objType);
    	
    	INCObjectUpdate theOU = null;
    	JDBCConnection theConn = null;
        
        PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.TRACE).start(this.getClass(), SDSLevel.DEBUG, "CALL");
        
        try
        {
            IJDBCEntityHelper dataHelper = getDataHelper(objType);                     
    		theConn = getReadOnlyConnection();
    		// The result belongs to the helper's findByOid. The read-only connection is released
    		// in finally once the result is in hand.
    		theOU = dataHelper.findByOid(theConn, oid, user);
        }
        catch(NCObjectNotFoundException ex)
        {
            String errMsg = "persist manager could not find  id = " + oid.toString() 
            + " of type " + objType.toString();
            if (Debug.debug)
            {
                logException(ex, errMsg);
            }
            // A missing object is not an error for callers: it is logged under debug, and null is
            // returned.
            theOU = null;
            return theOU;
        }
    	catch(DTException ex)
    	{
            String errMsg = "Data Tier Exception found while trying to find Object by Oid:"+oid.toString()+".\n"+ex.toString();  
            if (Debug.debug)
            {
                logException(ex, errMsg);
            }
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
                    I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new String[] {objType.toString()});
        	throw new PersistManagerException(
                    I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new Object[] {objType}, ex);  
    	}        
        catch(Throwable ex)
        {
            String errMsg = "failed to find object by id, " 
                + oid.toString() + " of type, " + objType.toString();
            if (Debug.debug)
            {
                logException((Exception) ex, errMsg);
            }
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
                    I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new String[] {objType.toString()});
            throw new PersistManagerException(
                    I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new Object[] {objType});  
        }    	
        finally
        {
        	releaseConnection(theConn);
        	perf.stop();
        }
        return theOU;
    }

    /**
     ** Returns the objects of the given type through the data helper's object view.
     **/
    @Override
    public Iterator getObjectList(NCObjectType object_type, Principal user, HelperOption helper_option)
			 throws PersistManagerException
	{
    	// Only the object type is checked, and only under Debug.checkConstraints. helper_option
    	// goes to the helper unchecked.
    	if (Debug.checkConstraints)
    	{
    		checkForNull(object_type);	        
    	}
    	IJDBCEntityHelper data_helper = getDataHelper(object_type);
    	// The type's helper must implement IObjectView. This is checked before any connection is
    	// opened, so an unsupported type costs no connection.
    	if( !( data_helper instanceof IObjectView) ) {
    		String errMsg = "Data Helper does not support getObjectList operation.";
    		SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
	                I18NCode.PERST_UNABLE_RETRIEVE_OBJECT_LIST, new String[] {object_type.toString()});
        	throw new PersistManagerException(
	               I18NCode.PERST_UNABLE_RETRIEVE_OBJECT_LIST, new Object[] {object_type}); 
    	}
    	JDBCConnection connection = null;
    	Iterator object_list = null;
    	try {
			connection = getReadOnlyConnection();
	    	// The list comes from the helper's object view. The connection is released in finally
	    	// before the caller walks the iterator.
	    	object_list  =
	    		((IObjectView)data_helper).getObjectList(connection, user, helper_option);    	
    	} catch(SQLException ex)
    	{
            String errMsg = "DTException caught in getObjectList.";
            if (Debug.debug)
            {
                logException(ex, errMsg);
            }
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
                    I18NCode.PERST_UNABLE_RETRIEVE_OBJECT_LIST, new String[] {object_type.toString()});
        	throw new PersistManagerException(
               I18NCode.PERST_UNABLE_RETRIEVE_OBJECT_LIST, new Object[] {object_type}); 
    	}
    	catch(DTException ex)
    	{
            String errMsg = "DTException caught in getObjectList.";
            if (Debug.debug)
            {
                logException(ex, errMsg);
            }
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
                    I18NCode.PERST_UNABLE_RETRIEVE_OBJECT_LIST, new String[] {object_type.toString()});
        	throw new PersistManagerException(
               I18NCode.PERST_UNABLE_RETRIEVE_OBJECT_LIST, new Object[] {object_type}, ex); 
    	}
    	finally
    	{
    		releaseConnection(connection);
    	}
    	return object_list;
	}

    /**
     ** Same as above getObjectList with no helper options
     **/
    @Override
    public Iterator getObjectList(NCObjectType objectType, Principal user) 
    	throws PersistManagerException
    {
    	// An empty option makes this the same as the three-argument variant with no filtering
    	// input.
    	return getObjectList(objectType, user, HelperOptionImpl.EMPTY_OPTION);
    }

    public Iterator getObjectList(NCObjectType object_type, Principal user, NCObjectId id) 
    	throws PersistManagerException
	{
    	if (Debug.checkConstraints)
    	{
    		checkForNull(object_type);	        
	        checkForNull(id);
    	}
    	// The IObjectView test is repeated here before the helper is used through IObjectViewPlus
    	// with the id.
    	IJDBCEntityHelper data_helper = getDataHelper(object_type);
    	if( !( data_helper instanceof IObjectView) ) {
    		String errMsg = "Data Helper does not support getObjectList operation.";
    		SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
	                I18NCode.PERST_UNABLE_RETRIEVE_OBJECT_LIST, new String[] {object_type.toString()});
        	throw new PersistManagerException(
	               I18NCode.PERST_UNABLE_RETRIEVE_OBJECT_LIST, new Object[] {object_type}); 
    	}
    	JDBCConnection connection = null;
    	Iterator object_list = null;
    	try {
			connection = getReadOnlyConnection();
	    	object_list  =
	    		((IObjectViewPlus)data_helper).getObjectList(connection, user, id);    	
    	}
    	catch(DTException ex)
    	{
            String errMsg = "DTException caught in getObjectList.";
            if (Debug.debug)
            {
                logException(ex, errMsg);
            }
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
                    I18NCode.PERST_UNABLE_RETRIEVE_OBJECT_LIST, new String[] {object_type.toString()});
        	throw new PersistManagerException(
               I18NCode.PERST_UNABLE_RETRIEVE_OBJECT_LIST, new Object[] {object_type}, ex); 
    	}
 		catch (Exception ex) 
 		{
 			// Any other Exception is logged at error level and wrapped without its cause.
 			logException(ex);
 			throw new PersistManagerException(
 					I18NCode.PERST_UNABLE_RETRIEVE_OBJECT_LIST, new Object[] {object_type});
		} 
    	finally
    	{
    		releaseConnection(connection);
    	}
    	return object_list;
	}

    @Override
    public INCFeatherWeight[] getFeatherWeightList(NCObjectType object_type, HelperOption helper_option) 
 			throws PersistManagerException
	{
 				Iterator iterator = null;
 				JDBCConnection connection = null;
 				try {
 					 connection = getReadOnlyConnection();
 					 // Reads lightweight records from the object catalogue instead of the type's
 					 // entity helper.
 					 iterator = getObjectCatHelper(). getObjectList(connection, object_type, helper_option);
 				} catch (SQLException ex) {
 					String errMsg = "failed to get object list  of type, " + object_type.toString();

 					if (Debug.debug)
 					{
 						logException(ex,  errMsg);
 					}

 					SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
 							I18NCode.PERST_UNABLE_RETRIEVE_OBJECT_LIST, new String[] {object_type.toString()});
 					throw new PersistManagerException(
 							I18NCode.PERST_UNABLE_RETRIEVE_OBJECT_LIST, new Object[] {object_type});  
 				} catch (DTException ex) {
 					String errMsg = "failed to get object list  of type, " + object_type.toString();

 					if (Debug.debug)
 					{
 						logException(ex,  errMsg);
 					}

 					SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, ex);
 					SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
 							I18NCode.PERST_UNABLE_RETRIEVE_OBJECT_LIST, new String[] {object_type.toString()});
 					throw new PersistManagerException(
 							I18NCode.PERST_UNABLE_RETRIEVE_OBJECT_LIST, new Object[] {object_type}, ex);  
 				}
 				finally
 				{
 					releaseConnection(connection);
 				}

 				// The iterator is copied into an array after the connection has been released. An
 				// empty result yields a zero-length array, not null.
 				ArrayList al = new ArrayList(); 
 				while(iterator.hasNext()) {
 					al.add(iterator.next());
 				}
 				return (INCFeatherWeight[])al.toArray(new INCFeatherWeight[al.size()]);
	}
    
    @Override
    public INCFeatherWeight[] getFeatherWeightList(NCObjectType object_type) 
            throws PersistManagerException
   {
           // Delegates with the empty option so that both variants share one code path.
           return getFeatherWeightList(object_type, HelperOptionImpl.EMPTY_OPTION);
   }
    
    
    @Override
    public INCFeatherWeight getFeatherWeight(NCObjectId object_id) 
			 throws PersistManagerException
	{	
    	INCFeatherWeight feather = null;
    	// The id is null-checked only when Debug.checkConstraints is set.
    	if (Debug.checkConstraints)
    		checkForNull(object_id);
    	JDBCConnection theConn = null;
    	try
    	{
    		theConn = getReadOnlyConnection();
    		IJDBCDhObjectCat cat_helper = getObjectCatHelper();
    		// The catalogue helper's result is cast to INCFeatherWeight. If it returns null, null
    		// comes back to the caller.
    		feather =  (INCFeatherWeight) cat_helper.findCopyByOid(theConn, object_id);
    	}
    	catch(SQLException ex)
    	{
            String errMsg = "failed to get object of ID: " 
                + object_id.toString() + " from catalogue";
            if (Debug.debug)
            {
                logException(ex,  errMsg);
            }
            // A SQL failure is reported with the connection error code and no message arguments.
            // The DTException branch below names the featherweight class instead.
            throw new PersistManagerException(
                    I18NCode.MSG_SQL_ERROR_UNABLE_TO_GET_CONNECTION_FROM) ;
    	}
    	catch(DTException ex)
    	{
            String errMsg = "failed to get object of ID: " 
                + object_id.toString() + " from catalogue";
            if (Debug.debug)
            {
                logException(ex,  errMsg);
            }
            throw new PersistManagerException(
                    I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, 
                    new Object[] {INCFeatherWeight.class.getName()}) ;
    	}
    	finally
    	{
    		releaseConnection(theConn);
    	}
    	return feather;	
    }

    /* This method will be called when this object gets GC'd
     */
    @Override
    protected void finalize() throws Throwable
    {        
        // Only prints a notice under debug. No connection or helper is released here.
        if(Debug.debug)
            System.out.println("Persist service is now closing down and clearing up resources...");
    }

    private void releaseConnection(JDBCConnection connection)
    {
    	// Ignoring null lets every finally block call this even when the connection was never
    	// opened.
    	if(null == connection)
    	return;
    	try {
            AbstractFactory cf = NCConnection.instance().getConnectionFactory();
            // Release failures are logged only under debug and never thrown, so they cannot hide
            // an exception already in flight.
            cf.releaseConnection(connection);
		} catch (SQLException ex) {
            String errMsg = "Failed to release connection ";
			if (Debug.debug)
				logException(ex, errMsg);
		}
    }

	@Override
	public final IJDBCDhObjectCat getObjectCatHelper() 
	{
		// Created on the first call and reused afterwards. Every catalogue operation in this class
		// gets its helper through this method.
		if (m_objectCatHelper == null)
		{
			m_objectCatHelper = new JDBCDhObjectCatImpl();
		}
		return m_objectCatHelper;
	}
    
	private void closeResources(Statement statement, ResultSet result_set)
	{
		try
		{		
			// The result set is closed before its statement, and each is skipped when null.
			if(result_set != null)
			{		
				result_set.close();
				result_set = null;
			}
			if(statement != null)
			{
				statement.close();
				statement = null;
			}
		}
		catch(SQLException ex)
		{
			if (Debug.debug) {
				logException(ex, "Failed to close SQL resources.");
			}
		}
	}
 
	private void checkForNull(Object obj) 
		throws PersistManagerException
	{
		// Any non-null value passes; only null raises the MSG_OBJECT_IS_NULL error, which is
		// logged first.
		if (obj != null)
			return;
		
		SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_OBJECT_IS_NULL);
		throw new PersistManagerException(I18NCode.MSG_OBJECT_IS_NULL);
	}

	
	/**
	 * Name-based catalogue lookup. It reports failures as PersistWrapperException, not
	 * PersistManagerException; SQL failures lose their cause, while DTException is chained.
	 */
	@Override
	public INCFeatherWeight[] getObjectList(NCObjectType type, String name)
			throws PersistWrapperException 
	{
		INCFeatherWeight[] result = null;
		JDBCConnection theConn = null;
		try
		{
			theConn = getReadOnlyConnection();
			IJDBCDhObjectCat helper = getObjectCatHelper();
			// The catalogue helper filters by type and name and returns the array directly. There
			// is no entity helper involved.
			result = helper.getObjectList(theConn, type, name);
		}
		catch(SQLException ex)
		{
			logException(ex);
            throw new PersistWrapperException(I18NCode.PERST_UNABLE_RETRIEVE_OBJECT_LIST, new Object[] {type});  
		}
		catch(DTException ex)
		{
			logException(ex);
            throw new PersistWrapperException(
                    I18NCode.PERST_UNABLE_RETRIEVE_OBJECT_LIST, new Object[] {type}, ex);   
		}
		finally
		{
			releaseConnection(theConn);
		}
		return result;
	}
@Override
public INCObjectUpdate[] findNCObjectUpdateByHelperOption(NCObjectType object_type, HelperOption helper_option) 
	throws PersistManagerException
{
	// Only the type is checked, and only when Debug.checkConstraints is set.
	if (Debug.checkConstraints)
		checkForNull(object_type);
	
	// Resolved outside the try block, so a missing helper's exception reaches the caller
	// unwrapped.
	IJDBCEntityHelper data_helper = getDataHelper(object_type);
		
	JDBCConnection connection = null;
	INCObjectUpdate[] updateList = null;
	try
	{
		connection = getReadOnlyConnection();
		// The helper applies the option and returns the whole array. The connection is released in
		// finally once the array is in hand.
		updateList = data_helper.findNCObjectUpdateByHelperOption(connection, helper_option);
	}
	catch(SQLException ex)
	{
        String errMsg = "SQLException caught in findNCObjectUpdateByHelperOption.";   
    	if (Debug.debug)
    	{
    		logException(ex, errMsg);
    	}
        SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
        SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
                I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new String[] {object_type.toString()});
    	throw new PersistManagerException(
    			I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new Object[] {object_type}); 
	}
	catch(DTException ex)
	{
		String errMsg = "DTException caught in findNCObjectUpdateByHelperOption.";   
		if (Debug.debug)
		{
			logException(ex, errMsg);
		}
		SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, ex);
		SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
                I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new String[] {object_type.toString()});
		throw new PersistManagerException(
                I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new Object[] {object_type}, ex); 
	}
	finally
	{
		releaseConnection(connection);
	}

	return updateList;
}

	public static void main(String[] args) throws Exception {
		PersistManagerImpl pm = new PersistManagerImpl();
		pm.getReadOnlyConnection();
	}

	/**
	 * Finishes storeNew's transaction: it commits and then notifies the runtime with code 0, or
	 * rolls back.
	 */
	private void updateLiveEnvironment(INCBaseObjectConsumer obj,
			Connection theConn, boolean successfulTransaction) {
		try {
			// A null connection means opening it failed, so there is nothing to commit, roll back
			// or announce.
			if (theConn != null) {
				if (successfulTransaction) {
					// If commit throws, the runtime call below is skipped. The runtime is told
					// only about objects whose insert was committed.
					theConn.commit();
					IRunTimeManager rtm = RunTimeManager.getInstance(); 
					rtm.updateLiveEnvironment(obj, 0);
				} else
					theConn.rollback();
			}
		} catch (SQLException ex) {
			logException(ex);
		}
	}
	
	/**
	 * Hook for unlinking a recipient from agents before it is deleted; does nothing here.
	 */
@Override
public void unlinkRecipientFromAgents(Connection conn, NCObjectType obj_type, NCObjectId obj_id) 
		throws PersistManagerException,DTException {
	}	
	
	
	private static void logException(Exception ex)
	{
        String s = null;
		// Falls back to toString when the message is null, so the log argument always carries
		// text.
		if(null == ex.getMessage())
		   s = ex.toString();
		else
		   s = ex.getMessage();
		SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
				I18NCode.GEN_THROWABLE_ERROR, new String[] {s});
	}
	
    private void logException(Exception ex, String msg) 
    {
        // Logs at debug on the event-management category, unlike the one-argument form. Callers
        // mostly guard it with Debug.debug.
        SDSLogger.getLogger(EventManagementCategory.TRACE).debug(msg + " " + ex.getMessage() );
    } 

    /**
     * Gets the DataHelpers set up in the NCObjectTypeMapping and
     * puts them in a Map, with both the className and the type of the
     * corresponding objects they handle as keys. 
     */
    
    private void loadDataHelpers() 
    	throws PersistManagerException 
    {
        // Groups keys by helper class name so that one helper instance serves every type and class
        // sharing it. Example: types A and B with classes ca and cb, both mapped to helper H, give
        // {H: {ca, A, cb, B}}, and one H instance is then stored under all four keys.
        Map tmpMap = new HashMap();
    	NCObjectTypeMapping tm = NCObjectTypeMapping.instance();
    	NCObjectType[] types = tm.getTypes();
    	for (int counter = 0; counter < types.length; counter++){
    		NCObjectType type = types[counter];
    		String objClassName = tm.getLocalClassName(type);	
    		String helperName = tm.getDataHelperClassName(type);
            // Types with no helper name are skipped, so getDataHelper later throws for them.
            if (helperName != null)
            {
                Set values = (Set)tmpMap.get(helperName);
                if (values == null) {
                    values = new HashSet();
                    tmpMap.put(helperName, values);
                }
                // The type itself is always added. The class name is added only when the mapping
                // supplies one.
                if (objClassName != null)
                    values.add(objClassName);
                values.add(type);
            }
    	}
    	// Fails construction when not a single type names a helper.
    	if (tmpMap.isEmpty()) {
    		String errMsg = "PersistManagerImpl.loadDataHelpers: No dataHelpers found, " +
    			"check system setup";            
    		SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, 
	                I18NCode.PERST_UNABLE_RETRIEVE_OBJECT_LIST, 
	                new String[] {NCObjectType.class.getName()});
        	throw new PersistManagerException(
               I18NCode.PERST_UNABLE_RETRIEVE_OBJECT_LIST, 
               new Object[] {NCObjectType.class.getName()}); 
    	}
        Iterator mapIter = tmpMap.entrySet().iterator();
        Map.Entry entry = null;
        while(mapIter.hasNext()) {
            entry = (Map.Entry)mapIter.next();
            String helperName = (String) entry.getKey();
            // Exactly one instance is made per distinct helper name, however many types share it.
            IJDBCEntityHelper dh = createDataHelper(helperName);
            Iterator valuesIter = ((Set)entry.getValue()).iterator();
            while(valuesIter.hasNext()) {
                // Each class name and type in the set is keyed to the shared instance. A duplicate
                // key from another helper would overwrite the earlier entry.
                m_loadedHelpers.put(valuesIter.next(), dh);
            }
        }
    }
    
	 private IJDBCEntityHelper createDataHelper(String helperName) 
	 	throws PersistManagerException
	 {
		IJDBCEntityHelper dh = null; 
		try {
			// A null name gives back null without any reflection. loadDataHelpers never passes
			// null because it skips types with no helper name.
			if (helperName != null) {
				Class helperClass = Class.forName(helperName);
				dh = (IJDBCEntityHelper) helperClass.newInstance();
			}
		} catch(ClassNotFoundException ex)
		{
			// A missing class is only logged under debug, and null is returned. The map then holds
			// null for that helper's keys, and getDataHelper reports them as unmapped.
			String errMsg = "PersistManagerImpl.createDataHelper: ClassNotFoundException creating dataHelper - " 
	    			+ helperName + "Please check system set up";
	        if (Debug.debug)
		        logException(ex, errMsg);
		} catch (InstantiationException ex) {
			String errMsg = "PersistManagerImpl.createDataHelper: InstantiationException creating dataHelper - " 
	    			+ helperName + "Please check system set up";
	        if (Debug.debug)
		        logException(ex, errMsg);
			// InstantiationException uses the create-error code, while IllegalAccessException and
			// SecurityException below use the failed-for-type code.
			throw new PersistManagerException(
					I18NCode.MSG_OBJECT_CREATE_EXCP, new Object[] {helperName});
		} catch(IllegalAccessException ex)
		{
			String errMsg = "PersistManagerImpl.createDataHelper: IllegalAccessException creating dataHelper - " 
	    			+ helperName + "Please check system set up";
	        if (Debug.debug)
		        logException(ex, errMsg);
			throw new PersistManagerException(
					I18NCode.MSG_OBJ_FAILED_FOR_TYPE, new Object[] {helperName});
		} catch(SecurityException ex)
		{
			String errMsg = "PersistManagerImpl.createDataHelper: SecurityException creating dataHelper - " 
	    			+ helperName + "Please check system set up";
	        if (Debug.debug)
		        logException(ex, errMsg);
	        throw new PersistManagerException(
	                I18NCode.MSG_OBJ_FAILED_FOR_TYPE, new Object[] {helperName});
		}
		return dh;
	}
	 
	 
	@Override
	public String getProperty(String key) 
	throws PersistManagerException 
	{
		// The first call loads every property from the database. If loading throws, the cache
		// stays null and the next call tries again.
		if (m_dbProperties == null) 
		{
			JDBCConnection conn = null;
			try {
				conn = getReadOnlyConnection();
				IJDBCProperties jdbcProperties = 
					new JDBCPropertiesImpl();
				m_dbProperties = jdbcProperties.getProperties(conn);
			} catch (SQLException ex) {
				throw new PersistManagerException(
						I18NCode.MSG_CONFIG_PROPERTY_EXCP, new Object[] {key});
			} finally {
				releaseConnection(conn);
			}
		}
		// A key that is absent from the loaded properties returns null.
		return (String) m_dbProperties.get(key);
	}
	 
	
	@Override
	public boolean updateProperty(String key, String oldValue, String newValue) 
		throws PersistManagerException 
	{
		JDBCConnection conn = null;
		try 
		{
			// Uses a write connection with the factory's default autocommit. The result is
			// whatever the properties helper returns for the old-to-new update.
			conn = getHelperConnection();
			IJDBCProperties jdbcProperties = 
				new JDBCPropertiesImpl();
			return jdbcProperties.updateProperty(conn, key, oldValue, newValue);
		} 
		catch (SQLException ex) 
		{
			if (Debug.debug)
				ex.printStackTrace(System.err);			
			// A SQL failure is reported as false rather than thrown, so a failed update and an
			// unchanged property look the same to the caller.
			return false;
		} finally
		{
			releaseConnection(conn);
		}
	}

}
