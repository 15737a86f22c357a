/*
 * The test stores a task with a daily schedule in an in-memory H2 database running in DB2 mode,
 * starts the repository server, and then checks three things: the schedule is queued, it fires,
 * and it is queued again for the next day. storeDailyTask writes every row in one transaction
 * through the persist manager. runDate reads NC_SCHEDULE_QUEUE over its own JDBC connection, and
 * awaitRunDate polls it until the expected run date appears. The test needs this order: store the
 * task, open the JobQueue receiver, start the server, and only then poll and receive.
 */
package jaltevio.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.i18n.TimeZone;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.jms.ChannelType;
import com.norbevia.jsmcommon.jms.client.JMSConnection;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.api.converter.recipient.RecipientConverter;
import com.norbevia.sds.core.persist.PublishedGuidPersist;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Vector;

import javax.jms.ObjectMessage;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.agent.DetectionOption;
import jaltevio.logictier.agent.ITask;
import jaltevio.logictier.agent.TaskImpl;
import jaltevio.logictier.agent.TaskType;
import jaltevio.logictier.base.NCFeatherWeightImpl;
import jaltevio.logictier.message.IMessageStruct;
import jaltevio.logictier.message.MessageStructImpl;
import jaltevio.logictier.message.RecipientLinkImpl;
import jaltevio.logictier.message.TextMessageLine;
import jaltevio.logictier.recipient.IRecipient;
import jaltevio.logictier.recipient.RecipientFeatherWeightImpl;
import jaltevio.logictier.recipient.RecipientOrigin;
import jaltevio.persist.IPersistManager;
import jaltevio.scheduling.nc.ITaskSchedule;
import jaltevio.scheduling.nc.NcScheduleWrapper;
import jaltevio.scheduling.nc.ScheduleLink;
import jaltevio.scheduling.nc.TaskScheduleImpl;
import jaltevio.scheduling.schedules.DailySchedule;
import jaltevio.scheduling.schedules.ScheduleType;

import org.junit.jupiter.api.Test;

/**
 * The standalone scheduler server on an empty (in-memory) database: a task with a daily schedule
 * stored before the start is loaded into the scheduler queue and, when due, queued to run.
 */
public class NCRepositoryServerTest
{
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so each
     * short-lived connection made by runDate and the task-queue query sees the rows the server
     * wrote. LOCK_TIMEOUT is in milliseconds.
     */
    private static final String URL = "jdbc:h2:mem:ncrepositoryserver;MODE=DB2;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000";
    /**
     * One day in milliseconds is 24 * 60 * 60 * 1000 = 86,400,000. The leading 24L makes the
     * product a long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** The run command of a job-service schedule, as ScheduleCommandHandler writes it. */
    private static final String COMMAND = "<SOAP-ENV:Body xmlns:bus=\"http://developer.norbevia.com/schemas/bibus/3/\">"
            + "<ems:runAt xmlns:ems=\"http://developer.norbevia.com/schemas/eventManagementService/1\">"
            + "<objectPath xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"bus:searchPathSingleObject\">"
            + "//schedule[@taskID='abcdefghijklmtaskidnopqrstuvwxyz']/parent::*</objectPath>"
            + "</ems:runAt></SOAP-ENV:Body>";

