/*
 * Checked engine error that wraps a cause or carries a message.
 */
package com.norbevia.monitor.tse;

public class TSEException extends Exception {
    TSEException(Exception e){
        super(e);
    }
    
    public TSEException(String errorMessage){
        super(errorMessage);
    }    
}
