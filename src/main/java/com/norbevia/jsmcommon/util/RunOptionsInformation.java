package com.norbevia.jsmcommon.util;

import com.norbevia.developer.schemas.bibus._3.AsynchOptionEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionInt;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionSearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionStringArray;
import com.norbevia.developer.schemas.bibus._3.MonitorOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.MonitorOptionEnum;
import com.norbevia.developer.schemas.bibus._3.Option;

/**
 * What the options of a run request say about the run:
 * <ul>
 * <li>runContext (AsynchOptionStringArray): the event IDs of the runs this one is part of; the
 *     last one is the parent history's;</li>
 * <li>background (MonitorOptionBoolean): run in the background;</li>
 * <li>priority (AsynchOptionInt): 1 (highest) to 5, default 3;</li>
 * <li>restartHistory (AsynchOptionSearchPathSingleObject): the history of the run to restart;</li>
 * <li>skipHistories (AsynchOptionStringArray): the histories of steps not to rerun.</li>
 * </ul>
 */
public class RunOptionsInformation
{
	/** Priority of a run whose options name none. */
	private static final int DEFAULT_PRIORITY = 3;

	/**
	 * Stays -1 until a runContext option is seen.
	 */
	private int m_runContextIndex = -1;
	private String m_parentHistoryEventID;
	private boolean m_background;
	private int m_priority = DEFAULT_PRIORITY;
	private String m_restartHistoryPath;
	/**
	 * Never null: a skipHistories option with a null value leaves it empty.
	 */
	private String[] m_skipHistoryPaths = new String[0];

	public RunOptionsInformation(Option[] options)
	{
		if (options == null)
		{
			// Null options leave every default in place.
			return;
		}
		for (int i = 0; i < options.length; i++)
		{
			Option option = options[i];
			if (option instanceof AsynchOptionStringArray)
			{
				AsynchOptionStringArray strings = (AsynchOptionStringArray) option;
				String[] value = strings.getValue();
				// Only the first runContext counts; later ones change neither the index nor the
				// parent.
				if (AsynchOptionEnum.runContext.equals(strings.getName()) && m_runContextIndex == -1)
				{
					m_runContextIndex = i;
					if (value != null && value.length > 0)
					{
						// For example, runContext ["a", "b"] gives parent "b". An empty runContext
						// sets the index but leaves the ID null.
						m_parentHistoryEventID = value[value.length - 1];
					}
				}
				else if (AsynchOptionEnum.skipHistories.equals(strings.getName()) && value != null)
				{
					// The array itself is kept. A later skipHistories replaces an earlier one.
					m_skipHistoryPaths = value;
				}
			}
			else if (option instanceof MonitorOptionBoolean)
			{
				MonitorOptionBoolean bool = (MonitorOptionBoolean) option;
				if (MonitorOptionEnum.background.equals(bool.getName()))
				{
					// For background, priority and restartHistory, a later option with the same
					// name overwrites an earlier one.
					m_background = bool.isValue();
				}
			}
			else if (option instanceof AsynchOptionInt)
			{
				AsynchOptionInt number = (AsynchOptionInt) option;
				if (AsynchOptionEnum.priority.equals(number.getName()))
				{
					// Taken as given; the value is not checked against the 1 to 5 range.
					m_priority = number.getValue();
				}
			}
			else if (option instanceof AsynchOptionSearchPathSingleObject)
			{
				AsynchOptionSearchPathSingleObject path = (AsynchOptionSearchPathSingleObject) option;
				if (AsynchOptionEnum.restartHistory.equals(path.getName()) && path.getValue() != null)
				{
					// An option with a null value is ignored, so the path stays null.
					m_restartHistoryPath = path.getValue().get_value();
				}
			}
		}
	}

	/**
	 * @return the event ID of the parent history (last of the runContext), null if there is none
	 */
	public String getParentHistoryEventID()
	{
		return m_parentHistoryEventID;
	}

	/**
	 * @return the index of the runContext option in the options, -1 if there is none
	 */
	public int getRunContextOptionIndex()
	{
		return m_runContextIndex;
	}

	public boolean isBackground()
	{
		return m_background;
	}

	public int getPriority()
	{
		return m_priority;
	}

	/**
	 * @return the search path of the history to restart, null if this is not a restart
	 */
	public String getRestartHistoryPath()
	{
		return m_restartHistoryPath;
	}

	/**
	 * @return the search paths of the histories whose steps are not rerun (empty if none)
	 */
	public String[] getSkipHistoryPaths()
	{
		// The stored array is returned, not a copy.
		return m_skipHistoryPaths;
	}
}
