/*
 * Defines the logging categories for the event management service. Each constant pairs a category
 * name with the component's version info, and the private constructor keeps the set to these four.
 */
package com.norbevia.ems;

import com.norbevia.jsmcommon.logging.SDSCategory;
import com.norbevia.jsmcommon.version.IVersionInfo;

/*
 *  see com.norbevia.jsmcommon.logging.SDSCategory for details
 */
public class EventManagementCategory extends com.norbevia.jsmcommon.logging.SDSCategory {
	
	/**
	 * Each category calls EventManagementVersionInfo.instance() during class initialisation, so
	 * the version singleton exists before any category is used.
	 */
	public final static SDSCategory AUDIT = new EventManagementCategory("Audit", EventManagementVersionInfo.instance());
	public final static SDSCategory TRACE = new EventManagementCategory("Trace", EventManagementVersionInfo.instance());
	public final static SDSCategory PERF = new EventManagementCategory("Perf", EventManagementVersionInfo.instance());
	public final static SDSCategory RUNTIME = new EventManagementCategory("Audit.RTUsage", EventManagementVersionInfo.instance());
	
	private EventManagementCategory(String category_name, IVersionInfo version_info) {
		super(category_name, version_info);
	}	
}
