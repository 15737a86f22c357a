package com.norbevia.jsmcommon.jdbc.props;

import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Connection settings of the content-store database.
 * <p>
 * They are read, each later source overriding the earlier ones, from
 * <ol>
 * <li>the defaults shipped on the class path, <code>/ms_connection.conf</code>;</li>
 * <li>the connection settings file: the file named by the setting <code>connection.file</code> (a
 * system property or a setting the dispatcher handed over, {@link CRNProperties}), else by the key
 * <code>connection.file</code> of the server's <code>server.conf</code>, else <code>ms_connection.conf</code>;
 * a relative name is looked up in the server directory (system properties <code>jaltevio.server_dir</code>
 * + <code>jaltevio.props_dir</code>), and the file is optional;</li>
 * <li>the settings the dispatcher handed over ({@link CRNProperties}) and system properties of the same names.</li>
 * </ol>
 * Keys: <code>database.type</code> (a {@link DatabaseType} name), <code>database.url</code> (JDBC URL),
 * <code>database.user</code>, <code>database.password</code>, <code>database.fetch.size</code> (0: the
 * driver's default) and <code>database.message.token.length</code> (width of NC_MESSAGELINE_ELEMENT.TEXT).
 */
public class JDBCConnectionProperties
{
	/** The database of the job scheduling and monitoring services; a null name means this one. */
	private static final String DEFAULT_NAME = "SDS";

	/**
	 * Key looked up first as an override, then in server.conf.
	 */
	private static final String CONNECTION_FILE = "connection.file";
	private static final String DEFAULT_CONNECTION_FILE = "ms_connection.conf";
	private static final String SERVER_DIR = "jaltevio.server_dir";
	private static final String PROPS_DIR = "jaltevio.props_dir";
	private static final String SERVER_PROPS_FILE = "server.conf";

	private static final String DATABASE_TYPE = "database.type";
	private static final String URL = "database.url";
	private static final String USER = "database.user";
	private static final String PASSWORD = "database.password";
	private static final String FETCH_SIZE = "database.fetch.size";
	private static final String MESSAGE_TOKEN_LENGTH = "database.message.token.length";

	/**
	 * One settings object per name, guarded by the class lock of instance().
	 */
	private static final Map<String, JDBCConnectionProperties> s_instances = new HashMap<String, JDBCConnectionProperties>();

	private final Properties m_properties;
	private final TokenWriter m_tokenWriter = new TokenWriter();

	private JDBCConnectionProperties(Properties properties)
	{
		m_properties = properties;
	}

	/**
	 * @param name the database, null for the default one ("SDS")
	 * @return the connection settings of the database, read once
	 */
	public static synchronized JDBCConnectionProperties instance(String name)
	{
		// A null name and "SDS" share one cached entry.
		String key = (name == null) ? DEFAULT_NAME : name;
		JDBCConnectionProperties props = s_instances.get(key);
		if (props == null)
		{
			// Every name reads the same sources; the name only keys the cache. If reading fails,
			// nothing is cached and the next call reads again.
			props = new JDBCConnectionProperties(readSettings());
			s_instances.put(key, props);
		}
		return props;
	}

	public DatabaseType getDBType()
	{
		// For example, " oracle" gives ORACLE. A name outside DatabaseType makes valueOf throw
		// IllegalArgumentException.
		return DatabaseType.valueOf(getSetting(DATABASE_TYPE, DatabaseType.DB2.name()).trim().toUpperCase());
	}

	public String getUrlStr()
	{
		// Null when no source sets a URL.
		return getSetting(URL, null);
	}

	public String getUser()
	{
		return getSetting(USER, "");
	}

	public String getPassword()
	{
		return getSetting(PASSWORD, "");
	}

	/**
	 * @return whether statements should be given the fetch size of the settings
	 */
	public boolean shouldSetFetchSize()
	{
		// Zero or a negative value leaves the driver's default fetch size.
		return getFetchSize() > 0;
	}

	public int getFetchSize()
	{
		// "100" gives 100. A non-numeric value throws NumberFormatException on every call.
		return Integer.parseInt(getSetting(FETCH_SIZE, "0").trim());
	}

	/**
	 * @return the number of characters of message text stored in one NC_MESSAGELINE_ELEMENT row
	 */
	public int getMessageTokenLength()
	{
		// Default 2000 characters per row.
		return Integer.parseInt(getSetting(MESSAGE_TOKEN_LENGTH, "2000").trim());
	}

	public TokenWriter getTokenWriter()
	{
		return m_tokenWriter;
	}

	private String getSetting(String key, String defaultValue)
	{
		// Overrides are looked up on every call, while file settings are fixed at the first read.
		String value = getOverride(key);
		if (value == null)
		{
			value = m_properties.getProperty(key, defaultValue);
		}
		return value;
	}

	/**
	 * @return the value of a system property or, if the dispatcher handed its settings over, of its setting
	 */
	private static String getOverride(String key)
	{
		try
		{
			// Once the dispatcher's settings are available only they are asked. A null answer
			// falls back to the file settings, not to system properties.
			return CRNProperties.getInstance().getProperty(key);
		}
		catch (PropertiesException ex)
		{
			// not handed over (yet): system properties only
			return System.getProperty(key);
		}
	}

	private static Properties readSettings()
	{
		Properties settings = new Properties();
		try
		{
			// The class-path defaults are optional; a missing resource is skipped.
			InputStream in = JDBCConnectionProperties.class.getResourceAsStream("/" + DEFAULT_CONNECTION_FILE);
			if (in != null)
			{
				try
				{
					settings.load(in);
				}
				finally
				{
					in.close();
				}
			}
			File file = getConnectionFile();
			if (file.isFile())
			{
				// File values replace the defaults key by key; keys the file lacks keep their
				// default.
				settings.putAll(load(file));
			}
		}
		catch (IOException ex)
		{
			// Unchecked, so the failure surfaces from instance() rather than from each getter.
			throw new IllegalStateException("Cannot read the database connection settings: " + ex.getMessage(), ex);
		}
		return settings;
	}

	private static File getConnectionFile() throws IOException
	{
		String serverDir = System.getProperty(SERVER_DIR);
		// Concatenated without adding a separator, so the props dir carries its own. For example,
		// server dir "/srv" and the default "/" give "/srv/server.conf".
		String propsDir = System.getProperty(PROPS_DIR, File.separator);
		String name = getOverride(CONNECTION_FILE);
		// server.conf is consulted only when no override names the file and a server directory is
		// set.
		if (name == null && serverDir != null)
		{
			File serverProps = new File(serverDir + propsDir + SERVER_PROPS_FILE);
			if (serverProps.isFile())
			{
				name = load(serverProps).getProperty(CONNECTION_FILE);
			}
		}
		if (name == null)
		{
			name = DEFAULT_CONNECTION_FILE;
		}
		File file = new File(name.trim());
		// Without a server directory, a relative name resolves against the working directory.
		if (!file.isAbsolute() && serverDir != null)
		{
			file = new File(serverDir + propsDir + name.trim());
		}
		return file;
	}

	private static Properties load(File file) throws IOException
	{
		Properties props = new Properties();
		// Properties.load reads the stream as ISO 8859-1.
		FileInputStream in = new FileInputStream(file);
		try
		{
			props.load(in);
		}
		finally
		{
			in.close();
		}
		return props;
	}
}
