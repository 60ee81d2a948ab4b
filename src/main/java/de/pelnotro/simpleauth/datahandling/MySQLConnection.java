/*
 * Holds one JDBC connection to MySQL, built from the host, port, database and credentials given at
 * construction, plus one SQLHandler shared by all callers. getConnection returns null until
 * connect succeeds. A failed connect only logs and leaves the connection null, which is why
 * callers test isConnected first.
 */
package de.pelnotro.simpleauth.datahandling;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.Bukkit;

/**
 * MySQL connection
 * class for the plugin's database
 *
 */
public class MySQLConnection {

	private String hostname;
	private String port;
	private String database;
	private String username;
	private String password;
	private Connection connection;
	private SQLHandler handler = new SQLHandler(this);
	private String prefix = "§7[§eSimpleAuth§7] §8> §r";
	
	public MySQLConnection(String hostname, String port, String database, String username, String password) {
		this.hostname = hostname;
		this.port = port;
		this.database = database;
		this.username = username;
		this.password = password;
	}
	
	public void connect() {
		try {
			connection = DriverManager.getConnection("jdbc:mysql://" + hostname + ":" + port + "/" + database, username, password);
		} catch(SQLException e) {
			e.printStackTrace();
			Bukkit.getConsoleSender().sendMessage(prefix + "§cThe connection to the database failed!");
		}
	}
	
	public void disconnect() {
		if(isConnected()) {
			try {
				connection.close();
			} catch(SQLException e) {
				e.printStackTrace();
			}
			// Cleared even when close fails, so isConnected turns false and a later connect opens
			// a new connection.
			connection = null;
		}
	}
	
	public boolean isConnected() {
		return connection != null;
	}
	
	public Connection getConnection() {
		return connection;
	}
	
	public SQLHandler getHandler() {
		return handler;
	}
}
