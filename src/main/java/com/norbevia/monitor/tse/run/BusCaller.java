package com.norbevia.monitor.tse.run;

import com.norbevia.jsmcommon.util.Headers;

import org.dom4j.Node;

/**
 * The interface to calls to the content manager server.
 */
public interface BusCaller
{
    /**
     * BusCallerImpl returns the first child of the response body, or null when that body is empty.
     */
    public Node callServerMethod(Headers headers,
                                 String soapAction,
                                 String requestBody)
        throws Exception;
}
