/*
 * Maps between published GUID strings and NCObjectId values, and creates and deletes those links.
 * Every call is delegated to one IJDBCGuid helper, built once in the private constructor and
 * shared through the singleton. Each method catches the helper's DTException and rethrows it as a
 * PublishedGuidException carrying an I18NCode. Most methods also log the exception at INFO, then
 * an ERROR message, before throwing.
 */
package com.norbevia.sds.core.persist;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.GuidIdGenerator;
import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.sql.Connection;

import jaltevio.datatier.DTException;
import jaltevio.datatier.guid.IJDBCGuid;
import jaltevio.datatier.guid.JDBCGuidImpl;
import jaltevio.logictier.NCObjectType;

public class PublishedGuidPersist
{
	/**
	 * Built eagerly when the class loads, so getInstance needs no locking and every caller shares
	 * the same helper.
	 */
	private static PublishedGuidPersist instance = new PublishedGuidPersist();
	
	private IJDBCGuid guidDataHelper;

	private PublishedGuidPersist()
	{
		guidDataHelper = new JDBCGuidImpl();
	}

	public static PublishedGuidPersist getInstance()
	{
		return instance;
	}

	/**
	 * Resolves a GUID to its object id within the caller's connection. Both a helper failure and a
	 * null result are turned into exceptions, so this overload never returns null.
	 */
	public NCObjectId getNCObjectId(Connection connection, String guid)
			throws PublishedGuidException 
	{
		NCObjectId ncId = null;

		try
		{
			ncId = guidDataHelper.getNCObjectId(connection, guid);
		}
		catch (DTException ex)
		{
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO,ex);
			
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR,I18NCode.GUID_ERROR_RETRIEVE_LINK, new String[] {guid});
			
