// Stand-in for the AdvancedLog plug-in: one player's log files under plugins/AdvancedLog/<player>/.
package de.pelnotro.advancedlog.data;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.bukkit.entity.Player;

public class PlayerLog {

	private final Player player;

	public PlayerLog(Player player) {
		this.player = player;
	}

	public Player toPlayer() {
		return player;
	}

	public File getPlayerDir(String name) {
		return new File("plugins/AdvancedLog/" + player.getName() + "/" + name + ".log");
	}

	/** Appends the line to the file. */
	public void put(File file, String line) {
		file.getParentFile().mkdirs();
		try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8, true)) {
			writer.write(line + System.lineSeparator());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
