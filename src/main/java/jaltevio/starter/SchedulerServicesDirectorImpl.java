/*
 * Drives a builder through basic services, the repository, then local and remote services, in that
 * order.
 */
package jaltevio.starter;

public class SchedulerServicesDirectorImpl implements IServicesDirector {

	public SchedulerServicesDirectorImpl() {
		super();
	}

	/* (non-Javadoc)
	 * @see jaltevio.starter.IServicesDirector#prepareServices(jaltevio.starter.ServicesBuilder)
	 */
	public void prepareServices(ServicesBuilder builder) {
		buildServices(builder);
	}

	private void buildServices(ServicesBuilder builder)
	{
		// Unlike ServicesDirectorImpl, this order includes the repository step.
		builder.buildBasicServices();
		builder.buildRepository();
		builder.buildLocalServices();
		builder.buildRemoteServices();
	}

}
