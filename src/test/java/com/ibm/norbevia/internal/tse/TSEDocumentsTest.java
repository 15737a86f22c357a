/*
 * Checks the XMLBeans types generated for the TSE schema with JUnit. Two tests parse a request
 * string from createTSERequest, where only the taskGroup mode differs, and then validate it. The
 * third test builds a retrieveTSEResponse in code. The validate helper collects schema errors into
 * a list, so a passing document compares equal to an empty list and a failing one shows its errors
 * in the assertion message.
 */
package com.ibm.norbevia.internal.tse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.xmlns.prod.norbevia.internal.tse.bus.InvokeBusDocument;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.junit.jupiter.api.Test;

/**
 * The TSE documents against the type system generated at build time: a createTSERequest as the
 * monitor service receives it, and a retrieveTSEResponse built the way the monitor service builds it.
 */
public class TSEDocumentsTest
{
    private static final String TSE = "http://www.ibm.com/xmlns/prod/norbevia/internal/tse";

    /** A human task over the bus; when it is done, two monitor-service runs in parallel. */
    private static String createTSERequest(String mode)
    {
        // The bus and ms namespaces are the TSE namespace plus a suffix. The xmlEncodedRPC content
        // is escaped, so the schema sees text rather than a child element, and it reads back as
        // "<deliver/>".
        return "<tse:createTSERequest xmlns:tse='" + TSE + "' xmlns:bus='" + TSE + "/bus'"
            + " xmlns:ms='" + TSE + "/ms'>"
            + "<tse:task id='approve'>"
            + "<tse:onRun><bus:invokeBus><body>"
            + "<hts:createTask xmlns:hts='http://www.ibm.com/xmlns/prod/norbevia/internal/hts/201101'>"
            + "<hts:subject>Approve the quarterly report</hts:subject></hts:createTask>"
            + "</body></bus:invokeBus></tse:onRun>"
            + "<tse:childTasks><tse:compoundTask><tse:taskGroup mode='" + mode + "'>"
            + "<tse:task id='burst'><tse:onRun><ms:invokeMs><xmlEncodedRPC>&lt;run/&gt;</xmlEncodedRPC></ms:invokeMs></tse:onRun></tse:task>"
            + "<tse:task id='email'><tse:onRun><ms:invokeMs><xmlEncodedRPC>&lt;deliver/&gt;</xmlEncodedRPC></ms:invokeMs></tse:onRun></tse:task>"
            + "</tse:taskGroup></tse:compoundTask></tse:childTasks>"
            + "</tse:task></tse:createTSERequest>";
    }

    private static List<Object> validate(XmlObject doc)
    {
        List<Object> errors = new ArrayList<Object>();
        // The error listener fills the list with every error found. The boolean that validate
        // returns is ignored because the list carries the same outcome plus the messages.
        doc.validate(new XmlOptions().setErrorListener(errors));
        return errors;
    }

    @Test
    public void createRequestParsesValidatesAndReadsBack() throws Exception
    {
        // the monitor service parses the operation element without naming a type
        XmlObject parsed = XmlObject.Factory.parse(createTSERequest("parallel"));
        // The untyped factory picks the generated document type from the root element's name,
        // which shows the generated type system is on the classpath.
        assertInstanceOf(CreateTSERequestDocument.class, parsed);

        CreateTSERequestDocument doc = CreateTSERequestDocument.Factory.parse(createTSERequest("parallel"));
        assertEquals(List.of(), validate(doc));

        CreateTSERequestDocument.CreateTSERequest request = doc.getCreateTSERequest();
        assertTrue(request.isSetTask());
        assertFalse(request.isSetCompoundTask());
        TaskDocument.Task task = request.getTask();
        assertEquals("approve", task.getId());
        assertTrue(task.getOnRun().isSetInvokeBus());
        // The cursor checks that the element under onRun is the bus-namespace invokeBus, not one
        // of the same local name in another namespace. It is disposed once the check is done.
        XmlCursor cursor = task.getOnRun().newCursor();
        cursor.toFirstChild();
        assertEquals(new QName(TSE + "/bus", "invokeBus"), cursor.getName());
        cursor.dispose();

        ChildTasksDocument.ChildTasks childTasks = task.getChildTasks();
        assertTrue(childTasks.isSetCompoundTask());
        assertFalse(childTasks.isSetTask());
        // The request has a single taskGroup, so index 0 is that group. Index 1 of its task array
        // is the second task, "email".
        TaskGroupDocument.TaskGroup group = childTasks.getCompoundTask().getTaskGroupArray(0);
        assertSame(TaskGroupDocument.TaskGroup.Mode.PARALLEL, group.getMode());
        assertEquals(2, group.sizeOfTaskArray());
        assertEquals("email", group.getTaskArray(1).getId());
        assertEquals("<deliver/>", group.getTaskArray(1).getOnRun().getInvokeMs().getXmlEncodedRPC());
    }

    @Test
    public void taskGroupModeOutsideTheEnumerationIsInvalid() throws Exception
    {
        // Parsing does not check enumerations, so "sequential" parses without error and only
        // validate reports it.
        CreateTSERequestDocument doc = CreateTSERequestDocument.Factory.parse(createTSERequest("sequential"));
        assertFalse(validate(doc).isEmpty());
    }

    @Test
    public void retrieveResponseBuiltLikeTheMonitorServiceValidates() throws Exception
    {
        TaskDocument.Task task = TaskDocument.Factory.newInstance().addNewTask();
        task.setId("approve");
        task.setStatus("queued");
        OnRunDocument.OnRun onRun = OnRunDocument.Factory.newInstance().addNewOnRun();
        InvokeBusDocument.InvokeBus busInvoke = onRun.addNewInvokeBus();
        // set replaces the new body's content with the parsed fragment. The headers on the next
        // line are filled the same way.
        busInvoke.addNewBody().set(XmlObject.Factory.parse("<createTask xmlns='urn:hts'/>"));
        busInvoke.addNewHeaders().set(XmlObject.Factory.parse("<ReplyTo xmlns='http://www.w3.org/2005/08/addressing'/>"));
        task.setOnRun(onRun);

        RetrieveTSEResponseDocument doc = RetrieveTSEResponseDocument.Factory.newInstance();
        // The response element must be added before getRetrieveTSEResponse is called, since the
        // getter finds no element otherwise.
        doc.addNewRetrieveTSEResponse();
        doc.getRetrieveTSEResponse().setTask(task);

        // Validating proves that a task built from separate documents, as the monitor service
        // builds it, still fits the response schema.
        assertEquals(List.of(), validate(doc));
        assertEquals("queued", doc.getRetrieveTSEResponse().getTask().getStatus());
    }
}
