/*
 * Declares the basic service type constant, which is registered under its id when the class loads.
 */
package jaltevio.services.types;

import jaltevio.starter.BasicType;

public final class BasicServiceType extends BasicType {
	public static final BasicServiceType ConfigParserType = new BasicServiceType("config parser");

	private BasicServiceType(String id)
	{
		super(id);
	}
}
