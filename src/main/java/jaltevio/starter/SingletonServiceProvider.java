/*
 * Holds one process-wide table of service objects keyed by type constant, plus the current process
 * type. initServices gets a builder and a director for a process type, raises the stored type only
 * when canUpgrade allows, then lets the director run the build steps.
 */
package jaltevio.starter;

import com.norbevia.jsmcommon.i18n.I18NCode;

import java.util.Hashtable;

import jaltevio.services.ServicesBuilderCreatorImpl;

public final class SingletonServiceProvider {

	private Hashtable m_services = new Hashtable();
	private ProcessType m_processType;
	
	private SingletonServiceProvider() {
		super();
	}
	private static SingletonServiceProvider m_instance = null;
	
	public Object getService(BasicType type) throws ServiceNotAvailableException
	{
		if (!m_services.containsKey(type))
		{
			throw new ServiceNotAvailableException(I18NCode.MSG_SERVICE_CALL_IS_INVALID_OR_NOT_SUPPORTED);
		}
		
		return m_services.get(type);
	}
	/**
	 * Check if specific service initialized.
	 */
	public boolean hasService(BasicType type)
	{
		return m_services.containsKey(type);
	}
	public void setService(Object service, BasicType type)
	{
		// The first service stored for a type stays; a later call with an equal type is ignored
		// without notice.
		if (m_services.containsKey(type))
		{
			return;
		}
		m_services.put(type, service);
	}
	/**
	 * Initialize default services
	 */
	public void initServices(ProcessType processType)
	{
		IBuilderCreator builder_creator = ServicesBuilderCreatorImpl.getRepositoryBuildorCreator(processType);
		ServicesBuilder builder = builder_creator.createServicesBuilder();
		IServicesDirector director = builder_creator.createDirector();
		
		initServices(director, builder, processType);
	}
	public void initServices(IServicesDirector director, ServicesBuilder builder, ProcessType processType)
	{
		// A null type counts as UNKNOWN. Example: with CR1_delivery (level 0) stored,
		// CR1_scheduler (level 1) replaces it, but a later RepositoryServer (level 1) leaves
		// CR1_scheduler in place.
		processType = processType == null ? ProcessType.UNKNOWN : processType;
		if (processType.canUpgrade(m_processType))
		{
			m_processType = processType;
		}
		// The build runs whether or not the stored type changed.
		director.prepareServices(builder);
	}
	
	public ProcessType getProcessType() {
		return m_processType;
	}

	public void setProcessType(ProcessType type) {
		m_processType = type;
	}

	public synchronized static SingletonServiceProvider getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new SingletonServiceProvider();
		}
		return m_instance;
	}
}
