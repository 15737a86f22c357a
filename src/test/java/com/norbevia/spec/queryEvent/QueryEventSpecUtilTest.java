/*
 * Reads a query event specification's XML into Castor beans. The XML is wrapped in a
 * MonitorServiceSpecification and passed to QueryEventSpecUtil, and the test checks the beans'
 * values, enumerations and absent parts. Invalid documents raise MarshalException. A second group
 * writes the paging state with EventRecordStateUtil and reads it back.
 */
package com.norbevia.spec.queryEvent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.MonitorServiceSpecification;
import com.norbevia.developer.schemas.bibus._3.XmlEncodedXML;
import com.norbevia.spec.eventRecordState.EventRecordStateUtil;
import com.norbevia.spec.eventRecordState.castor.EventRecordState;
import com.norbevia.spec.queryEvent.castor.Filters;
import com.norbevia.spec.queryEvent.castor.QueryEventSpecification;
import com.norbevia.spec.queryEvent.castor.types.DetailSeverityEnum;
import com.norbevia.spec.queryEvent.castor.types.OrderEnum;
import com.norbevia.spec.queryEvent.castor.types.PriorityEnum;
import com.norbevia.spec.queryEvent.castor.types.ScheduleTypeEnum;
import com.norbevia.spec.queryEvent.castor.types.SortEnum;
import com.norbevia.spec.queryEvent.castor.types.StatusEnum;
import com.norbevia.spec.queryEvent.castor.types.SubSortEnum;

import java.time.Instant;

import org.exolab.castor.xml.MarshalException;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * A query event specification as a client sends it, read into the beans; the
 * paging state written and read back.
 */
public class QueryEventSpecUtilTest
{
	/**
	 * Sets every filter. The end time's +02:00 offset moves midnight back to 22:00 UTC on the day
	 * before.
	 */
	private static final String SPEC =
		"<queryEventSpecification>"
		+ "<filters>"
		+ "<startTime>2024-05-01T00:00:00Z</startTime><endTime>2024-05-02T00:00:00.000+02:00</endTime>"
		+ "<status>suspended</status><priority>2</priority><scheduleType>weekly</scheduleType>"
		+ "<objectClass>report</objectClass><user>u1</user><owner>any user</owner>"
		+ "<scheduleTrigger>nightly</scheduleTrigger><dispatcherID>d1</dispatcherID><tenantID>t1</tenantID>"
		+ "<detailSeverity>warn</detailSeverity>"
		+ "</filters>"
		+ "<scope><searchPaths><searchPath>/content/folder[@name='a']</searchPath><searchPath>/content/b</searchPath></searchPaths>"
		+ "<parentEventID>P1</parentEventID></scope>"
		+ "<sort><sortItem>scheduleType</sortItem><order>descending</order></sort>"
		+ "<subSort><sortItem>historyDetails.detailTime</sortItem><order>ascending</order></subSort>"
		+ "<summary><startTime>2024-05-01T06:00:00Z</startTime><endTime>2024-05-01T18:00:00Z</endTime><groupBy>hour</groupBy></summary>"
		+ "<display><start>11</start><end>20</end></display>"
		+ "</queryEventSpecification>";

	private static QueryEventSpecification read(String xml) throws Exception
	{
		// The XML goes in as the XmlEncodedXML value of a monitor service specification, the type
		// that getQueryEventSpecification accepts.
		AsynchSpecification specification = new MonitorServiceSpecification();
		specification.setValue(new XmlEncodedXML(xml));
		return QueryEventSpecUtil.getQueryEventSpecification(specification);
	}

