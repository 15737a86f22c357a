package com.norbevia.jsmcommon.event;

import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.History;

/**
 * Conversions and checks of event statuses.
 */
public final class EventStatusUtil
{
	private EventStatusUtil()
	{
	}

	/**
	 * @return the status of the event whose conversation replied with the given status:
	 *         SUCCEEDED when the conversation is complete, else EXECUTING
	 */
	public static EventStatus getEventStatus(AsynchReplyStatusEnum replyStatus)
	{
		// A null or any other reply status means the conversation is still going on.
		if (replyStatus != null)
		{
			String value = replyStatus.getValue();
			if ("complete".equals(value) || "conversationComplete".equals(value)) //$NON-NLS-1$ //$NON-NLS-2$
			{
				return EventStatus.SUCCEEDED;
			}
		}
		return EventStatus.EXECUTING;
	}

	/**
	 * Checks that the status of a child history fits the status of its parent history: a parent
	 * that has ended may not contain a child that is still waiting or running, and a parent that
	 * succeeded may not contain a failed child.
	 *
	 * @param parent the parent history, or null
	 */
	public static boolean validateHistoryContainment(History parent, History child)
	{
		// Missing histories or statuses are not checked and pass.
		if (parent == null || child == null || parent.getStatus() == null || child.getStatus() == null)
		{
			return true;
		}
		EventStatus parentStatus = EventStatus.valueOf(parent.getStatus().getValue());
		EventStatus childStatus = EventStatus.valueOf(child.getStatus().getValue());
		// Status names unknown to EventStatus also pass.
		if (parentStatus == null || childStatus == null)
		{
			return true;
		}
		boolean parentEnded = parentStatus == EventStatus.SUCCEEDED || parentStatus == EventStatus.FAILED
			|| parentStatus == EventStatus.CANCELLED || parentStatus == EventStatus.TERMINATED;
		// New, scheduled and inactive children are not counted as open.
		boolean childOpen = childStatus == EventStatus.PENDING || childStatus == EventStatus.EXECUTING
			|| childStatus == EventStatus.SUSPENDED;
		if (parentEnded && childOpen)
		{
			return false;
		}
		// A failed child is allowed under a failed, cancelled or terminated parent.
		return !(parentStatus == EventStatus.SUCCEEDED && childStatus == EventStatus.FAILED);
	}
}
