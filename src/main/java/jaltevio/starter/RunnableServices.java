/*
 * Gathers service threads in one named thread group, starting each given Runnable in its own named
 * thread inside the group.
 */
package jaltevio.starter;

public final class RunnableServices extends ThreadGroup {
	public RunnableServices(ThreadGroup parent)
	{
		super(parent, "runnable services parent");
		// A group that is not a daemon group is not destroyed automatically when its last thread
		// ends.
		super.setDaemon(false);
	}
	public RunnableServices()
	{
		super("runnable services parent");
		super.setDaemon(false);

	}
	public void activateService(Runnable service, String name)
	{
		Thread serviceThread = new Thread(this, service, name);
		serviceThread.start();
	}
	
	// only errors are passed on; other uncaught exceptions are ignored
	public void uncaughtException(Thread t, Throwable e)
	{
		if (e instanceof Error)
		{
			super.uncaughtException(t, e);
		}
	}
}
