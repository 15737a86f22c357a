package com.norbevia.monitor.tse;

import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.developer.schemas.bibus._3.History;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.monitor.impl.state.RecordableException;

/**
 * HistoryWriter interface
 * 
 */
public interface HistoryWriter {

	// Create a new history
	public void createHistory(TaskStatus status) throws TSEException;

	// Add the error message
	public void addErrorDetail(I18NCode code, Object[] args) throws TSEException;

	// Add the info message
	public void addInfoDetail(I18NCode code, Object[] args) throws TSEException;

	// Update the status of the history based on the last task status set
	public void updateHistoryStatus() throws TSEException;

	// Update the status of the history with a new task status
	public void updateHistoryStatus(TaskStatus status) throws TSEException;

	// Return the history
	public History getHistory();

	// Write any changes in history.
	public String[] writeFinalHistory() throws TSEException;

	// Read the parent history details
	public BaseHistoryDetail[] readParentHistoryDetails() throws TSEException, RecordableException;

}