    @Test
    public void aDueDailyScheduleIsLoadedAndFires() throws Exception
    {
        // Both properties are set before any server or persistence call in this test, and
        // database.url points the server at the same in-memory database the test queries.
        System.setProperty("jaltevio.server_dir", "conf/server");
        System.setProperty("database.url", URL);
        // the stream listener reads this instead of the test runner's input
        System.setIn(new ByteArrayInputStream(new byte[0]));

        // The start time is five seconds ahead, so the schedule is not yet due when it is stored.
        Date start = new Date(System.currentTimeMillis() + 5000);
        NCObjectId taskScheduleId = storeDailyTask(start);
        // Storing the task schedule does not put it in NC_SCHEDULE_QUEUE; it appears there only
        // after the server starts.
        assertNull(runDate(taskScheduleId));
        // read back with its description, and its task with the message as stored
        IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
        ITaskSchedule stored = (ITaskSchedule) pm.findNCObjectConsumerCopyByOid(taskScheduleId, NCObjectType.TASK_SCHEDULE);
        assertEquals("Daily report", stored.getDescription());
        ITask task = (ITask) pm.findNCObjectConsumerCopyByOid(stored.getTaskId(), NCObjectType.TASK);
        // Only the first message of the task is checked, confirming that the duplication flag set
        // in storeDailyTask survived the round trip.
        assertTrue(((IMessageStruct) task.getMessages().next()).isAvoidMessageDuplication());

        // The receiver is created before the server starts. Under JMS, the connection must be
        // started before receive can deliver anything.
        JMSConnection jms = new JMSConnection();
        QueueSession session = jms.getConnection().createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        QueueReceiver jobQueue = session.createReceiver(session.createQueue("JobQueue"));
        jms.getConnection().start();

        // The server starts only after the task and its schedule are committed.
        NCRepositoryServer.startRepository();

        // loaded into NC_SCHEDULE_QUEUE for its start
        assertEquals(start.getTime(), awaitRunDate(taskScheduleId, start.getTime()));

        // fired: a queued task and its id on the JobQueue
        ObjectMessage message = (ObjectMessage) jobQueue.receive(20000);
        // receive returns null if nothing arrives within 20 seconds, so this fails when the
        // schedule never fires.
        assertNotNull(message);
        // The message body's string form is the id of the queued task, which is used to find its
        // row in NC_TASK_QUEUE.
        String taskId = message.getObject().toString();
        try (Connection c = DriverManager.getConnection(URL, "sa", "");
             PreparedStatement ps = c.prepareStatement("SELECT STATUS, OBJECT_CLASS FROM NC_TASK_QUEUE WHERE TASK_ID = ?"))
        {
            ps.setString(1, taskId);
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            // The queued row must have status 1 and the object class "report" that storeDailyTask
            // set on the task.
            assertEquals(1, rs.getInt(1));
            assertEquals("report", rs.getString(2));
        }
        // and queued again for the next day
        assertEquals(start.getTime() + DAY, awaitRunDate(taskScheduleId, start.getTime() + DAY));
        // Closing the JMS connection also closes the session and receiver created on it.
        jms.getConnection().close();
    }

