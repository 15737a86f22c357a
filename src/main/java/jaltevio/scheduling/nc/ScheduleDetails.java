/*
 * Carries every setting of one schedule between the schedule factory and its callers: name,
 * descriptions, type, date range, time zone, repetition and calendar fields. The constructor fills
 * the schedule fields, which mirror IScheduleFactory.createScheduleDetails with an added generated
 * description. Validity, escalation, object id and update stamp start at defaults and are set
 * afterwards through setters. Most of the constructor fields have getters only; just name and
 * description can be changed later.
 */
package jaltevio.scheduling.nc;

import com.norbevia.i18n.TimeZone;
import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.io.Serializable;
import java.util.Date;

import jaltevio.scheduling.schedules.ScheduleType;
import jaltevio.util.NcDayConstants;
import jaltevio.util.NcMonthConstants;

  public class ScheduleDetails implements Serializable {
    final static long serialVersionUID = 70009003L;
    public final static int NEW_SCHEDULE = -999;

    private String m_name;
    private String m_description;
    /**
     * The generated description is kept apart from the user description; toString returns only the
     * user description.
     */
    private String m_genDesc;
    private ScheduleType m_schedule_type;
    private Date m_start_date;
    private Date m_end_date;
    private TimeZone m_time_zone;
    private boolean m_repeat_forever;
    private int m_interval;
    private boolean m_absolute_date;
    private int m_day_of_month;
    private int m_day_of_week_in_month;
    private NcDayConstants m_day_of_week;
    private NcMonthConstants m_month_of_year;
    private int m_daysOfWeek;
    /**
     * Defaults to false, and only setEscalation changes it.
     */
    private boolean m_escalation = false;
    /**
     * False until setIsValidSchedule is called, so newly built details read as invalid.
     */
    private boolean m_schedule_valid;
    /**
     * Null until setId assigns the schedule's object id.
     */
    private NCObjectId m_ncobject_id;
    /**
     * Update stamp, -1 until setUpdateStamp gives it a value.
     */
    private int m_modCount = -1;

    public final static String _classId = "$Id: ScheduleDetails.java,v 1.7 1999/12/21 14:45:43 devuser Exp $";

    /**
     * Stores each argument as given with no checks; the Date objects are shared with the caller,
     * so changing them later changes these details.
     */
    public ScheduleDetails(String name,
                           String description,
                           String generatedDescription,
                           ScheduleType schedule_type,
                           Date start_date,
                           Date end_date,
                           TimeZone time_zone,
                           boolean repeat_forever,
                           int interval,
                           boolean absolute_date,
                           int day_of_month,
                           int day_of_week_in_month,
                           NcDayConstants day_of_week,
                           NcMonthConstants month_of_year,
                           int daysOfWeek) {
      this.m_name = name;
      this.m_description = description;
      this.m_genDesc = generatedDescription;
      this.m_schedule_type = schedule_type;
      this.m_start_date = start_date;
      this.m_end_date = end_date;
      this.m_time_zone = time_zone;
      this.m_repeat_forever = repeat_forever;
      this.m_interval = interval;
      this.m_absolute_date = absolute_date;
      this.m_day_of_month = day_of_month;
      this.m_day_of_week_in_month = day_of_week_in_month;
      this.m_day_of_week = day_of_week;
      this.m_month_of_year = month_of_year;
      this.m_daysOfWeek = daysOfWeek;
    }
    
    public void setName(String name) {
      this.m_name = name;
    }

    public String getName() {
      return m_name;
    }

    public void setDescription(String name) {
      this.m_description = name;
    }

    public String getDescription() {
      return m_description;
    }

    public String getGeneratedDescription() {
      return m_genDesc;
    }

    /**
     * Returns the user description, which is null when none was given.
     */
    public String toString() {
      return getDescription();
    }

    public void setIsValidSchedule(boolean valid) {
      this.m_schedule_valid = valid;
    }

    public void setId(NCObjectId id) {
      this.m_ncobject_id = id;
    }

    public void setEscalation(boolean value) {
      this.m_escalation = value;
    }

    public NCObjectId getId() {
      return this.m_ncobject_id;
    }

    public boolean getIsValidSchedule() {
      return this.m_schedule_valid;
    }

    public ScheduleType getScheduleType() {
      return this.m_schedule_type;
    }

    public Date getStartDate() {
      return this.m_start_date;
    }

    public Date getEndDate() {
      return this.m_end_date;
    }

    public TimeZone getTimeZone() {
      return this.m_time_zone;
    }

    public boolean getRepeatForever() {
      return this.m_repeat_forever;
    }

    public int getInterval() {
      return this.m_interval;
    }

    public boolean getAbsoluteDate() {
      return this.m_absolute_date;
    }

    public int getDayOfMonth() {
      return this.m_day_of_month;
    }

    public int getDayOfWeekInMonth() {
      return this.m_day_of_week_in_month;
    }

    public NcDayConstants getDayOfWeek() {
      return this.m_day_of_week;
    }

    public NcMonthConstants getMonthOfYear() {
      return this.m_month_of_year;
    }

    public int getDaysOfWeek() {
      return m_daysOfWeek;
    }

    public boolean isEscalation() {
      return m_escalation;
    }

    public int getUpdateStamp() {
      return m_modCount;
    }

    public void setUpdateStamp(int updateStamp) {
      m_modCount = updateStamp;
    }
  }
