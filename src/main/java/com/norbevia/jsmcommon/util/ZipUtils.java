package com.norbevia.jsmcommon.util;

import com.norbevia.developer.schemas.bibus._3.ParameterValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses request data sent as attachments.
 */
public final class ZipUtils
{
	private ZipUtils()
	{
	}

	/**
	 * @return the parameters as XML ("parameters" with one "item" per parameter, written as the
	 *         bus writes beans), gzip-compressed
	 */
	public static byte[] gzip(ParameterValue[] parameters)
	{
		// A null array is written as an empty "parameters" element, so the result is never null
		// and always a valid gzip stream.
		String xml = BiBusUtilities.toElement("parameters", parameters == null ? new ParameterValue[0] : parameters).asXML(); //$NON-NLS-1$
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			GZIPOutputStream out = new GZIPOutputStream(bytes);
			out.write(xml.getBytes(StandardCharsets.UTF_8));
			// Closing writes the gzip trailer. Calling toByteArray before close would return a
			// truncated stream.
			out.close();
		}
		catch (IOException e)
		{
			// writing to memory does not fail
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}
}
