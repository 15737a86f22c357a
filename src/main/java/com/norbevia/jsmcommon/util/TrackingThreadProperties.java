/*
 * Copies the request and session tracking contexts from a bus header into the current thread's
 * logging properties, so later log entries of that thread carry them.
 */
package com.norbevia.jsmcommon.util;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Tracking;

/**
 * Puts the tracking contexts of a request's bus header into the thread properties.
 */
public final class TrackingThreadProperties
{
	private static final String REQUEST_CONTEXT = "requestContext"; //$NON-NLS-1$
	private static final String SESSION_CONTEXT = "sessionContext"; //$NON-NLS-1$

	private TrackingThreadProperties()
	{
	}

	public static void setThreadTrackingProperties(BiBusHeader header)
	{
		Tracking tracking = header == null ? null : header.getTracking();
		// A null header, or one without tracking, leaves the thread properties untouched, so
		// values set earlier on the same thread remain.
		if (tracking == null)
		{
			return;
		}
		// Each context is written only when present.
		if (tracking.getRequestContext() != null)
		{
			ThreadProperties.setProperty(REQUEST_CONTEXT, tracking.getRequestContext());
		}
		if (tracking.getSessionContext() != null)
		{
			ThreadProperties.setProperty(SESSION_CONTEXT, tracking.getSessionContext());
		}
	}
}
