/*
 * Contract for every handler: act on the shared ProcessContext, or fail with
 * ProcessHandlerException.
 */
package com.norbevia.sds.handler;

public interface ProcessHandler
{
  void invoke(ProcessContext context) throws ProcessHandlerException;
}
