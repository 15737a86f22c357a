package com.norbevia.jsmcommon.soap.service;

import com.norbevia.pogo.pdk.PogoException;

/**
 * Handles one request of the dispatcher: prepare, then execute, which leaves the response in the
 * dispatcher's MessageContext.
 */
public interface IHandler
{
	/**
	 * Runs before execute; throws if the request cannot be served.
	 */
	void prepare() throws PogoException;

	void execute() throws PogoException;
}
