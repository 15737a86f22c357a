/*
 * Unit tests of the future events query helpers that run without a dispatcher. SummaryResponse
 * counts events per status and per period. FutureEventsUtil derives a status filter, runnable
 * reference properties, a paging limit and state XML from a query specification or options, and
 * FutureEventsSchedulableQuery matches a status against a filter list. The nested classes group
 * these by concern and share only HOUR, START and describe, which flattens summary parameters into
 * comparable strings.
 */
package com.norbevia.ems.event;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.PagingOptionEnum;
import com.norbevia.developer.schemas.bibus._3.PagingOptionInt;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.spec.queryEvent.castor.Filters;
import com.norbevia.spec.queryEvent.castor.QueryEventSpecification;
import com.norbevia.spec.queryEvent.castor.Summary;
import com.norbevia.spec.queryEvent.castor.types.StatusEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The summary counts, status filter, paging option and runnable properties of
 * the future events query.
 */
public class FutureEventsUtilTest
{
	/**
	 * 60 × 60 × 1000 = 3,600,000 milliseconds; the L keeps the product in long arithmetic.
	 */
	private static final long HOUR = 60L * 60 * 1000;
	private static final Date START = new Date(1714521600000L); // 2024-05-01T00:00:00Z

	/** name=use:display,... of each parameter value */
	private static List<String> describe(ParameterValue[] values)
	{
		List<String> result = new ArrayList<String>();
		for (ParameterValue value : values)
		{
			StringBuilder text = new StringBuilder(value.getName()).append('=');
			for (int i = 0; i < value.getValue().length; i++)
			{
				// Each item is cast to SimpleParmValueItem, so a summary holding any other item
				// type makes describe throw ClassCastException.
				SimpleParmValueItem item = (SimpleParmValueItem) value.getValue()[i];
				text.append(i > 0 ? "," : "").append(item.getUse()).append(':').append(item.getDisplay());
			}
			result.add(text.toString());
		}
		return result;
	}

	@Nested
	class Summaries
	{
		@Test
		public void countsPerStatusAndHour()
		{
			Summary summary = new Summary();
			summary.setStartTime(START);
			summary.setEndTime(new Date(START.getTime() + 2 * HOUR));
			summary.setGroupBy("hour");
			SummaryResponse response = new SummaryResponse(summary);
			// Two scheduled events fall inside the first hour, a cancelled one falls exactly at
			// the end time and a scheduled one falls an hour past it.
			response.incrementCount(new Date(START.getTime() + 10 * 60000), EventStatus.SCHEDULED);
			response.incrementCount(new Date(START.getTime() + 20 * 60000), EventStatus.SCHEDULED);
			response.incrementCount(new Date(START.getTime() + 2 * HOUR), EventStatus.CANCELLED);
			response.incrementCount(new Date(START.getTime() + 3 * HOUR), EventStatus.SCHEDULED); // after the end
			response.setSuspendedCount(4);

			// Status totals come first, cancelled then scheduled, followed by suspendedCount and
			// one parameter per hour from the start to the end inclusive, which gives three hours
			// for a two-hour window. The event at the end time lands in the last hour. The one
			// after the end is counted in neither the totals nor the hours, so scheduled totals 2.
			assertEquals(List.of("cancelled=1:1", "scheduled=2:2", "suspendedCount=4:4",
					"2024-05-01T00:00:00.000Z=cancelled:0,scheduled:2",
					"2024-05-01T01:00:00.000Z=cancelled:0,scheduled:0",
					"2024-05-01T02:00:00.000Z=cancelled:1,scheduled:0"),
					describe(response.getSummary().getParameters()));
		}

		@Test
		public void ungroupedCountsHaveNoPeriods()
		{
			SummaryResponse response = new SummaryResponse(START, new Date(START.getTime() + HOUR));
			response.incrementCount(START, EventStatus.SCHEDULED);
			// The two-date constructor sets no grouping, so only totals and suspendedCount appear,
			// and suspendedCount is 0 when never set.
			assertEquals(List.of("scheduled=1:1", "suspendedCount=0:0"), describe(response.getSummary().getParameters()));
			assertEquals(START, response.getStartDate());
		}
	}

	@Nested
	class Filtering
	{
		@Test
		public void statusFilter()
		{
			QueryEventSpecification spec = new QueryEventSpecification();
			// Both no filters and the ALL status give null, which checkStatusInList treats as
			// matching any status. A single status gives a one-element array of its lower-case
			// name.
			assertNull(FutureEventsUtil.getStatuses(spec));
			spec.setFilters(new Filters());
			spec.getFilters().setStatus(StatusEnum.ALL);
			assertNull(FutureEventsUtil.getStatuses(spec));
			spec.getFilters().setStatus(StatusEnum.CANCELLED);
			String[] statuses = FutureEventsUtil.getStatuses(spec);
			assertArrayEquals(new String[] { "cancelled" }, statuses);
			assertTrue(FutureEventsSchedulableQuery.checkStatusInList(EventStatus.CANCELLED, statuses));
			assertFalse(FutureEventsSchedulableQuery.checkStatusInList(EventStatus.SCHEDULED, statuses));
			assertTrue(FutureEventsSchedulableQuery.checkStatusInList(EventStatus.SCHEDULED, null));
		}

		@Test
		public void ownerIsReadOnlyForTheOwnerFilter()
		{
			QueryEventSpecification spec = new QueryEventSpecification();
			spec.setFilters(new Filters());
			spec.getFilters().setOwner("any user");
			// The literal owner "any user" yields only the four reference properties, while a
			// named owner such as owner1 adds owner at index 4.
			assertArrayEquals(new PropEnum[] { PropEnum.defaultName, PropEnum.searchPath, PropEnum.storeID, PropEnum.objectClass },
					FutureEventsUtil.getRunnableRefProps(spec));
			spec.getFilters().setOwner("owner1");
			assertEquals(PropEnum.owner, FutureEventsUtil.getRunnableRefProps(spec)[4]);
		}
	}

	@Nested
	class Paging
	{
		@Test
		public void maximumObjectsOption()
		{
			PagingOptionInt max = new PagingOptionInt();
			max.setName(PagingOptionEnum.maximumObjects);
			max.setValue(25);
			assertEquals(25, FutureEventsUtil.getPagingOptionMaxObjects(new Option[] { max }));
			// A maximumObjects option of 25 gives 25, while null options give Integer.MAX_VALUE,
			// so a missing option caps nothing.
			assertEquals(Integer.MAX_VALUE, FutureEventsUtil.getPagingOptionMaxObjects(null));
		}

		@Test
		public void stateDataHoldsTheWindow() throws Exception
		{
			String xml = FutureEventsUtil.getEventRecordStateAsXML(1, 25);
			// The window 1 to 25 is written as start and end elements; only the tail is checked,
			// so anything the XML has before the element is not tested.
			assertTrue(xml.endsWith("<eventRecordState><start>1</start><end>25</end></eventRecordState>"), xml);
		}
	}
}
