package org.solbetra.webct.dao;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Holds the application's settings, read from <tt>webct.properties</tt> on
 * the classpath, and opens connections to the Vista database.
 */
public class WebCTApplication {
	private static final String SETTINGS = "/webct.properties";
	private static Properties settings = null;

	/**
	 * Get the major version of the Vista application.
	 *
	 * @return The major version, from the <tt>application.majorVersion</tt> setting.
	 * @throws VistaDataException if the settings can't be read or the version is not a number.
	 */
	public static int getApplicationMajorVersion() throws VistaDataException {
		String version = getSettings().getProperty("application.majorVersion");
		try {
			return Integer.parseInt(version);
		} catch (NumberFormatException e) {
			throw new VistaDataException("Invalid application.majorVersion setting: " + version);
		}
	}

	/**
	 * Get the SQL statement to use for the named one: the statement held in
	 * the settings under that name if there is one, else the supplied one.
	 *
	 * @param name  Name of the statement.
	 * @param sql  Built-in statement.
	 * @return The statement, normalised for the database in use.
	 * @throws VistaDataException if the settings can't be read.
	 */
	public static String getSQLString(String name, String sql) throws VistaDataException {
		return normaliseSQL(getSettings().getProperty(name, sql));
	}

	/**
	 * Open a new connection to the Vista database; the caller closes it.
	 *
	 * @return The connection.
	 */
	public static Connection getConnection() throws SQLException, VistaDataException {
		Properties db = getSettings();
		return DriverManager.getConnection(db.getProperty("db.url"), db.getProperty("db.user"), db.getProperty("db.password"));
	}

	public static boolean isDatabaseSQLServer() {
		return "SQLServer".equalsIgnoreCase(getSetting("db.type", "SQLServer"));
	}

	public static boolean isDatabaseOracle() {
		return "Oracle".equalsIgnoreCase(getSetting("db.type", "SQLServer"));
	}

	/**
	 * Convert SQL written in SQL Server's dialect to the dialect of the
	 * database in use.
	 *
	 * @param sql  The SQL Server statement.
	 * @return The statement for the database in use.
	 */
	public static String normaliseSQL(String sql) {
		if (isDatabaseOracle()) {
			sql = sql.replace("ISNULL(", "NVL(").replace("LEN(", "LENGTH(")
					.replace("dbo.reporting_interface_pkg$GetLcPath(", "reporting_interface_pkg.GetLcPath(");
		}
		return sql;
	}

	public static String getDateFormat() {return getSetting("format.date", null);}

	public static String getTimeFormat() {return getSetting("format.time", null);}

	public static String nullToEmpty(String s) {return (s == null) ? "" : s;}

	private static String getSetting(String name, String defaultValue) {
		try {
			return getSettings().getProperty(name, defaultValue);
		} catch (VistaDataException e) {
			return defaultValue;
		}
	}

	private static synchronized Properties getSettings() throws VistaDataException {
		if (settings == null) {
			InputStream in = WebCTApplication.class.getResourceAsStream(SETTINGS);
			if (in == null) {
				throw new VistaDataException("Settings not found on the classpath: " + SETTINGS);
			}
			try {
				Properties loaded = new Properties();
				loaded.load(in);
				settings = loaded;
			} catch (IOException e) {
				throw new VistaDataException("Error reading " + SETTINGS + ": " + e.getMessage());
			} finally {
				try {in.close();} catch (IOException e) {}
			}
		}
		return settings;
	}
}
