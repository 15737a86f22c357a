/*
 * Lists the kinds of process as registered type constants. Each has an update level that
 * canUpgrade compares when SingletonServiceProvider decides whether a new process type replaces
 * the stored one. isBaltic marks the three CR1 constants, and NcDayConstants uses it to choose
 * long day names.
 */
package jaltevio.starter;

public final class ProcessType extends BasicType{
	/**
	 * Update rank; the constants here use only 0 (CR1_delivery, CR1_jobservice) and 1 (all
	 * others).
	 */
	private final int m_update_level;
	public static final ProcessType UNKNOWN = new ProcessType("unknown process", 1);
	public static final  ProcessType RepositoryServer = new ProcessType("repository server", 1);
	public static final  ProcessType NCGUI = new ProcessType("GUI client", 1);
	public static final  ProcessType AdminGui = new ProcessType("admin gui", 1);
	public static final  ProcessType Administration = new ProcessType("admin", 1);
	
	public static final  ProcessType DBType = new ProcessType("DBType", 1);
	public static final ProcessType ServerController = new ProcessType("ServerController", 1);
	
	public static final  ProcessType CR1_scheduler = new ProcessType("cr1_scheduler", 1);	
	public static final  ProcessType CR1_delivery = new ProcessType("cr1_delivery", 0);	
	public static final  ProcessType CR1_jobservice = new ProcessType("cr1_jobservice", 0);	
	
	private ProcessType(String id, int update_level)
	{
		super(id);
		m_update_level = update_level;
	}
	public boolean isBaltic()
	{
		boolean isBaltic = equals(CR1_delivery);
		isBaltic = isBaltic || equals(CR1_jobservice);
		isBaltic = isBaltic || equals(CR1_scheduler);
		return isBaltic;
	}
	
	/**
	 * Check if this type may replace the given one, i.e. the given type is null
	 * or has a lower update level than this type.
	 */
	public boolean canUpgrade(ProcessType type_to_upgrade)
	{
		boolean canI = false;
		if (type_to_upgrade == null)
		{
			canI = true;
		}
		else if (type_to_upgrade.m_update_level < this.m_update_level)
		{
			// Example: CR1_scheduler (level 1) may replace CR1_delivery (level 0) but not the
			// reverse, and RepositoryServer cannot replace UNKNOWN because both have level 1.
			canI = true;
		}
		return canI;
	}
}
