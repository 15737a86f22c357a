/*
 * Checks the event id format that TaskID accepts and that a new task id round-trips through its
 * event id.
 */
package com.norbevia.jsmcommon.tse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The event ids the monitor service takes (add, notify, cancelEvent): a 32-character guid and a 13-digit hex time.
 */
class TaskIDTest
{
	private static final String GUID = "00000000000000000000000000run001";

	@Test
	void onlyAGuidFollowedByAHexTimeIsAnEventId()
	{
		assertTrue(TaskID.isTSEID(GUID + "0018f3a2b4c5d"));
		// Surrounding spaces are accepted. A 12-digit time (44 characters in all), a non-hex digit
		// and null are refused.
		assertTrue(TaskID.isTSEID(" " + GUID + "0018f3a2b4c5d "));
		assertFalse(TaskID.isTSEID(GUID + "018f3a2b4c5d"), "44 characters");
		assertFalse(TaskID.isTSEID(GUID + "0018f3a2b4c5z"), "not hex");
		assertFalse(TaskID.isTSEID(null));
	}

	@Test
	void aNewTaskIdIsItsOwnEventId()
	{
		TaskID id = TaskID.create();
		assertTrue(TaskID.isTSEID(id.toEventId()));
		assertEquals(id, TaskID.fromEventId(id.toEventId()));
	}
}
