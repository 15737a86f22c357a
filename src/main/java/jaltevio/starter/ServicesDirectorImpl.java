/*
 * Drives a builder through its basic, local and remote service steps in that order; unlike the
 * scheduler director, it never calls the repository step.
 */
package jaltevio.starter;

public final class ServicesDirectorImpl implements IServicesDirector {


	public ServicesDirectorImpl() {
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
		builder.buildBasicServices();
		builder.buildLocalServices();
		builder.buildRemoteServices();
	}
}