	@Nested
	class Document
	{
		@Test
		public void filtersAreRead() throws Exception
		{
			Filters filters = read(SPEC).getFilters();
			assertEquals(Instant.parse("2024-05-01T00:00:00Z"), filters.getStartTime().toInstant());
			// Midnight at +02:00 on the second day is read as 22:00 UTC on the first day.
			assertEquals(Instant.parse("2024-05-01T22:00:00Z"), filters.getEndTime().toInstant());
			assertSame(StatusEnum.SUSPENDED, filters.getStatus());
			assertSame(PriorityEnum.VALUE_2, filters.getPriority());
			// The XML value 2 maps to VALUE_2, whose numeric type is also 2.
			assertEquals(2, filters.getPriority().getType());
			assertEquals("weekly", filters.getScheduleType().toString());
			assertEquals("report", filters.getObjectClass());
			assertEquals("u1", filters.getUser());
			assertEquals("any user", filters.getOwner());
			assertEquals("nightly", filters.getScheduleTrigger());
			assertEquals("d1", filters.getDispatcherID());
			assertEquals("t1", filters.getTenantID());
			assertSame(DetailSeverityEnum.WARN, filters.getDetailSeverity());
		}

		@Test
		public void scopeSortSummaryAndDisplayAreRead() throws Exception
		{
			QueryEventSpecification spec = read(SPEC);
			assertEquals(2, spec.getScope().getSearchPaths().getSearchPathCount());
			// Search paths keep their document order and their text, brackets and apostrophes
			// included.
			assertArrayEquals(new String[] { "/content/folder[@name='a']", "/content/b" }, spec.getScope().getSearchPaths().getSearchPath());
			assertEquals("P1", spec.getScope().getParentEventID());
			// A scope without an eventID leaves it null.
			assertNull(spec.getScope().getEventID());
			assertSame(SortEnum.SCHEDULETYPE, spec.getSort().getSortItem());
			assertSame(OrderEnum.DESCENDING, spec.getSort().getOrder());
			assertSame(SubSortEnum.HISTORYDETAILS_DETAILTIME, spec.getSubSort().getSortItem());
			assertEquals("hour", spec.getSummary().getGroupBy());
			assertEquals(Instant.parse("2024-05-01T18:00:00Z"), spec.getSummary().getEndTime().toInstant());
			assertEquals(11, spec.getDisplay().getStart());
			assertEquals(20, spec.getDisplay().getEnd());
		}

		@Test
		public void anEmptySpecificationHasNoParts() throws Exception
		{
			// An empty root gives null parts rather than empty beans.
			QueryEventSpecification spec = read("<queryEventSpecification/>");
			assertNull(spec.getFilters());
			assertNull(spec.getSort());
		}

		@Test
		public void badValuesAreRefused()
		{
			// Refused: a priority outside the enumeration, a summary with only a start time, and a
			// root that is never closed.
			assertThrows(MarshalException.class, () -> read("<queryEventSpecification><filters><priority>7</priority></filters></queryEventSpecification>"));
			assertThrows(MarshalException.class, () -> read("<queryEventSpecification><summary><startTime>2024-05-01T06:00:00Z</startTime></summary></queryEventSpecification>"));
			assertThrows(MarshalException.class, () -> read("<queryEventSpecification>"));
		}

		@Test
		public void enumerationsReadTheirValues()
		{
			// valueOf looks values up by their XML spelling, so "any" matches. An unknown spelling
			// such as "ALL" throws IllegalArgumentException.
			assertSame(ScheduleTypeEnum.ANY, ScheduleTypeEnum.valueOf("any"));
			assertSame(PriorityEnum.ANY, PriorityEnum.valueOf("any"));
			// The ANY priority's numeric type is 0.
			assertEquals(0, PriorityEnum.ANY.getType());
			assertThrows(IllegalArgumentException.class, () -> StatusEnum.valueOf("ALL"));
		}
	}

	@Nested
	class PagingState
	{
		@Test
		public void isWrittenAndReadBack() throws Exception
		{
			EventRecordState state = new EventRecordState();
			state.setStart(11);
			state.setEnd(20);
			String xml = EventRecordStateUtil.getEventRecordStateAsXML(state);
			// Comparing from the root element on ignores anything written before it, such as an
			// XML declaration.
			assertEquals("<eventRecordState><start>11</start><end>20</end></eventRecordState>", xml.substring(xml.indexOf("<eventRecordState>")));

			// The written text is read back through the same XmlEncodedXML wrapper that
			// specifications use.
			EventRecordState read = EventRecordStateUtil.getEventRecordState(new XmlEncodedXML(xml));
			assertEquals(11, read.getStart());
			assertEquals(20, read.getEnd());
		}
	}
}
