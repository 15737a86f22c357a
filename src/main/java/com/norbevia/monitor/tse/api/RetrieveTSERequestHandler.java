/*
 * Handles a retrieve request by reading an eventID from the request body and returning the stored
 * task tree under that ID. The tree comes from TaskStateTable.getTaskTree.
 * TseResponseDocumentBuilder turns it into either a task or a compound task, which is placed in a
 * retrieve response and returned as a detached dom4j element.
 */
package com.norbevia.monitor.tse.api;

import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskStateTable;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class RetrieveTSERequestHandler extends TSERequestHandler {

	public RetrieveTSERequestHandler(MessageContext mc) {
		super(mc);
	}

	public Element process() throws TaskPersistLayerException {
		try {
			BIBusEnvelope request_envelope = (BIBusEnvelope) mc
					.getProperty("request.envelope");
			header = BiBusUtilities.retrieveHeader(request_envelope);

			Element m_body = request_envelope.getBody();
			// Finds the eventID child of the body's operation element by local name, so any
			// namespace prefix matches.
			Element rootId = (Element) m_body.selectSingleNode("./*/*[local-name()='eventID']");
			return processContent(rootId.getText());
		} catch (Exception e) {
			// Any exception from reading the envelope or building the response is rethrown wrapped
			// in TaskPersistLayerException.
			throw new TaskPersistLayerException(e);
		}
	}

	public Element processContent(String rootId) throws Exception {
		TaskStateTable.StepInfo[] steps = TaskStateTable.getTaskTree(rootId);
		TseResponseDocumentBuilder tseResponseBuilder = new TseResponseDocumentBuilder(
				steps);

		RetrieveTSEResponseDocument retrieveTSEDocument = RetrieveTSEResponseDocument.Factory
				.newInstance();
		retrieveTSEDocument.addNewRetrieveTSEResponse();

		// A single task takes precedence; the compound task is used only when the builder produced
		// no task.
		if (tseResponseBuilder.getTask() != null) {
			retrieveTSEDocument.getRetrieveTSEResponse().setTask(
					tseResponseBuilder.getTask());
		} else {
			retrieveTSEDocument.getRetrieveTSEResponse().setCompoundTask(
					tseResponseBuilder.getCompoundTask());
		}

		SAXReader reader = new SAXReader();
		Document doc = reader.read(new StringReader(retrieveTSEDocument
				.toString()));

		// Detached so buildResponse can add the element to a new envelope body.
		return (Element) doc.getRootElement().detach();
	}
}
