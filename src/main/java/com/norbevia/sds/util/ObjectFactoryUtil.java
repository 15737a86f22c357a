package com.norbevia.sds.util;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.util.UtilException;

import jaltevio.exceptions.LogictierException;
import jaltevio.logictier.INCObjectFactory;
import jaltevio.logictier.NCObjectFactoryImpl;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCBaseObject;

/**
 * Creates new scheduler objects (tasks, messages, recipients...) through the
 * object factory.
 */
public class ObjectFactoryUtil
{
	/**
	 * One factory, created at class load and shared by all callers.
	 */
	private static final INCObjectFactory s_factory = new NCObjectFactoryImpl();

	private ObjectFactoryUtil()
	{
	}

	/**
	 * @param type the type of object to create
	 * @return a new object of the class registered for type, with a new object id
	 * @throws UtilException if the object cannot be created
	 */
	public static INCBaseObject getFromObjectFactory(NCObjectType type) throws UtilException
	{
		try
		{
			return s_factory.makeByValue(type, null);
		}
		catch (LogictierException e)
		{
			// The type's text goes into the message, and the factory's exception is kept as the
			// cause.
			throw new UtilException(I18NCode.MSG_OBJ_FAILED_FOR_TYPE, new Object[] { type.toString() }, e);
		}
	}
}
