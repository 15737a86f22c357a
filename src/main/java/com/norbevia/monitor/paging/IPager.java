/*
 * Declares a pager driven by AsynchRequest objects: runSpecification takes a request and returns
 * nothing, five navigation methods each answer with an AsynchReply for the current, first, next,
 * previous or last page, and release takes no request.
 */
package com.norbevia.monitor.paging;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;

public interface IPager {
    
    public void runSpecification(AsynchRequest asynchRequest) throws PagingException;
    
    public AsynchReply currentPage(AsynchRequest asynchRequest) throws PagingException;
    
    public AsynchReply firstPage(AsynchRequest asynchRequest) throws PagingException;
    
    public AsynchReply nextPage(AsynchRequest asynchRequest) throws PagingException;
    
    public AsynchReply previousPage(AsynchRequest asynchRequest) throws PagingException;
    
    public AsynchReply lastPage(AsynchRequest asynchRequest) throws PagingException; 
    
    public void release();
}
