package com.norbevia.jsmcommon.serverinst;

import java.util.List;

/**
 * Told by the {@link SDSInstanceManager} about the other server instances.
 */
public interface SDSInstanceListener
{
	/**
	 * Another instance stopped giving signs of life; its work is to be recovered.
	 */
	public void instanceFailed(InstanceFailedEvent event);

	/**
	 * The set of other live instances changed.
	 *
	 * @param instances the other live instances
	 */
	public void otherInstanceCountChanged(List<SDSInstance> instances);
}
