package jaltevio.scheduling.nc;

import com.norbevia.i18n.TimeZone;
import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.util.Date;

import jaltevio.logictier.base.INCFeatherWeight;
import jaltevio.scheduling.schedules.ScheduleType;
import jaltevio.util.NcDayConstants;
import jaltevio.util.NcMonthConstants;
import jaltevio.util.ValidResult;

  /**
   * Creates, loads, stores and validates schedules described by ScheduleDetails. Every operation
   * except cron validation reports failure as ScheduleFactoryException.
   */
  public interface IScheduleFactory {
    /**
     * Assembles details from individual schedule fields. The time zone is passed separately so
     * that dates can be read in it.
     */
    ScheduleDetails createScheduleDetails(String name,
                                          String description,
                                          ScheduleType scheduleType,
                                          Date start_date,
                                          Date end_date,
                                          TimeZone DatatierTimeZone,
                                          boolean repeatForEver,
                                          int interval,
                                          boolean is_absolute,
                                          int dayOfMonth,
                                          int weekOfMonth,
                                          NcDayConstants dayOfWeek,
                                          NcMonthConstants monthOfYear,
                                          int daysOfWeek) throws ScheduleFactoryException;

    /**
     * Builds the runtime schedule wrapper from details that were already assembled.
     */
    NcScheduleWrapper createSchedule(ScheduleDetails details) throws ScheduleFactoryException;

    /**
     * Rebuilds details for a schedule that is already stored, identified by its object id, in the
     * given time zone.
     */
    ScheduleDetails getExistingScheduleDetails(NCObjectId scheduleOid, TimeZone DatatierTimeZone) throws ScheduleFactoryException;

    /**
     * Persists the details and returns an INCFeatherWeight for the stored object.
     */
    INCFeatherWeight storeSchedule(ScheduleDetails schedDetails) throws ScheduleFactoryException;

    /**
     * Validate a cron expression. Valid ranges for each position in the cron expression are:
     * <p>
     * <table cellpadding="1" cellspacing="0" border="1" style="padding: 0; border-collapse: collapse;">
     * <tr>
     * <th>Field Name</th>
     * <th>&nbsp;Allowed</th>
     * <th>&nbsp;Values</th>
     * <th>&nbsp;</th>
     * <th>&nbsp;Allowed Special Characters</th>
     * </tr>
     * <tr>        
     * <td align="center"><code>&nbsp;Minutes&nbsp;</code></td>        
     * <td align="center"><code>&nbsp;0-59&nbsp;</code></td>              
     * <td>&nbsp;</td>        
     * <td align="center"><code>&nbsp;* - / ,&nbsp;</code></td>      
     * </tr>
     * <tr>        
     * <td align="center"><code>&nbsp;Hours&nbsp;</code></td>        
     * <td align="center"><code>&nbsp;0-23&nbsp;</code></td>              
     * <td>&nbsp;</td>        
     * <td align="center"><code>&nbsp;* - / ,&nbsp;</code></td>      
     * </tr>
     * <tr>        
     * <td align="center"><code>&nbsp;Day-of-month&nbsp;</code></td>        
     * <td align="center"><code>&nbsp;1-31&nbsp;</code></td>              
     * <td>&nbsp;</td>        
     * <td align="center"><code>&nbsp;* - / ,&nbsp;</code></td>      
     * </tr>
     * <tr>        
     * <td align="center"><code>&nbsp;Month&nbsp;</code></td>        
     * <td align="center"><code>&nbsp;1-12&nbsp;</code></td>              
     * <td>&nbsp;</td>        
     * <td align="center"><code>&nbsp;* - / ,&nbsp;</code></td>      
     * </tr>
     * <tr>        
     * <td align="center"><code>&nbsp;Day-of-Week&nbsp;</code></td>        
     * <td align="center"><code>&nbsp;1-7&nbsp;</code></td>              
     * <td>&nbsp;</td>        
     * <td align="center"><code>&nbsp;* - / ,&nbsp;</code></td>      
     * </tr>
     * </table>
     * </p>
     * 
     * @param cronExpression The cron expression to check for validity
     * @return A valid, invalid or invalid and bad format cron expression
     */
    ValidResult isValid(String cronExpression);
  }
