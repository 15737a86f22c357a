package com.norbevia.jsmcommon.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Copies object graphs.
 */
public final class ObjectCopyUtil
{
	private ObjectCopyUtil()
	{
	}

	/**
	 * @return a copy of the serializable object and everything it refers to; null for null
	 * @throws IllegalArgumentException if the object graph is not serializable
	 */
	public static Object deepCopy(Object object)
	{
		if (object == null)
		{
			return null;
		}
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			// Closing flushes the object stream; without it the bytes read back could be
			// incomplete.
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			try
			{
				return in.readObject();
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			// A part of the graph that cannot be serialized ends up here, rethrown unchecked.
			throw new IllegalArgumentException("Object of " + object.getClass() + " cannot be copied", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (ClassNotFoundException e)
		{
			// A class in the stream could not be loaded when reading it back.
			throw new IllegalArgumentException("Object of " + object.getClass() + " cannot be copied", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
