package com.norbevia.jsmcommon.soap.client.ports;

import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.UpdateOptions;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

import org.apache.axis.client.Service;

/**
 * Port to the content manager (contentManagerService).
 */
public class ContentManagerServiceClientPort extends ServicePort
{
	public ContentManagerServiceClientPort(Service service, String serviceName, JobBiBusHeaders headers)
	{
		super(service, serviceName, headers);
	}

	/**
	 * @return the objects of the search path with the properties asked for (none found: an empty array)
	 */
	public BaseClass[] query(SearchPathMultipleObject search, PropEnum[] properties, Sort[] sortBy, QueryOptions options)
		throws SDKClientException, EMFSecurityException
	{
		// Names and values are matched by position and must keep the operation's order. No answer
		// gives an empty array, never null.
		return (BaseClass[]) invoke("query", //$NON-NLS-1$
			new String[] { "search", "properties", "sortBy", "options" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			new Object[] { search, properties, sortBy, options }, BaseClass[].class);
	}

	/**
	 * @return the first object the request finds, null if it finds none
	 */
	public BaseClass query(QueryRequest request) throws SDKClientException, EMFSecurityException
	{
		// Only the request's search, properties, sort and options are sent. All matching objects
		// are fetched and only the first is kept, so the sort decides which one is returned.
		BaseClass[] objects = query(new SearchPathMultipleObject(request.getSearch()), request.getProperties(), request.getSortBy(),
			request.getOptions());
		return objects.length > 0 ? objects[0] : null;
	}

	/**
	 * @return a reply for each request, in their order
	 */
	public QueryReply[] queryMultiple(QueryRequest[] requests) throws SDKClientException, EMFSecurityException
	{
		// No answer gives an empty array, not one reply per request.
		return (QueryReply[]) invoke("queryMultiple", //$NON-NLS-1$
			new String[] { "queryRequests" }, //$NON-NLS-1$
			new Object[] { requests }, QueryReply[].class);
	}

	/**
	 * @param parent  where the objects are added; null to add each under the path of its searchPath property
	 * @return the added objects with the properties the options ask for
	 */
	public BaseClass[] add(SearchPathSingleObject parent, BaseClass[] objects, AddOptions options)
		throws SDKClientException, EMFSecurityException
	{
		// A null parent is sent as is, as a null parentPath.
		return (BaseClass[]) invoke("add", //$NON-NLS-1$
			new String[] { "parentPath", "objects", "options" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new Object[] { parent, objects, options }, BaseClass[].class);
	}

	/**
	 * @return the updated objects
	 */
	public BaseClass[] update(BaseClass[] objects, UpdateOptions options) throws SDKClientException, EMFSecurityException
	{
		// No answer gives an empty array.
		return (BaseClass[]) invoke("update", //$NON-NLS-1$
			new String[] { "objects", "options" }, //$NON-NLS-1$ //$NON-NLS-2$
			new Object[] { objects, options }, BaseClass[].class);
	}
}
