/*
 * Runs several static main methods as they stand and checks what they print or leave behind. The
 * run helper swaps System.out for an in-memory buffer, calls the main with no arguments, puts the
 * real stream back even when the main throws, and returns the text with unified line ends. Some
 * tests first set JVM-wide state: the default time zone, the server directory and the database
 * URL. That state stays set for any test that runs later in the same JVM.
 */
package jaltevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.TimeZone;
import java.util.function.Consumer;

import jaltevio.persist.PersistManagerImpl;
import jaltevio.property.PropertiesManagerImpl;
import jaltevio.scheduling.core.SchedulableQuery;
import jaltevio.scheduling.nc.ScheduleDelay;
import jaltevio.scheduling.schedules.ScheduleQuery;
import jaltevio.util.ResourceFileRetriever;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

/**
 * The small mains of the scheduling engine, run as they are.
 */
public class SmallMainsTest
{
    /** @return what the main printed */
    private static String run(Consumer<String[]> main)
    {
        // Keeps the real stream so it can be put back once the main has run.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The stream is opened with autoflush, so each println reaches the buffer before the
        // buffer is read.
        System.setOut(new PrintStream(printed, true));
        try
        {
            main.accept(new String[0]);
        }
        finally
        {
            // Restoring in finally means a main that throws does not leave later tests printing
            // into this buffer.
            System.setOut(out);
        }
        // Turns Windows line ends into \n, so the expected strings match on any platform.
        return printed.toString().replace("\r\n", "\n");
    }

    @Test
    public void scheduleQueryListsTheRunsOfTwoDailySchedules()
    {
        // Pins the default zone so the printed dates carry UTC; the setting is global and stays in
        // force after this test.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Both expected listings start with these six dates. The end-date listing adds May 9, and
        // the count listing stops after the sixth.
        String days = "2002.05.01 at 11:00:00 AM UTC\n2002.05.02 at 11:00:00 AM UTC\n2002.05.03 at 11:00:00 AM UTC\n"
                + "2002.05.04 at 11:00:00 AM UTC\n2002.05.07 at 11:00:00 AM UTC\n2002.05.08 at 11:00:00 AM UTC\n";
        assertEquals("Start date - end date test:\n" + days + "2002.05.09 at 11:00:00 AM UTC\n"
                + "Start date - count date test:\n" + days, run(ScheduleQuery::main));
    }

    @Test
    public void schedulableQueryAnswersNothingWhileTheSchedulerIsNotRunning()
    {
        String printed = run(SchedulableQuery::main);
        assertTrue(printed.contains("Test[20]"));
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the number
        // of occurrences even when the text ends with the phrase. For example, "x No dates
        // returned" splits into two pieces, one occurrence; 21 are expected here.
        assertEquals(21, printed.split("No dates returned", -1).length - 1);
    }

    @Test
    public void scheduleDelayReadsBackItsText()
    {
        assertEquals("testString is: 1:12:0:0:\nnewString is: 1:12:0:0:\n", run(ScheduleDelay::main));
    }

    @Test
    public void propertiesManagerListsTheServerSettings()
    {
        // A relative path, resolved against the working directory of the test run.
        System.setProperty("jaltevio.server_dir", "conf/server");
        String printed = run(PropertiesManagerImpl::main);
        assertTrue(printed.startsWith("Using the server properties file:server.conf\n"));
        assertTrue(printed.contains("jaltevio.rmi.service=NCRepositoryServer\n"));
    }

    @Test
    public void persistManagerOpensTheDatabase() throws Exception
    {
        // A named in-memory H2 database in DB2 mode; DB_CLOSE_DELAY=-1 keeps it alive after the
        // main closes its connections, so the check below still finds its tables.
        String url = "jdbc:h2:mem:persistmanagermain;MODE=DB2;DB_CLOSE_DELAY=-1";
        System.setProperty("database.url", url);
        // The main declares checked exceptions, which a Consumer cannot throw, so they are
        // rethrown unchecked and fail the test.
        run(args -> {
            try
            {
                PersistManagerImpl.main(args);
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
        // the tables are created on the first connection
        try (Connection c = DriverManager.getConnection(url, "sa", "");
             ResultSet rs = c.getMetaData().getTables(null, null, "NC_SCHEDULE_QUEUE", null))
        {
            // A row in the metadata result means the table exists.
            assertTrue(rs.next());
        }
    }

    @Test
    public void resourceFileRetrieverPrintsTheDistributionListRequest() throws Exception
    {
        String printed = run(ResourceFileRetriever::main);
        // Parsing fails on output that is not well-formed XML; getName compares the local name
        // only, without any namespace prefix.
        assertEquals("Envelope", DocumentHelper.parseText(printed).getRootElement().getName());
    }
}
