/*
 * Reads and writes rows of one MySQL table, simpleauth, keyed by a player's uuid string and
 * holding a password and two BIGINT timestamps. Every method first checks connection.isConnected()
 * and then runs a parameterized statement. When there is no connection or an SQLException occurs,
 * it prints a console message and returns a fallback instead of throwing: nothing, false,
 * "failed:null" or -1L. createTableIfNotExists must run before the other methods can find the
 * table. Rows are added by insertEntry and changed through updateData.
 */
package de.pelnotro.simpleauth.datahandling;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Bukkit;

/**
 * SQL database manager
 * class for the plugin for managing data
 *
 */
public class SQLHandler {

	private MySQLConnection connection;
	/**
	 * Prepended to every console message; the § pairs are Minecraft color codes.
	 */
	private String prefix = "§7[§eSimpleAuth§7] §8> §r";
	
	public SQLHandler(MySQLConnection connection) {
		this.connection = connection;
	}
	
	public MySQLConnection getConnection() {
		return connection;
	}
	
	public void createTableIfNotExists() {
		if(connection.isConnected()) {
			try {
				// The table declares no key; the lookups below filter on uuid and read only the
				// first row returned.
				PreparedStatement ps = connection.getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS simpleauth (uuid VARCHAR(100), password VARCHAR(100), lastECodeVerification BIGINT, lastLogin BIGINT);");
				ps.executeUpdate();
			} catch(SQLException e) {
				e.printStackTrace();
				Bukkit.getConsoleSender().sendMessage(prefix + "§cThe table could not be created!");
			}
		} else {
			Bukkit.getConsoleSender().sendMessage(prefix + "§cThe table could not be created!");
		}
	}
	
	public void insertEntry(String uuid, String password) {
		if(connection.isConnected()) {
			try(PreparedStatement ps = connection.getConnection().prepareStatement("INSERT INTO simpleauth (uuid,password,lastECodeVerification,lastLogin) VALUES (?,?,?,?)")) {
				ps.setString(1, uuid);
				ps.setString(2, password);
				// New rows start both timestamps at 0, which the getters return as they are. A
				// missing row or an error gives -1L instead.
				ps.setLong(3, 0);
				ps.setLong(4, 0);
				ps.executeUpdate();
			} catch(SQLException e) {
				e.printStackTrace();
				Bukkit.getConsoleSender().sendMessage(prefix + "§cFailed at inserting entry!");
			}
		} else {
			Bukkit.getConsoleSender().sendMessage(prefix + "§cFailed at inserting entry!");
		}
	}
	
	public boolean isRegistered(String uuid) {
		if(connection.isConnected()) {
			try(PreparedStatement ps = connection.getConnection().prepareStatement("SELECT password FROM simpleauth WHERE uuid = ?")) {
				ps.setString(1, uuid);
				ResultSet rs = ps.executeQuery();
				// Any matching row counts as registered; a query failure also returns false, the
				// same as for an unregistered player.
				return rs.next();
			} catch(SQLException e) {
				e.printStackTrace();
				Bukkit.getConsoleSender().sendMessage(prefix + "§cFailed at checking registration!");
				return false;
			}
		} else {
			Bukkit.getConsoleSender().sendMessage(prefix + "§cFailed at checking registration!");
			return false;
		}
	}
	
	public String getUserPassword(String uuid) {
		if(connection.isConnected()) {
			try(PreparedStatement ps = connection.getConnection().prepareStatement("SELECT password FROM simpleauth WHERE uuid = ?")) {
				ps.setString(1, uuid);
				ResultSet rs = ps.executeQuery();
				if(rs.next()) {
					return rs.getString("password");
				} else {
					// Callers get this same string for a missing row, an SQL error and a missing
					// connection, so they cannot tell these cases apart.
					return "failed:null";
				}
			} catch(SQLException e) {
				e.printStackTrace();
				Bukkit.getConsoleSender().sendMessage(prefix + "§cFailed at reading user data!");
				return "failed:null";
			}
		} else {
			Bukkit.getConsoleSender().sendMessage(prefix + "§cFailed at reading user data!");
			return "failed:null";
		}
	}
	
	public Long getLastUserECodeVerification(String uuid) {
		if(connection.isConnected()) {
			try(PreparedStatement ps = connection.getConnection().prepareStatement("SELECT lastECodeVerification FROM simpleauth WHERE uuid = ?")) {
				ps.setString(1, uuid);
				ResultSet rs = ps.executeQuery();
				if(rs.next()) {
					return rs.getLong("lastECodeVerification");
				}
			} catch(SQLException e) {
				e.printStackTrace();
				Bukkit.getConsoleSender().sendMessage(prefix + "§cFailed at reading user data!");
			}
			// Reached both when no row matches and after a caught SQLException.
			return -1L;
		} else {
			Bukkit.getConsoleSender().sendMessage(prefix + "§cFailed at reading user data!");
			return -1L;
		}
	}
	
	public Long getLastLogin(String uuid) {
		if(connection.isConnected()) {
			try(PreparedStatement ps = connection.getConnection().prepareStatement("SELECT lastLogin FROM simpleauth WHERE uuid = ?")) {
				ps.setString(1, uuid);
				ResultSet rs = ps.executeQuery();
				if(rs.next()) {
					return rs.getLong("lastLogin");
				}
			} catch(SQLException e) {
				e.printStackTrace();
				Bukkit.getConsoleSender().sendMessage(prefix + "§cFailed at reading user data!");
			}
			// Same fallback rules as getLastUserECodeVerification: 0 for a freshly inserted row,
			// -1L when no row matches or the read fails.
			return -1L;
		} else {
			Bukkit.getConsoleSender().sendMessage(prefix + "§cFailed at reading user data!");
			return -1L;
		}
	}
	
	/**
	 * This overwrites all three columns, so callers must pass the current values of the fields
	 * they keep. lastECodeVerification and lastLogin are unboxed and must not be null.
	 */
	public void updateData(String uuid, String password, Long lastECodeVerification, Long lastLogin) {
		if(connection.isConnected()) {
			try {
				// The three UPDATE statements run one after another, each in its own call. If one
				// throws, the earlier ones have already run and the later ones are skipped.
				PreparedStatement ps = connection.getConnection().prepareStatement("UPDATE simpleauth SET password = ? WHERE uuid = ?");
				ps.setString(1, password);
				ps.setString(2, uuid);
				ps.executeUpdate();
				ps.close();
				
				ps = connection.getConnection().prepareStatement("UPDATE simpleauth SET lastECodeVerification = ? WHERE uuid = ?");
				ps.setLong(1, lastECodeVerification);
				ps.setString(2, uuid);
				ps.executeUpdate();
				ps.close();
				
				ps = connection.getConnection().prepareStatement("UPDATE simpleauth SET lastLogin = ? WHERE uuid = ?");
				ps.setLong(1, lastLogin);
				ps.setString(2, uuid);
				ps.executeUpdate();
				ps.close();
			} catch(SQLException e) {
				e.printStackTrace();
				Bukkit.getConsoleSender().sendMessage(prefix + "§cFailed at updating user data!");
			}
		} else {
			Bukkit.getConsoleSender().sendMessage(prefix + "§cFailed at updating user data!");
		}
	}
}
