/*
 * Copies each attachment of an Axis message into memory as a serializable Attachment, and turns an
 * Attachment back into an Axis attachment part for a new message.
 */
package com.norbevia.jsmcommon.soap.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.soap.SOAPException;

import org.apache.axis.Message;
import org.apache.axis.attachments.AttachmentPart;

/**
 * Converts between the attachments of Axis messages and Attachments.
 */
public final class AttachmentFactory
{
	private AttachmentFactory()
	{
	}

	/**
	 * @return the attachments of the message (none for no message)
	 */
	public static Attachment[] getAttachments(Message message) throws AttachmentException
	{
		// A null message gives an empty array, never null.
		List<Attachment> attachments = new ArrayList<Attachment>();
		if (message != null)
		{
			try
			{
				for (Iterator<?> it = message.getAttachments(); it.hasNext();)
				{
					javax.xml.soap.AttachmentPart part = (javax.xml.soap.AttachmentPart) it.next();
					// The whole content is read into a byte array, so large attachments are held
					// in memory.
					attachments.add(new Attachment(part.getContentId(), part.getContentType(), read(part.getDataHandler())));
				}
			}
			catch (SOAPException e)
			{
				throw new AttachmentException(e);
			}
			catch (IOException e)
			{
				throw new AttachmentException(e);
			}
		}
		return attachments.toArray(new Attachment[attachments.size()]);
	}

	/**
	 * @return an attachment part of an Axis message holding the attachment
	 */
	public static AttachmentPart createAttachmentPart(Attachment attachment)
	{
		// An attachment kept without a content type is sent as generic binary data.
		String type = attachment.getContentType() == null ? "application/octet-stream" : attachment.getContentType(); //$NON-NLS-1$
		AttachmentPart part = new AttachmentPart(new DataHandler(new ByteArrayDataSource(attachment.getContent(), type)));
		// The content id is copied only when there is one.
		if (attachment.getContentId() != null)
		{
			part.setContentId(attachment.getContentId());
		}
		return part;
	}

	private static byte[] read(DataHandler handler) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = handler.getInputStream();
		try
		{
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, ending the loop; a count of 0 just loops
			// again.
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
			{
				out.write(buffer, 0, n);
			}
		}
		finally
		{
			// The stream is closed even when a read fails.
			in.close();
		}
		return out.toByteArray();
	}
}
