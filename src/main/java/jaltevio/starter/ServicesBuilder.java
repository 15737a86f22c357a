/*
 * Each build step does nothing by default, so subclasses override only the steps they need.
 */
package jaltevio.starter;

public abstract class ServicesBuilder {
	protected void buildRepository(){};
	protected void buildBasicServices(){};
	protected void buildLocalServices(){};
	protected void buildRemoteServices(){};
}
