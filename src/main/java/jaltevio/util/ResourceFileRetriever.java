/*
 * Finds classpath resources by path, either as a File built from the resource URL or as an open
 * stream, and throws MissingResourceException when nothing is found. Relative paths are first made
 * absolute, so both methods resolve from the classpath root rather than from this class's package.
 */
package jaltevio.util;

import java.io.File;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.MissingResourceException;

public class ResourceFileRetriever
{
	public static File getResourceFile(String path)
	throws MissingResourceException
	{
		path = preparePath(path);
		
		URL classUrl = ResourceFileRetriever.class.getResource(path);
		if (classUrl == null)
		{
			throw new MissingResourceException("no resource found", "x", "x");
		}
		String fileString = classUrl.getFile();
		try
		{
			// Only file URLs are decoded through toURI, which turns escapes such as %20 into
			// spaces; for other protocols, such as a resource inside a jar, the URL's file part is
			// used as given and the File may not exist on disk.
			if ("file".equals(classUrl.getProtocol()))
			{
				fileString = classUrl.toURI().getPath();
			}
		}
		catch (URISyntaxException e)
		{
			// keep the raw URL file part
		}
		File f = new File(fileString);
		
		return f;
	}
	
	public static InputStream getResourceStream(String path)
	throws MissingResourceException
	{
		path = preparePath(path);
		
		InputStream resource = ResourceFileRetriever.class.getResourceAsStream(path);
		
		if (resource != null)
		{
			return resource;
		}
		else
		{
			throw new MissingResourceException("no resource found", "x", "x");
		}
	}
	
	private static String preparePath(String path)
	{
		if (!path.startsWith("/"))
		{
			path = "/"+path;
		}
		return path;
	}
	public static void main(String[] args)
	{
		
		String path = "/jaltevio/logictier/recipient/CMDistributionListRequest.xml";
		
		InputStream resource = getResourceStream(path);
		
		try
		{
			StringBuffer buffer = new StringBuffer();
			byte[] bytes = new byte[resource.available()];
			while(resource.available() != 0)
			{
				resource.read(bytes);
				buffer.append(new String(bytes));
				bytes = new byte[resource.available()];
			}
			
			System.out.print(buffer);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
