/*
 * A ProcessHandler that also takes further handlers, one at a time or as a whole list.
 */
package com.norbevia.sds.handler;

import java.util.List;

public interface IChainHandler extends ProcessHandler {

    void add(ProcessHandler handler);
    
    void set(List handlers);

}
