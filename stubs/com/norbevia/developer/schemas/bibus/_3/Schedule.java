// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.Schedule: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class Schedule extends BaseClass {
	private BooleanProp active;
	private BaseClassArrayProp credential;
	private NmtokenProp dailyPeriod;
	private BooleanProp disabled;
	private DateTimeProp endDate;
	private NmtokenProp endType;
	private PositiveIntegerProp everyNPeriods;
	private TimeProp intradayRecurrenceEnd;
	private DurationProp intradayRecurrenceInterval;
	private TimeProp intradayRecurrenceStart;
	private PositiveIntegerProp monthlyAbsoluteDay;
	private NmtokenProp monthlyRelativeDay;
	private NmtokenProp monthlyRelativeWeek;
	private OptionArrayProp options;
	private ParameterValueArrayProp parameters;
	private BaseClassArrayProp periodicalProducer;
	private IntProp priority;
	private RunOptionArrayProp runOptions;
	private DateTimeProp startDate;
	private TokenProp taskID;
	private StringProp timeZoneID;
	private StringProp triggerName;
	private NmtokenProp type;
	private PositiveIntegerProp version;
	private BooleanProp weeklyFriday;
	private BooleanProp weeklyMonday;
	private BooleanProp weeklySaturday;
	private BooleanProp weeklySunday;
	private BooleanProp weeklyThursday;
	private BooleanProp weeklyTuesday;
	private BooleanProp weeklyWednesday;
	private PositiveIntegerProp yearlyAbsoluteDay;
	private NmtokenProp yearlyAbsoluteMonth;
	private NmtokenProp yearlyRelativeDay;
	private NmtokenProp yearlyRelativeMonth;
	private NmtokenProp yearlyRelativeWeek;

	public Schedule() {
	}

	public BooleanProp getActive() {
		return active;
	}

	public void setActive(BooleanProp active) {
		this.active = active;
	}

	public BaseClassArrayProp getCredential() {
		return credential;
	}

	public void setCredential(BaseClassArrayProp credential) {
		this.credential = credential;
	}

	public NmtokenProp getDailyPeriod() {
		return dailyPeriod;
	}

	public void setDailyPeriod(NmtokenProp dailyPeriod) {
		this.dailyPeriod = dailyPeriod;
	}

	public BooleanProp getDisabled() {
		return disabled;
	}

	public void setDisabled(BooleanProp disabled) {
		this.disabled = disabled;
	}

	public DateTimeProp getEndDate() {
		return endDate;
	}

	public void setEndDate(DateTimeProp endDate) {
		this.endDate = endDate;
	}

	public NmtokenProp getEndType() {
		return endType;
	}

	public void setEndType(NmtokenProp endType) {
		this.endType = endType;
	}

	public PositiveIntegerProp getEveryNPeriods() {
		return everyNPeriods;
	}

	public void setEveryNPeriods(PositiveIntegerProp everyNPeriods) {
		this.everyNPeriods = everyNPeriods;
	}

	public TimeProp getIntradayRecurrenceEnd() {
		return intradayRecurrenceEnd;
	}

	public void setIntradayRecurrenceEnd(TimeProp intradayRecurrenceEnd) {
		this.intradayRecurrenceEnd = intradayRecurrenceEnd;
	}

	public DurationProp getIntradayRecurrenceInterval() {
		return intradayRecurrenceInterval;
	}

	public void setIntradayRecurrenceInterval(DurationProp intradayRecurrenceInterval) {
		this.intradayRecurrenceInterval = intradayRecurrenceInterval;
	}

	public TimeProp getIntradayRecurrenceStart() {
		return intradayRecurrenceStart;
	}

	public void setIntradayRecurrenceStart(TimeProp intradayRecurrenceStart) {
		this.intradayRecurrenceStart = intradayRecurrenceStart;
	}

	public PositiveIntegerProp getMonthlyAbsoluteDay() {
		return monthlyAbsoluteDay;
	}

	public void setMonthlyAbsoluteDay(PositiveIntegerProp monthlyAbsoluteDay) {
		this.monthlyAbsoluteDay = monthlyAbsoluteDay;
	}

	public NmtokenProp getMonthlyRelativeDay() {
		return monthlyRelativeDay;
	}

	public void setMonthlyRelativeDay(NmtokenProp monthlyRelativeDay) {
		this.monthlyRelativeDay = monthlyRelativeDay;
	}

	public NmtokenProp getMonthlyRelativeWeek() {
		return monthlyRelativeWeek;
	}

	public void setMonthlyRelativeWeek(NmtokenProp monthlyRelativeWeek) {
		this.monthlyRelativeWeek = monthlyRelativeWeek;
	}

	public OptionArrayProp getOptions() {
		return options;
	}

	public void setOptions(OptionArrayProp options) {
		this.options = options;
	}

	public ParameterValueArrayProp getParameters() {
		return parameters;
	}

	public void setParameters(ParameterValueArrayProp parameters) {
		this.parameters = parameters;
	}

	public BaseClassArrayProp getPeriodicalProducer() {
		return periodicalProducer;
	}

	public void setPeriodicalProducer(BaseClassArrayProp periodicalProducer) {
		this.periodicalProducer = periodicalProducer;
	}

	public IntProp getPriority() {
		return priority;
	}

	public void setPriority(IntProp priority) {
		this.priority = priority;
	}

	public RunOptionArrayProp getRunOptions() {
		return runOptions;
	}

	public void setRunOptions(RunOptionArrayProp runOptions) {
		this.runOptions = runOptions;
	}

	public DateTimeProp getStartDate() {
		return startDate;
	}

	public void setStartDate(DateTimeProp startDate) {
		this.startDate = startDate;
	}

	public TokenProp getTaskID() {
		return taskID;
	}

	public void setTaskID(TokenProp taskID) {
		this.taskID = taskID;
	}

	public StringProp getTimeZoneID() {
		return timeZoneID;
	}

	public void setTimeZoneID(StringProp timeZoneID) {
		this.timeZoneID = timeZoneID;
	}

	public StringProp getTriggerName() {
		return triggerName;
	}

	public void setTriggerName(StringProp triggerName) {
		this.triggerName = triggerName;
	}

	public NmtokenProp getType() {
		return type;
	}

	public void setType(NmtokenProp type) {
		this.type = type;
	}

	public PositiveIntegerProp getVersion() {
		return version;
	}

	public void setVersion(PositiveIntegerProp version) {
		this.version = version;
	}

	public BooleanProp getWeeklyFriday() {
		return weeklyFriday;
	}

	public void setWeeklyFriday(BooleanProp weeklyFriday) {
		this.weeklyFriday = weeklyFriday;
	}

	public BooleanProp getWeeklyMonday() {
		return weeklyMonday;
	}

	public void setWeeklyMonday(BooleanProp weeklyMonday) {
		this.weeklyMonday = weeklyMonday;
	}

	public BooleanProp getWeeklySaturday() {
		return weeklySaturday;
	}

	public void setWeeklySaturday(BooleanProp weeklySaturday) {
		this.weeklySaturday = weeklySaturday;
	}

	public BooleanProp getWeeklySunday() {
		return weeklySunday;
	}

	public void setWeeklySunday(BooleanProp weeklySunday) {
		this.weeklySunday = weeklySunday;
	}

	public BooleanProp getWeeklyThursday() {
		return weeklyThursday;
	}

	public void setWeeklyThursday(BooleanProp weeklyThursday) {
		this.weeklyThursday = weeklyThursday;
	}

	public BooleanProp getWeeklyTuesday() {
		return weeklyTuesday;
	}

	public void setWeeklyTuesday(BooleanProp weeklyTuesday) {
		this.weeklyTuesday = weeklyTuesday;
	}

	public BooleanProp getWeeklyWednesday() {
		return weeklyWednesday;
	}

	public void setWeeklyWednesday(BooleanProp weeklyWednesday) {
		this.weeklyWednesday = weeklyWednesday;
	}

	public PositiveIntegerProp getYearlyAbsoluteDay() {
		return yearlyAbsoluteDay;
	}

	public void setYearlyAbsoluteDay(PositiveIntegerProp yearlyAbsoluteDay) {
		this.yearlyAbsoluteDay = yearlyAbsoluteDay;
	}

	public NmtokenProp getYearlyAbsoluteMonth() {
		return yearlyAbsoluteMonth;
	}

	public void setYearlyAbsoluteMonth(NmtokenProp yearlyAbsoluteMonth) {
		this.yearlyAbsoluteMonth = yearlyAbsoluteMonth;
	}

	public NmtokenProp getYearlyRelativeDay() {
		return yearlyRelativeDay;
	}

	public void setYearlyRelativeDay(NmtokenProp yearlyRelativeDay) {
		this.yearlyRelativeDay = yearlyRelativeDay;
	}

	public NmtokenProp getYearlyRelativeMonth() {
		return yearlyRelativeMonth;
	}

	public void setYearlyRelativeMonth(NmtokenProp yearlyRelativeMonth) {
		this.yearlyRelativeMonth = yearlyRelativeMonth;
	}

	public NmtokenProp getYearlyRelativeWeek() {
		return yearlyRelativeWeek;
	}

	public void setYearlyRelativeWeek(NmtokenProp yearlyRelativeWeek) {
		this.yearlyRelativeWeek = yearlyRelativeWeek;
	}
}
