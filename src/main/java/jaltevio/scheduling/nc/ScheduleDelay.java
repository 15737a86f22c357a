/*
 * Holds a delay as days, hours, minutes and seconds, and stores its total in milliseconds,
 * computed once in the constructor. toString and recreate convert to and from a colon-separated
 * text form, and main round-trips one example.
 */
package jaltevio.scheduling.nc;

import java.io.Serializable;

import jaltevio.datatier.MiscUtil;

public class ScheduleDelay implements Serializable {
  final static long serialVersionUID = 70009003L;
  public static final String _classId = "$Id: ScheduleDelay.java,v 1.1 1999/11/17 13:19:00 devuser Exp $";

  private int m_days = 0;
  private int m_hours = 0;
  private int m_minutes = 0;
  private int m_seconds = 0;
  private long m_delay;

  public ScheduleDelay(int days, int hours, int minutes, int seconds) {
    m_days = days;
    m_hours = hours;
    m_minutes = minutes;
    m_seconds = seconds;
    setDelay();
  }

  private void setDelay() {
    // The long factors keep the arithmetic in long, so large day counts do not wrap. For example,
    // (1, 12, 0, 0) gives 86,400,000 + 43,200,000 = 129,600,000 ms.
    m_delay = (m_days * 24L * 60 * 60 * 1000);
    m_delay += (m_hours * 60L * 60 * 1000);
    m_delay += (m_minutes * 60L * 1000);
    m_delay += (m_seconds * 1000L);
  }

  public int getDaysDelay() {
    return m_days;
  }

  public int getHoursDelay() {
    return m_hours;
  }

  public int getMinutesDelay() {
    return m_minutes;
  }

  public int getSecondsDelay() {
    return m_seconds;
  }

  public long getDelay() {
    return m_delay;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    // Writes the fields in order with a trailing colon, for example 1:12:0:0: for one day and
    // twelve hours.
    buffer.append(String.valueOf(m_days) + ":" + String.valueOf(m_hours) + ":" + String.valueOf(m_minutes) + ":" + String.valueOf(m_seconds) + ":");
    return buffer.toString();
  }

  public final static synchronized ScheduleDelay recreate(String scheduleDelayString) {
    if (null == scheduleDelayString) {
      // Null input yields null rather than an exception.
      return null;
    }

    // Expects at least four integer fields; fewer tokens or non-numeric text throw, either from
    // the array access or from Integer.parseInt.
    String[] tokens = MiscUtil.getTokens(scheduleDelayString, ":");

    ScheduleDelay scheduleDelay = new ScheduleDelay(Integer.parseInt(tokens[0]),
                                                    Integer.parseInt(tokens[1]),
                                                    Integer.parseInt(tokens[2]),
                                                    Integer.parseInt(tokens[3]));
    return scheduleDelay;
  }

  public static void main(String[] agrs) {
    ScheduleDelay testScheduleDelay = new ScheduleDelay(1, 12, 0, 0);
    String testString = testScheduleDelay.toString();
    System.out.println("testString is: " + testString);

    ScheduleDelay newScheduleDelay = ScheduleDelay.recreate(testString);
    System.out.println("newString is: " + newScheduleDelay.toString());
  }

}
