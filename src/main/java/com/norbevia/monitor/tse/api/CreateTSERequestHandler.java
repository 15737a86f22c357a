/*
 * Handles a request to create a task hierarchy. It takes the operation element from the request
 * envelope and parses it with XMLBeans into a create-request document. It then turns the task or
 * compound-task tree into SequenceSpec objects and persists them through TaskPersistLayer. The
 * first returned record is wrapped in a run context and marked ready with TSE. A response carrying
 * the hierarchy id and one event id per stored record is returned as a detached dom4j element. The
 * invoke builders read the inherited header field, which process sets before it calls
 * processContent.
 */
package com.norbevia.monitor.tse.api;

import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.tse.BiBusRequestSpec;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.SequenceSpec;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskQueueStatus;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.Headers;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.monitor.tse.TaskRunContext;
import com.norbevia.monitor.tse.TaskRunContextFactory;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.norbevia.internal.tse.ChildTasksDocument;
import com.ibm.norbevia.internal.tse.CompoundTaskDocument;
import com.ibm.norbevia.internal.tse.CreateTSERequestDocument;
import com.ibm.norbevia.internal.tse.CreateTSEResponseDocument;
import com.ibm.norbevia.internal.tse.OnRunDocument;
import com.ibm.norbevia.internal.tse.TaskDocument;
import com.ibm.norbevia.internal.tse.TaskGroupDocument;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class CreateTSERequestHandler extends TSERequestHandler {
    private String rootId;

    public CreateTSERequestHandler(MessageContext mc) {
		super(mc);
	}
	

	/**
	 * Reads the envelope stored under "request.envelope" and copies its header into the inherited
	 * header field, where buildMSInvoke and buildHTSInvoke will read it. The body's first child
	 * element, the operation element, is then passed to processContent as serialized XML.
	 */
	public Element process() throws Exception {
		BIBusEnvelope request_envelope = (BIBusEnvelope) mc
				.getProperty("request.envelope");
		header = BiBusUtilities.retrieveHeader(request_envelope);

		Element m_body = request_envelope.getBody();
		Element operationElement = (Element) m_body.selectSingleNode("./*");

		return processContent(operationElement.asXML());
	}

	public Element processContent(String operationElementString)
			throws Exception {
		// A parse failure is swallowed here, so xobj keeps its null starting value.
		XmlObject xobj = null;
		try {
			StringReader reader = new StringReader(operationElementString);
			xobj = XmlObject.Factory.parse(reader);
		} catch (Exception ex) {
			// Do nothing.
		}

		CreateTSERequestDocument createTSEDocument = (CreateTSERequestDocument) xobj;
		CreateTSERequestDocument.CreateTSERequest createTSERequest = createTSEDocument
				.getCreateTSERequest();

		SequenceSpec[] rootSequenceSpecs = null;
		// If both a task and a compound task are set, the compound task is built second and its
		// specs replace those of the plain task.
		if (createTSERequest.isSetTask()) {
			rootSequenceSpecs = buildTask(createTSERequest.getTask());
		}
		if (createTSERequest.isSetCompoundTask()) {
			rootSequenceSpecs = buildCompoundTask(createTSERequest
					.getCompoundTask());
		}

		// Persists the whole spec tree in one call. Only the first returned record is given a run
		// context and marked ready here.
		TaskPersistLayer.TaskRecords[] taskRecords = TaskPersistLayer.getInstance()
				.addTasksAndReturnAll(null, rootSequenceSpecs, true, true);
		
		TaskRecord taskRecord = taskRecords[0].taskRecord;
		TaskStateRecord taskStateRecord = taskRecords[0].taskStateRecord;

		TaskRunContext context = TaskRunContextFactory.createTaskRunContext(
				taskRecord, taskStateRecord);
		TSE.getInstance().setTaskAsReady(context);

		// Now create the response document with the correct event ids.
		CreateTSEResponseDocument responseDoc = CreateTSEResponseDocument.Factory
				.newInstance();
		CreateTSEResponseDocument.CreateTSEResponse response = responseDoc.addNewCreateTSEResponse();

		// The hierarchy id is written only when the first record carries a root ID. The same id is
		// kept in rootId for getRootId.
		if (taskRecords != null && taskRecords.length > 0
				&& taskRecords[0].taskStateRecord.rootID != null) {
			response.setHeirachyID(taskRecords[0].taskStateRecord.rootID.getID());
			rootId = taskRecords[0].taskStateRecord.rootID.getID();
		}
		// Adds one event id per returned record, in the order returned. For example, a root with
		// two child tasks yields three event ids.
		for (int i = 0; i < taskRecords.length; i++) {
			response.addEventID(taskRecords[i].taskRecord.getTaskId()
					.toEventId());
		}

		// The XMLBeans document is serialized and reparsed with dom4j. detach removes the root
		// from its Document so the caller can attach it elsewhere. Empty response text gives a
		// null result.
		String responseText = responseDoc.toString();
		Element result = null;
		if (responseText != null && responseText.length() > 0) {
			try {
				Document document = DocumentHelper.parseText(responseText);
				result = (Element) document.getRootElement().detach();
			} catch (DocumentException e) {
				throw new Exception("Error parsing result.", e);
			}
		}
		return result;
	}

	/**
	 * The qualified name of onRun's first child element picks the builder. The XTS and Java
	 * builders return null, so those names, like any unmatched name, end in
	 * UnsupportedOperationException. Child tasks become the children of the single spec returned.
	 */
	private SequenceSpec[] buildTask(TaskDocument.Task task) {
		SequenceSpec sequenceSpec = null;
		OnRunDocument.OnRun onRun = task.getOnRun();
		XmlCursor cursor = onRun.newCursor();
		cursor.toFirstChild();
		QName firstChildName = cursor.getName();

		if (firstChildName.equals(INVOKE_BUS_QNAME)) {
			sequenceSpec = buildHTSInvoke(cursor);
		} else if (firstChildName.equals(INVOKE_XTS_QNAME)) {
			sequenceSpec = buildXTSInvoke(cursor);
		} else if (firstChildName.equals(INVOKE_JAVA_QNAME)) {
			sequenceSpec = buildJAVAInvoke(cursor);
		} else if (firstChildName.equals(INVOKE_MS_QNAME)) {
			sequenceSpec = buildMSInvoke(cursor);
		}
		if (sequenceSpec == null) {
			throw new UnsupportedOperationException(firstChildName.getLocalPart() + " is not supported.");
		}

		SequenceSpec[] sequenceSpecArray = { sequenceSpec };

		ChildTasksDocument.ChildTasks childTasks = task.getChildTasks();
		if (childTasks != null) {
			if (childTasks.isSetTask()) {
				// When both child forms are set, the compound-task children set next replace
				// these.
				sequenceSpecArray[0].setChildren(Arrays.asList(buildTask(childTasks.getTask())));
			}
			if (childTasks.isSetCompoundTask()) {
				sequenceSpecArray[0].setChildren(Arrays.asList(buildCompoundTask(childTasks.getCompoundTask())));
			}
		}

		return sequenceSpecArray;
	}

	/**
	 * Flattens the tasks of every group, in document order, into one array.
	 */
	private SequenceSpec[] buildCompoundTask(CompoundTaskDocument.CompoundTask compoundTask) {
		ArrayList<SequenceSpec> sequenceSpecArray = new ArrayList<SequenceSpec>();

		TaskGroupDocument.TaskGroup[] taskGroupArray = compoundTask.getTaskGroupArray();
		for (int i = 0; i < taskGroupArray.length; i++) {
			TaskGroupDocument.TaskGroup taskGroup = taskGroupArray[i];
			TaskGroupDocument.TaskGroup.Mode.Enum mode = taskGroup.getMode();

			TaskDocument.Task[] taskArray = taskGroup.getTaskArray();
			for (int j = 0; j < taskArray.length; j++) {
                TaskDocument.Task task = taskArray[j];
                SequenceSpec[] taskElementSpecs = buildTask(task);

				// In each group the first task starts a new sequence, and in a PARALLEL group
				// every later task joins it. For example, a parallel group of three gives NEW,
				// SAME, SAME, while any other mode gives NEW for each task.
				SequenceSpec.SeqType sequenceType = SequenceSpec.SEQ_NEW;
				if (j > 0
						&& mode.equals(TaskGroupDocument.TaskGroup.Mode.PARALLEL)) {
					sequenceType = SequenceSpec.SEQ_SAME;
				}

				// Only the single spec from buildTask is added; its own children travel with it
				// through setChildren.
				taskElementSpecs[0].setSeqType(sequenceType);
				sequenceSpecArray.add(taskElementSpecs[0]);
			}
		}

		return sequenceSpecArray.toArray(new SequenceSpec[0]);
	}

	/**
	 * Builds the spec from the header alone and does not read the cursor. Unlike the HTS spec, it
	 * is not given a QUEUED status.
	 */
	private SequenceSpec buildMSInvoke(XmlCursor cursor) {
        BiBusRunSpec taskRunSpec = new BiBusRunSpec(header);
		// Options, parameters and search path are left unset.
        taskRunSpec.options = null;
		taskRunSpec.parameters = null;
        taskRunSpec.searchPath = null;

		SequenceSpec spec = new SequenceSpec(SequenceSpec.SEQ_NEW, taskRunSpec);

		return spec;
	}

	private SequenceSpec buildHTSInvoke(XmlCursor cursor) {
	    // Adds the ReplyTo element from a generated WS-Addressing header as an extra header. If
	    // generating or parsing that header throws, the exception is ignored and the request goes
	    // out without the extra header.
	    Headers headers = new Headers(header);
		String wsAddressingHeader = null;
		try {
			wsAddressingHeader = generateWSAddressingHeader(null, null);
			Document doc = DocumentHelper.parseText(wsAddressingHeader);
			Node replyToNode = doc.selectSingleNode("//*[local-name()='ReplyTo']");
			
			List<Element> elementList = new ArrayList<Element>();
			elementList.add((Element) replyToNode);
			headers.setExtraHeaders(elementList);
		} catch (Exception ex) {
			// do nothing.
		}
	    BiBusRequestSpec taskRequestSpec = new BiBusRequestSpec(headers);
		taskRequestSpec.soapAction = "http://www.ibm.com/xmlns/prod/norbevia/internal/hts/201101";
		taskRequestSpec.serviceName = "HumanTaskService";
		// unwrap methodNode
		cursor.toFirstChild();
		cursor.toFirstChild();
		taskRequestSpec.requestBody = cursor.xmlText();
		SequenceSpec spec = new SequenceSpec(SequenceSpec.SEQ_NEW,
				taskRequestSpec);
		// The HTS spec is marked QUEUED when it is created.
		spec.setStatus(TaskQueueStatus.QUEUED);
		return spec;
	}

	/**
	 * Builds the ReplyTo fragment by string concatenation. The address comes from the
	 * internalDispatcher property, and the two ids are placed as reference parameters alongside
	 * the response action.
	 */
	private String generateWSAddressingHeader(String eventId,
			String agentEventId) throws PropertiesException {
		String urlString = CRNProperties.getInstance().getProperty(
				"internalDispatcher");
		String responseAction = "http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1";

		String addressingHeader = "<wsa:ReplyTo xmlns:ext='http://www.ibm.com/xmlns/prod/norbevia/WS-HT/ext' "
				+ "xmlns:wsa='http://www.w3.org/2005/08/addressing' xmlns:ns1='"
				+ responseAction
				+ "'>"
				+ "<wsa:Address>"
				+ urlString
				+ "</wsa:Address>"
				+ "<wsa:ReferenceParameters>"
				+ "<ns1:eventId>"
				+ eventId
				+ "</ns1:eventId>"
				+ "<ns1:parentEventId>"
				+ agentEventId
				+ "</ns1:parentEventId>"
				+ "</wsa:ReferenceParameters>"
				+ "<wsa:Metadata>"
				+ " <ext:responseAction>"
				+ responseAction
				+ "</ext:responseAction>"
				+ "</wsa:Metadata>" + "</wsa:ReplyTo>";

		return addressingHeader;
	}

	// For now this is not supported.
	private SequenceSpec buildXTSInvoke(XmlCursor cursor) {
		return null;
	}
	
	// For now this is not supported.
	private SequenceSpec buildJAVAInvoke(XmlCursor cursor) {
		return null;
	}


	/**
	 * Stays null until processContent finds a root ID on the first record, unless it has been set
	 * through setRootId.
	 */
	public String getRootId() {
		return rootId;
	}

	public void setRootId(String rootId) {
		this.rootId = rootId;
	}
}