    /**
     * Stores, in one transaction, what the event management service stores for a job-service
     * schedule: the published id of the task, its recipient, the schedule, the task and its message,
     * and the task schedule.
     */
    private static NCObjectId storeDailyTask(Date start) throws Exception
    {
        IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
        // All the stores below share this one connection, so they form a single transaction.
        JDBCConnection connection = NCConnection.instance().getConnectionFactory().createConnection();
        try
        {
            // With auto-commit off, nothing is committed until the commit call after the last
            // store. If any step throws, no commit is made, and the finally block still releases
            // the connection.
            connection.setAutoCommit(false);

            TaskImpl task = new TaskImpl(NCObjectId.createNew(), "Daily report", "");
            task.setDetectionOption(DetectionOption.CONTINUE);
            task.setTaskType(TaskType.BUSINESS_EVENT);
            task.setAgentSubType(NCObjectType.JOB_SERVICE_AGENT);
            task.setObjectClass("report");
            // The task's new id is published as a job-service agent object on the same connection
            // before the task itself is stored.
            PublishedGuidPersist.getInstance().publishGuid(connection, task.getNCObjectId(), NCObjectType.JOB_SERVICE_AGENT);

            // The recipient is built by the converter from a null source and stored first, so the
            // message's recipient link can refer to its id.
            IRecipient recipient = (IRecipient) new RecipientConverter().createNCObject(null);
            pm.storeNew(recipient, NCObjectType.RECIPIENT, NCObjectType.RECIPIENT, connection, null);

            // The schedule starts at the given start time in UTC. The test later expects the next
            // run exactly one DAY after the start.
            NcScheduleWrapper schedule = new NcScheduleWrapper(NCObjectId.createNew(), "Every day", "",
                    new DailySchedule(ScheduleType.DAILY_SCHEDULE, start, null, true, 1, TimeZone.getTimeZone("UTC")));
            pm.storeNew(schedule, NCObjectType.NC_SCHEDULE, NCObjectType.NC_SCHEDULE, connection, null);

            MessageStructImpl message = new MessageStructImpl();
            message.setNCObjectId(NCObjectId.createNew());
            message.setChannelType(ChannelType.JOBSERVICE_DELIVERY_CHANNEL);
            message.setCredential("CAMID(\"::Anonymous\")/credential");
            message.setAvoidMessageDuplication(true);
            Vector lines = new Vector();
            lines.add(new TextMessageLine(COMMAND));
            message.setMessageLines(lines);
            message.addRecipientLink(new RecipientLinkImpl(new RecipientFeatherWeightImpl(RecipientOrigin.SERVICE,
                    recipient.getNCObjectId(), "Schedulable target", "", "", "")));
            task.addMessage(message);
            // The task is stored with the job-service agent as its subtype, together with the
            // message added to it.
            pm.storeNew(task, NCObjectType.TASK, NCObjectType.JOB_SERVICE_AGENT, connection, null);

            // The link refers to the stored schedule by id, name and description. setSchedule also
            // attaches the full schedule object.
            ScheduleLink link = new ScheduleLink(new NCFeatherWeightImpl(NCObjectType.SCHEDULE, schedule.getNCObjectId(),
                    schedule.getName(), schedule.getDescription()), true, true);
            link.setSchedule(schedule);
            TaskScheduleImpl taskSchedule = new TaskScheduleImpl(new ScheduleLink[] { link });
            taskSchedule.setNCObjectId(NCObjectId.createNew());
            // The task id ties the task schedule to the task; the test reads it back through
            // getTaskId.
            taskSchedule.setTaskId(task.getNCObjectId());
            taskSchedule.setDescription("Daily report");
            pm.storeNew(taskSchedule, NCObjectType.TASK_SCHEDULE, NCObjectType.TASK_SCHEDULE, connection, null);

            connection.commit();
            // The returned id is the value runDate looks for in the SCHEDULE_ID column.
            return taskSchedule.getNCObjectId();
        }
        finally
        {
            SqlResourceCloser.releaseConnection(connection);
        }
    }

    /** @return the run date of the task schedule once it is the one expected, or after 4 seconds */
    private static Long awaitRunDate(NCObjectId taskScheduleId, long expected) throws Exception
    {
        Long runDate = runDate(taskScheduleId);
        // The loop makes up to 40 reads 100 ms apart, about 4 seconds plus query time. If the row
        // never matches, the last value read is returned, whether null or a different date, so the
        // caller's assertEquals shows what was actually found.
        for (int i = 0; i < 40 && (runDate == null || runDate.longValue() != expected); i++)
        {
            Thread.sleep(100);
            runDate = runDate(taskScheduleId);
        }
        return runDate;
    }

    /** @return the run date of the task schedule in NC_SCHEDULE_QUEUE, null if it is not queued */
    private static Long runDate(NCObjectId taskScheduleId) throws Exception
    {
        try (Connection c = DriverManager.getConnection(URL, "sa", "");
             PreparedStatement ps = c.prepareStatement("SELECT RUN_DATE FROM NC_SCHEDULE_QUEUE WHERE SCHEDULE_ID = ?"))
        {
            // The id's string form is parsed as a long because SCHEDULE_ID is bound as a number; a
            // non-numeric form would throw NumberFormatException.
            ps.setLong(1, Long.parseLong(taskScheduleId.toString()));
            ResultSet rs = ps.executeQuery();
            // Only the first matching row is read.
            return rs.next() ? Long.valueOf(rs.getLong(1)) : null;
        }
    }
}
