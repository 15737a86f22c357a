/*
 * Declares the local service type constants that serve as keys for storing and finding services in
 * SingletonServiceProvider. Each constant registers its id with TypeRegistrar while the class
 * loads.
 */
package jaltevio.services.types;

import jaltevio.starter.BasicType;

public final class LocalServiceType extends BasicType {
	public static final LocalServiceType PersistManagerType = new LocalServiceType("persist manager");
	public static final LocalServiceType MessageDispatcherType = new LocalServiceType("message dispatcher");
	public static final LocalServiceType UnsubscribeServiceType = new LocalServiceType("unsubscribe service");
	public static final LocalServiceType RecipientServiceType = new LocalServiceType("recipient service");
	public static final LocalServiceType AccessManagerType = new LocalServiceType("access manager");
	public static final LocalServiceType CertificateServiceType = new LocalServiceType("runtime certificate");
	public static final LocalServiceType SchedulerServiceType = new LocalServiceType("scheduler service");
	
	/**
	 * Private, so the constants above are the only instances; reusing an id already registered by
	 * any type class would throw IllegalStateException.
	 */
	private LocalServiceType(String id)
	{
		super(id);
	}
}
