package com.norbevia.spec.queryEvent.castor;

import com.norbevia.spec.queryEvent.castor.types.DetailSeverityEnum;
import com.norbevia.spec.queryEvent.castor.types.PriorityEnum;
import com.norbevia.spec.queryEvent.castor.types.ScheduleTypeEnum;
import com.norbevia.spec.queryEvent.castor.types.StatusEnum;

import java.util.Date;

/**
 * The filters of a query event specification.
 */
public class Filters
{
	/** The start of the time range */
	private Date _startTime;

	/** The end of the time range */
	private Date _endTime;

	/** The event status */
	private StatusEnum _status;

	/** The event priority */
	private PriorityEnum _priority;

	/** The schedule type */
	private ScheduleTypeEnum _scheduleType;

	/** The trigger name of the schedule */
	private String _scheduleTrigger;

	/** The class of the object run, or any */
	private String _objectClass;

	/** The store ID of the user who scheduled or ran the event, or any user */
	private String _user;

	/** The store ID of the owner of the object run, or any user */
	private String _owner;

	/** The dispatcher that runs the event */
	private String _dispatcherID;

	/** The tenant of the event */
	private String _tenantID;

	/** The lowest severity of the details returned */
	private DetailSeverityEnum _detailSeverity;

	/**
	 * Every filter is null until set. Null and the ANY instances of PriorityEnum and
	 * ScheduleTypeEnum are distinct values, so a caller testing for no priority or schedule type
	 * filter may have to check both.
	 */
	public Filters()
	{
		super();
	}

	/**
	 * @return the start of the time range
	 */
	public Date getStartTime()
	{
		return this._startTime;
	}

	/**
	 * @param startTime the start of the time range
	 */
	public void setStartTime(final Date startTime)
	{
		// Keeps the Date given, not a copy, so changing that Date later changes the filter. The
		// getter likewise hands out the stored instance, as does the end time.
		this._startTime = startTime;
	}

	/**
	 * @return the end of the time range
	 */
	public Date getEndTime()
	{
		return this._endTime;
	}

	/**
	 * @param endTime the end of the time range
	 */
	public void setEndTime(final Date endTime)
	{
		this._endTime = endTime;
	}

	/**
	 * @return the event status
	 */
	public StatusEnum getStatus()
	{
		return this._status;
	}

	/**
	 * @param status the event status
	 */
	public void setStatus(final StatusEnum status)
	{
		this._status = status;
	}

	/**
	 * @return the event priority
	 */
	public PriorityEnum getPriority()
	{
		return this._priority;
	}

	/**
	 * @param priority the event priority
	 */
	public void setPriority(final PriorityEnum priority)
	{
		this._priority = priority;
	}

	/**
	 * @return the schedule type
	 */
	public ScheduleTypeEnum getScheduleType()
	{
		return this._scheduleType;
	}

	/**
	 * @param scheduleType the schedule type
	 */
	public void setScheduleType(final ScheduleTypeEnum scheduleType)
	{
		this._scheduleType = scheduleType;
	}

	/**
	 * @return the trigger name of the schedule
	 */
	public String getScheduleTrigger()
	{
		return this._scheduleTrigger;
	}

	/**
	 * @param scheduleTrigger the trigger name of the schedule
	 */
	public void setScheduleTrigger(final String scheduleTrigger)
	{
		// Any string is stored; nothing here checks the trigger, user, owner, dispatcher or tenant
		// values.
		this._scheduleTrigger = scheduleTrigger;
	}

	/**
	 * @return the class of the object run, or any
	 */
	public String getObjectClass()
	{
		return this._objectClass;
	}

	/**
	 * @param objectClass the class of the object run, or any
	 */
	public void setObjectClass(final String objectClass)
	{
		this._objectClass = objectClass;
	}

	/**
	 * @return the store ID of the user who scheduled or ran the event, or any user
	 */
	public String getUser()
	{
		return this._user;
	}

	/**
	 * @param user the store ID of the user who scheduled or ran the event, or any user
	 */
	public void setUser(final String user)
	{
		this._user = user;
	}

	/**
	 * @return the store ID of the owner of the object run, or any user
	 */
	public String getOwner()
	{
		return this._owner;
	}

	/**
	 * @param owner the store ID of the owner of the object run, or any user
	 */
	public void setOwner(final String owner)
	{
		this._owner = owner;
	}

	/**
	 * @return the dispatcher that runs the event
	 */
	public String getDispatcherID()
	{
		return this._dispatcherID;
	}

	/**
	 * @param dispatcherID the dispatcher that runs the event
	 */
	public void setDispatcherID(final String dispatcherID)
	{
		this._dispatcherID = dispatcherID;
	}

	/**
	 * @return the tenant of the event
	 */
	public String getTenantID()
	{
		return this._tenantID;
	}

	/**
	 * @param tenantID the tenant of the event
	 */
	public void setTenantID(final String tenantID)
	{
		this._tenantID = tenantID;
	}

	/**
	 * @return the lowest severity of the details returned
	 */
	public DetailSeverityEnum getDetailSeverity()
	{
		return this._detailSeverity;
	}

	/**
	 * @param detailSeverity the lowest severity of the details returned
	 */
	public void setDetailSeverity(final DetailSeverityEnum detailSeverity)
	{
		// Keeps the instance given. DetailSeverityEnum has one instance per value, so it can be
		// compared with ==.
		this._detailSeverity = detailSeverity;
	}
}
