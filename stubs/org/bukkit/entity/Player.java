// Stand-in for the Bukkit server: an online player in offline mode, whose uuid comes from the name.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender, Entity {

	private final String name;
	private final UUID uuid;

	public Player(String name) {
		this.name = name;
		this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	@Override
	public void sendMessage(String message) {
		Server.print("[to " + name + "] " + message);
	}

	public void kickPlayer(String reason) {
		Server.print(name + " was kicked: " + reason);
		Bukkit.getServer().quit(this);
	}
}
