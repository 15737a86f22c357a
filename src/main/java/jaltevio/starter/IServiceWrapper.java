/*
 * Gives access to a service object together with its type key.
 */
package jaltevio.starter;

public interface IServiceWrapper {
	public Object getService();
	public BasicType getType();
}
