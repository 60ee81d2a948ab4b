package de.pelnotro.simpleauth;

import java.util.HashMap;

import org.bukkit.entity.Player;

public class BroadcastBreak {
	
	private Long time;
	private Player player;
	private HashMap<Player, Long> current;
	
	public BroadcastBreak(Player entry, Long value, HashMap<Player, Long> entrys) {
		this.player = entry;
		this.time = value;
		this.current = entrys;
	}
	
	public HashMap<Player, Long> getEntrys() {
		return this.current;
	}
	
	public void Throw() {
		this.current.put(player, time);
	}
	
	public void Pick() {
		// Removing with the current mapped value deletes the player's entry whatever time is
		// stored.
		this.current.remove(player, this.current.get(player));
	}
	
	/**
	 * True once more than value milliseconds have passed since the stored time. It stays false at
	 * exactly the boundary.
	 */
	public boolean check(long value) {
		if(System.currentTimeMillis() <= this.time + value) {
			return false;
		} else {
			return true;
		}
	}
	
	public boolean search() {
		if(this.current.containsKey(player)) return true;
		else return false;
	}
}
