/*
 * Runs a builder's build steps in the order an implementation chooses.
 */
package jaltevio.starter;

public interface IServicesDirector {
	void prepareServices(ServicesBuilder builder);
}
