/*
 * Supplies a services builder and the director that drives its steps.
 */
package jaltevio.starter;

public interface IBuilderCreator {
	public ServicesBuilder createServicesBuilder();
	public IServicesDirector createDirector();
}
