/*
 * Stores a player's timestamp in a map the caller supplies and shares: Throw adds it, Pick removes
 * it and search checks for it. check reports whether a given number of milliseconds has passed
 * since the stored time.
 */
package de.pelnotro.simpleauth;

import java.util.HashMap;

import org.bukkit.entity.Player;

public class BroadcastBreak {
	
	private Long time;
	private Player player;
	private HashMap<Player, Long> entries;
	
	public BroadcastBreak(Player player, Long time, HashMap<Player, Long> entries) {
		this.player = player;
		this.time = time;
		this.entries = entries;
	}
	
	public HashMap<Player, Long> getEntrys() {
		return this.entries;
	}
	
	public void Throw() {
		this.entries.put(player, time);
	}
	
	public void Pick() {
		this.entries.remove(player, this.entries.get(player));
	}
	
	public boolean check(long value) {
		// With time 1000 and value 500, check stays false up to 1500 and becomes true from 1501.
		if(System.currentTimeMillis() <= this.time + value) {
			return false;
		} else {
			return true;
		}
	}
	
	public boolean search() {
		if(this.entries.containsKey(player)) return true;
		else return false;
	}
}