			throw new PublishedGuidException(I18NCode.GUID_ERROR_RETRIEVE_LINK, new Object[] {guid}, ex);
		}
	    
	    // Null here means the lookup worked but no link exists. The separate GUID_NO_LINK_ERROR
	    // code lets callers tell a missing link apart from a failed query.
	    if (ncId == null)
		{
	    	SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR,I18NCode.GUID_NO_LINK_ERROR, new String[] {guid});

	    	throw new PublishedGuidException(I18NCode.GUID_NO_LINK_ERROR, new Object[] {guid});
		}

		return ncId;
	}

	/**
	 * Batch lookup that returns the helper's array as it is, with no null check on the array or
	 * its elements. Failures are reported with GUID_UNABLE_CREATE_LINK and no GUID arguments.
	 */
	public NCObjectId[] getNCObjectIds(Connection connection, String[] guids)
			throws PublishedGuidException
	{
		NCObjectId[] ids = null;

		try
		{
			ids = guidDataHelper.getNCObjectIds(connection, guids);
		}
		catch (DTException e)
		{
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO,e);

            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.GUID_UNABLE_CREATE_LINK);
            
            throw new PublishedGuidException(I18NCode.GUID_UNABLE_CREATE_LINK, e);
		}

		return ids;
	}
	
	/**
	 * Lookup without a caller connection. Unlike the connection overload, a null result is passed
	 * straight back to the caller.
	 */
	public NCObjectId getNCObjectId(String guid)
			throws PublishedGuidException
	{
		NCObjectId id = null;

		try
		{
			id = guidDataHelper.getNCObjectId(guid);
		}
		catch (DTException e)
		{
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO,e);
            
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.IO_UNABLE_CONNECT_CM);
            
            throw new PublishedGuidException(I18NCode.IO_UNABLE_CONNECT_CM, e);
		}

		return id;
	}
    
	/**
	 * Reverse lookup from object id to GUID within the caller's connection. A null result is
	 * treated as an error, so a successful return is never null.
	 */
	public String getGuid(Connection connection, NCObjectId ncId) throws PublishedGuidException
    {
		String  guid = null;
		
        try
        {
            guid = guidDataHelper.getGuid(connection, ncId);
        }
        catch (DTException ex)
        {
        	SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO,ex);
        	
        	SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR,I18NCode.GUID_ERROR_RETRIEVE_LINK, new String[] {ncId.toString()} );
        	
        	throw new PublishedGuidException(I18NCode.GUID_ERROR_RETRIEVE_LINK,new Object[] {ncId},ex);
        }
        
        // The no-link case logs the fixed text "id is null" and throws without message arguments
        // or a cause.
        if (guid == null)
        {
        	SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR,I18NCode.GUID_ERROR_RETRIEVE_LINK, new String[] {"id is null"} );
        	
        	throw new PublishedGuidException(I18NCode.GUID_ERROR_RETRIEVE_LINK);
        }
        
        return  guid;
    }
	
    public String getGuid(Connection connection, NCObjectId ncId, NCObjectType type) throws PublishedGuidException
    {
        String  guid = null;

        try
        {
            // A null type falls back to the untyped lookup. This overload logs nothing and passes
            // a null result through to the caller.
            guid = type != null ? guidDataHelper.getGuid(connection, ncId, type) : guidDataHelper.getGuid(connection, ncId);
        }
        catch (DTException ex)
        {
        	throw new PublishedGuidException( I18NCode.GUID_ERROR_RETRIEVE_LINK,new Object[] {ncId}, ex);
        }

        return  guid;
    }
    
    /**
     * Typed reverse lookup without a caller connection. A null result is returned unchanged.
     */
    public String getGuid(NCObjectId ncId, NCObjectType type) throws PublishedGuidException
    {
        String  guid = null;
        
        try
        {
            guid = guidDataHelper.getGuid(ncId, type);
        }
        catch (DTException e)
        {
        	SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO,e);
        	
        	SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR,I18NCode.GUID_ERROR_RETRIEVE_LINK, new String[] {ncId.toString()} );
        	
            throw new PublishedGuidException(I18NCode.GUID_ERROR_RETRIEVE_LINK,new Object[] {ncId},e);
        }

        return  guid;
    }
	
	/**
	 * Stores a link for a GUID the caller chose, so on success the return value is the same string
	 * that was passed in.
	 */
	public String publishGuid(Connection connection, String guid, NCObjectId ncId, NCObjectType type) throws PublishedGuidException
	{
		try
		{
			guidDataHelper.storeNew(connection, guid, ncId, type);
		}
		catch (DTException ex)
		{
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO,ex);
			
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR,I18NCode.GUID_UNABLE_CREATE_LINK);
			
			throw new PublishedGuidException(I18NCode.GUID_UNABLE_CREATE_LINK,ex);            
		}
		
		return  guid;
	}
	
	public String publishGuid(Connection connection, NCObjectId ncId, NCObjectType type)
			throws PublishedGuidException
	{
		// The GUID is generated before the store. If storeNew fails, the GUID is discarded and
		// never returned.
		String guid = GuidIdGenerator.createNew().toString();
		String  retVal = null;
		
		try
		{
			guidDataHelper.storeNew(connection, guid, ncId, type);
		}
		catch (DTException ex)
		{
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO,ex);
			
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR,I18NCode.GUID_UNABLE_CREATE_LINK);
			
			throw new PublishedGuidException(I18NCode.GUID_UNABLE_CREATE_LINK,ex);            
		}
		
		retVal = guid;
		
		return  retVal;
	}
	
	/**
	 * Deletion failures are wrapped with GUID_UNABLE_DELETE_LINK without any logging here.
	 */
	public void deleteGuid(Connection connection, String guid) throws PublishedGuidException
	{
		try
		{
			guidDataHelper.deleteGuid(connection, guid);
		}
		catch (DTException ex)
		{
			throw new PublishedGuidException(I18NCode.GUID_UNABLE_DELETE_LINK,ex);            
		}
	}
	
}
