package com.ixvifen.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The connection to the MySQL database. The table prefix is given too, but only SQLGetter uses it.
 */
public class MySQL {

	private final String url;
	private final String username;
	private final String password;
	private Connection connection;

	public MySQL(String hostname, String port, String username, String password, String database, String table,
			String useSSL, String allowPublicKeyRetrieval) {
		this.url = "jdbc:mysql://" + hostname + ":" + port + "/" + database + "?useSSL=" + useSSL
				+ "&allowPublicKeyRetrieval=" + allowPublicKeyRetrieval;
		this.username = username;
		this.password = password;
	}

	public boolean isConnected() {
		return connection != null;
	}

	/**
	 * Uses the MySQL driver that the server provides. Does nothing while connected.
	 */
	public void connect() throws ClassNotFoundException, SQLException {
		if (!isConnected()) {
			Class.forName("com.mysql.cj.jdbc.Driver");
			connection = DriverManager.getConnection(url, username, password);
		}
	}

	public void disconnect() {
		if (isConnected()) {
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} // catch
			connection = null;
		}
	}

	public Connection getConnection() {
		return connection;
	}

}// MAIN - MySQL
