/*
 * Implements HistoryWriter without recording anything. Each create, add and update method returns
 * at once. getHistory returns null, and the array methods return shared empty arrays, so a task
 * can run through the history calls without any history being kept.
 */
package com.norbevia.monitor.tse;

import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.developer.schemas.bibus._3.History;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.monitor.impl.state.RecordableException;

public class NoopHistoryWriter implements HistoryWriter
{

	public NoopHistoryWriter()
	{
	}

	public void createHistory(TaskStatus taskStatus)
			throws TSEException
	{
	}

	public void addErrorDetail(I18NCode messageId, Object[] extras)
			throws TSEException
	{
	}

	public void addInfoDetail(I18NCode messageId, Object[] extras)
			throws TSEException
	{
	}

	public void updateHistoryStatus() throws TSEException
	{
	}

	public void updateHistoryStatus(TaskStatus taskStatus)
			throws TSEException
	{
	}

	@Override
	public History getHistory()
	{
		// Callers get null rather than a History object, so any use of this result must check for
		// null first.
		return null;
	}

	/**
	 * One zero-length array is shared by every call, which is harmless because an empty array has
	 * no elements to change.
	 */
	private static final String[] EMPTY_IDS = new String[]{};
	@Override
	public String[] writeFinalHistory() throws TSEException
	{
		return EMPTY_IDS;
	}
	private static final BaseHistoryDetail[] EMPTY_DETAILS = new BaseHistoryDetail[]{};

	public BaseHistoryDetail[] readParentHistoryDetails() throws TSEException, RecordableException
	{
		return EMPTY_DETAILS;
	}

}
