/*
 * A checked exception for the TSE fault that can carry the fault's XML document, which stays null
 * unless setFaultMessage is called after construction.
 */
package com.ibm.norbevia.internal.tse;

public class TSEFaultOut extends Exception {

	private static final long serialVersionUID = 1651092405340L;

	private TSEFaultDocument faultMessage;

	public TSEFaultOut() {
		super("TSEFaultOut");
	}

	public TSEFaultOut(String message) {
		super(message);
	}
	
	public TSEFaultOut(String message, Throwable cause) {
		super(message, cause);
	}
	
	public TSEFaultOut(Throwable cause) {
		super(cause);
	}
	
	public void setFaultMessage(TSEFaultDocument msg) {
		faultMessage = msg;
	}
	public TSEFaultDocument getFaultMessage() {
		return faultMessage;
	}
}
